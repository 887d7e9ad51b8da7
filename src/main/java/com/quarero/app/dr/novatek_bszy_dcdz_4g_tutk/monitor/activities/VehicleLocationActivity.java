/*
 * Shows the vehicle's position on the map screen, with a panel that holds the time and address of
 * the latest fix, and lets the user ask for a real-time location by waking the device. The right
 * action logs an analytics event and then starts a WakeupKit wakeup, whose outcome is reported
 * only by a toast. The panel text changes only when onMapUpdate is called.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
import com.umeng.analytics.MobclickAgent;

/**
 * 远程进行地图定位
 */
public class VehicleLocationActivity extends RemoteMapBaseActivity
{
    private Activity hostActivity;
    private WakeupKit wakeupKit;

    private TextView timeText;
    private TextView locationText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hostActivity = this;

        // 初始化面板
        View panelView = setFixedView(R.layout.panel_vehicle_location);
        // The panel must be set up before any onMapUpdate, because that method writes to the two
        // TextViews found here.
        initPanel(panelView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (wakeupKit != null)
        {
            wakeupKit.cancel(false);    // 停止唤醒
        }
    }

    @Override
    public void clickBack(View v)
    {
        finish();
    }

    @Override
    public void clickActionR(View v)
    {
        // 统计"请求实时定位"的事件
        MobclickAgent.onEvent(this, "click_real_time_location");
        // Each tap starts a fresh wakeup and cancels any wakeup still running.
        wakeupVehicle();
    }

    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String address)
    {
        super.onMapUpdate(latitude, longitude, time, address);
        timeText.setText(time);
        locationText.setText(address);
    }

    private void initPanel(View panelView)
    {
        setActionTitle("车辆定位");
        setActionRight("实时定位");

        timeText = (TextView) panelView.findViewById(R.id.location_time);
        locationText = (TextView) panelView.findViewById(R.id.location_text);
    }

    private void setWakeupKit(WakeupKit wakeupKit)
    {
        this.wakeupKit = wakeupKit;
    }

    private void wakeupVehicle()
    {
        if (wakeupKit != null)
        {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(hostActivity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener()
        {
            @Override
            public void onWakeupSuccess()
            {
                VehicleLocationActivity.this.toast("设备唤醒成功");
                // The field is cleared after every outcome, so onDestroy only cancels a wakeup
                // that is still in progress.
                setWakeupKit(null);
            }

            @Override
            public void onCanceled()
            {
                // A canceled wakeup is reported as the device still waking in the background, not
                // as a failure.
                VehicleLocationActivity.this.toast("设备在后台唤醒中");
                setWakeupKit(null);
            }

            @Override
            public void onWakeupFailed(String info)
            {
                // A failure shows only the message from the kit, and nothing at all when that
                // message is empty.
                if (!TextUtils.isEmpty(info))
                {
                    toast(info);
                }

                setWakeupKit(null);
            }
        });
    }
}
