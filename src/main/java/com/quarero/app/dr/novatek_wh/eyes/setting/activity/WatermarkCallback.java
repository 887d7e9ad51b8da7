/*
 * Success handler for a watermark change. It stores the id resolved by WatermarkListener in
 * DeviceKit.watermark just before the refresh shows it.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

public class WatermarkCallback extends SettingsActivity.ResultCallback {

    public final WatermarkListener listener;
    public final String value;

    public WatermarkCallback(WatermarkListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.watermark = value;
    }
}
