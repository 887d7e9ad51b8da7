/*
 * Vehicle location screen built on the map base. It places a fixed panel that shows the latest fix
 * time and address and refreshes it with the map on each location update. The header's right
 * action starts a device wakeup. It keeps at most one WakeupKit, dropping the reference when any
 * listener callback fires and cancelling it when the screen is destroyed.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
import com.umeng.analytics.MobclickAgent;

public class VehicleLocationActivity extends RemoteMapBaseActivity {
  private TextView locationTimeView;
  private TextView locationTextView;
  private Activity activity;
  private WakeupKit wakeupKit;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    // Must follow super.onCreate, which sets the content view and the inflater that setFixedView
    // uses.
    initPanel(setFixedView(R.layout.panel_vehicle_location));
  }

  private void initPanel(View panelView) {
    setActionTitle("车辆定位");
    setActionRight("实时定位");

    locationTimeView = panelView.findViewById(R.id.location_time);
    locationTextView = panelView.findViewById(R.id.location_text);
  }

  @Override
  public void onMapUpdate(double lat, double lng, String time, String address) {
    // The map moves first, then the panel text; time or address may be null when the broadcast
    // lacked them.
    super.onMapUpdate(lat, lng, time, address);
    locationTimeView.setText(time);
    locationTextView.setText(address);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Non-null only while a wakeup is in progress, because every listener callback clears it.
    if (wakeupKit != null) {
      wakeupKit.cancel(false);
    }
  }

  private void startWakeup() {
    // Cancels any running wakeup before starting another, so only one is active.
    if (wakeupKit != null) {
      wakeupKit.cancel(false);
    }

    wakeupKit = WakeupKit.create(activity);
    wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
      @Override
      public void onWakeupFailed(String reason) {
        // An empty or null reason gives no toast.
        if (!TextUtils.isEmpty(reason)) {
          toast(reason);
        }
        wakeupKit = null;
      }

      @Override
      public void onWakeupSuccess() {
        toast("设备唤醒成功");
        wakeupKit = null;
      }

      @Override
      public void onCanceled() {
        toast("设备在后台唤醒中");
        wakeupKit = null;
      }
    });
  }

  @Override
  public void clickActionR(View view) {
    MobclickAgent.onEvent(this, "click_real_time_location");
    startWakeup();
  }

  @Override
  public void clickBack(View view) {
    finish();
  }
}
