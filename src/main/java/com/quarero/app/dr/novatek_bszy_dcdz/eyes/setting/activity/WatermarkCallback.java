/*
 * Stores the sent timestamp id in DeviceKit.watermark once the device accepts it, before the
 * activity redraws the watermark row.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class WatermarkCallback extends SettingsActivity.DeviceCallback {
    public final WatermarkListener listener;
    public final String value;

    public WatermarkCallback(final WatermarkListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.watermark = value;
    }
}
