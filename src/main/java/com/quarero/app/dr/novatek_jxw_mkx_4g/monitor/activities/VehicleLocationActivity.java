/*
 * Vehicle-location screen built on the map base. It shows a fixed panel with the last location
 * time and address, refreshed by each location broadcast through onMapUpdate. The title-bar action
 * starts a device wakeup through WakeupKit. The wakeup field holds the request in flight; each
 * callback clears it, and it is cancelled when a new wakeup starts or the activity is destroyed.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.umeng.analytics.MobclickAgent;

public class VehicleLocationActivity extends RemoteMapBaseActivity {

    private TextView timeView;
    private TextView textView;
    private Activity self;
    private WakeupKit wakeup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // The panel is inflated after super.onCreate has set up the containers that setFixedView
        // uses.
        bindPanel(setFixedView(R.layout.panel_vehicle_location));
    }

    private void bindPanel(View view) {
        setActionTitle("车辆定位");
        setActionRight("实时定位");

        timeView = view.findViewById(R.id.location_time);
        textView = view.findViewById(R.id.location_text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeup != null) {
            // Stops a wakeup that is still running when the screen goes away.
            wakeup.cancel(false);
        }
    }

    @Override
    public void clickActionR(View view) {
        // Logs an analytics event before starting the wakeup.
        MobclickAgent.onEvent(this, "click_real_time_location");
        startWakeup();
    }

    @Override
    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onMapUpdate(double lat, double lng, String time, String address) {
        // Calls super first, so the map marker moves before the panel text changes.
        super.onMapUpdate(lat, lng, time, address);
        timeView.setText(time);
        textView.setText(address);
    }

    private void startWakeup() {
        // Only one wakeup runs at a time; a repeated tap cancels the earlier request.
        if (wakeup != null) {
            wakeup.cancel(false);
        }

        /* 实时定位：尝试唤醒设备 */
        wakeup = WakeupKit.create(self);
        wakeup.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                toast("设备唤醒成功");
                wakeup = null;
            }

            @Override
            public void onWakeupFailed(String errorMsg) {
                // A failure with an empty message shows no toast.
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg);
                }
                wakeup = null;
            }

            @Override
            public void onCanceled() {
                toast("设备在后台唤醒中");
                wakeup = null;
            }
        });
    }
}
