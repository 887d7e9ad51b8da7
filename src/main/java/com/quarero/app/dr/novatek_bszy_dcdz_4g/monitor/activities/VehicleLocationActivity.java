/*
 * Shows a vehicle's location on a map screen with a fixed panel for the fix time and address, and
 * lets the user ask for a real-time location by waking the device. onCreate binds the panel's text
 * views, and onMapUpdate then copies each update's time and address into them. The right action
 * button logs an analytics event and starts a wakeup. The wakeupKit field holds the pending
 * wakeup; it is cleared in each listener callback and cancelled on destroy.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
import com.umeng.analytics.MobclickAgent;

/**
 * 车辆定位
 */
public class VehicleLocationActivity extends RemoteMapBaseActivity {

    private TextView timeText;
    private TextView addressText;

    private WakeupKit wakeupKit;
    private Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        View panel = setFixedView(R.layout.panel_vehicle_location);
        // initPanel must run before any onMapUpdate, since that method writes to timeText and
        // addressText without a null check.
        initPanel(panel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null when no wakeup is pending, because every listener callback clears it.
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
    }

    private void initPanel(View panel) {
        setActionTitle("车辆定位");
        setActionRight("实时定位");
        timeText = panel.findViewById(R.id.location_time);
        addressText = panel.findViewById(R.id.location_text);
    }

    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String location) {
        super.onMapUpdate(latitude, longitude, time, location);
        timeText.setText(time);
        addressText.setText(location);
    }

    @Override
    public void clickBack(View v) {
        finish();
    }

    // 实时定位
    @Override
    public void clickActionR(View v) {
        MobclickAgent.onEvent(activity, "click_real_time_location");
        startWakeup();
    }

    private void startWakeup() {
        // A repeat tap cancels the pending wakeup before a new one replaces it in the field.
        if (wakeupKit != null) {
            // 取消掉之前的唤醒
            wakeupKit.cancel(false);
        }
        wakeupKit = WakeupKit.create(activity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                toast("设备唤醒成功");
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String message) {
                // TextUtils.isEmpty covers both null and empty, so a failure without a message
                // shows no toast.
                if (!TextUtils.isEmpty(message)) {
                    toast(message);
                }
                // Clearing the field here also means onDestroy skips the cancel once a failure has
                // been reported.
                wakeupKit = null;
            }

            @Override
            public void onCanceled() {
                toast("设备在后台唤醒中");
                wakeupKit = null;
            }
        });
    }
}
