/*
 * After the device accepts a new auto-record mode, the value that was sent is saved to
 * DeviceKit.recordMode.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

public class RecordModeCallback extends SettingsActivity.SettingCallback {
    public final RecordModeListener listener;
    public final String value;

    public RecordModeCallback(final RecordModeListener listener, final String value){
        // The listener's activity becomes the enclosing instance of the inner SettingCallback.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
    @Override
    public void afterSuccess() {
        DeviceKit.recordMode = value;
    }
}
