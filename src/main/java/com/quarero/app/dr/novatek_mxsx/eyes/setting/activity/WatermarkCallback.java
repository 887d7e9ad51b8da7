/*
 * Stores the watermark value sent by WatermarkListener in DeviceKit.watermark once the device
 * reports success; it keeps the resolved string itself rather than a list and index.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

public class WatermarkCallback extends SettingsActivity.SettingCallback {

    public final WatermarkListener listener;
    public final String value;

    public WatermarkCallback(WatermarkListener listener, String value) {
        // Binds the callback to the listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.watermark = value;
    }
}
