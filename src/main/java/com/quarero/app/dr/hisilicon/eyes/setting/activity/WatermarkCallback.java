/*
 * Keeps the exact watermark id sent to the device and stores it in DeviceKit.settings.watermark on
 * success, before the inherited refresh.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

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
        DeviceKit.settings.watermark = value;
    }
}
