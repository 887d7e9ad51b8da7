/*
 * Stores the watermark id chosen in WatermarkListener into DeviceKit.watermark on success;
 * onRefresh then shows it through the "timestamp" texts.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

public class WatermarkCallback extends SettingsActivity.SettingCallback {
    public final WatermarkListener listener;
    public final String value;

    public WatermarkCallback(WatermarkListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.watermark = this.value;
    }
}
