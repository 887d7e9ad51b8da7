/*
 * Success handler for a record-mode change. It stores the id that AutoRecordListener chose in
 * DeviceKit.recordMode, and the refresh that successTask runs next turns that id into the row's
 * label.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

public class AutoRecordCallback extends SettingsActivity.ResultCallback {

    public final AutoRecordListener listener;
    public final String value;

    public AutoRecordCallback(AutoRecordListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.recordMode = value;
    }
}
