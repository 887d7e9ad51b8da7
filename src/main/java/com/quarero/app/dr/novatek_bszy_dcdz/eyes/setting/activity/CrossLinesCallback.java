/*
 * Stores the cross-lines id that was sent in DeviceKit.crossLines once the device accepts it; the
 * default constructor keeps the result toast and the generic failure text.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class CrossLinesCallback extends SettingsActivity.DeviceCallback {
    public final CrossLinesListener listener;
    public final String value;

    public CrossLinesCallback(final CrossLinesListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.crossLines = value;
    }
}
