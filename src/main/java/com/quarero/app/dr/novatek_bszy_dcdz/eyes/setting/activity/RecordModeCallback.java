/*
 * Stores the sent auto record id in DeviceKit.recordMode once the device accepts it; onRefresh
 * then shows its label on the auto record row.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class RecordModeCallback extends SettingsActivity.DeviceCallback {
    public final RecordModeListener listener;
    public final String value;

    public RecordModeCallback(final RecordModeListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.recordMode = value;
    }
}
