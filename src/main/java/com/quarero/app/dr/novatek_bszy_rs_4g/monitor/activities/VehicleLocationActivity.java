/*
 * Vehicle location screen built on the map base: it puts a fixed panel showing the latest location
 * time and address, and its right title action asks the device to wake up. At most one WakeupKit
 * request is kept: a new request cancels the old one, each listener outcome clears the field, and
 * onDestroy cancels any request still pending.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
import com.umeng.analytics.MobclickAgent;

public class VehicleLocationActivity extends RemoteMapBaseActivity {

  private TextView locationTimeView;
  private TextView locationTextView;
  private WakeupKit wakeupKit;
  private Activity activity;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;

    // The panel is bound in onCreate, before onResume registers the receiver, so onMapUpdate finds
    // its views.
    View view = setFixedView(R.layout.panel_vehicle_location);
    bindPanel(view);
  }

  private void bindPanel(View view) {
    setActionTitle("车辆定位");
    setActionRight("实时定位");
    locationTimeView = view.findViewById(R.id.location_time);
    locationTextView = view.findViewById(R.id.location_text);
  }

  @Override public void onMapUpdate(double latitude, double longitude, String timeStr, String address) {
    // super moves the car marker; time and address may be null if the broadcast lacked them.
    super.onMapUpdate(latitude, longitude, timeStr, address);
    locationTimeView.setText(timeStr);
    locationTextView.setText(address);
  }

  @Override public void clickBack(View v) {
    finish();
  }

  @Override public void clickActionR(View v) {
    // Logs an analytics event, then starts the wakeup.
    MobclickAgent.onEvent(this, "click_real_time_location");
    requestWakeup();
  }

  private void requestWakeup() {
    // Cancels a pending request so only one listener stays live.
    if (wakeupKit != null) {
      wakeupKit.cancel(false);
    }
    wakeupKit = WakeupKit.create(activity);
    wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
      @Override public void onWakeupSuccess() {
        toast("设备唤醒成功");
        // Clearing the field keeps a later request or onDestroy from cancelling a finished wakeup.
        wakeupKit = null;
      }

      @Override public void onWakeupFailed(String msg) {
        // Empty or null messages are dropped without a toast.
        if (!TextUtils.isEmpty(msg)) {
          toast(msg);
        }
        wakeupKit = null;
      }

      @Override public void onCanceled() {
        toast("设备在后台唤醒中");
        wakeupKit = null;
      }
    });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (wakeupKit != null) {
      wakeupKit.cancel(false);
    }
  }
}
