/*
 * Success hook for an auto-record request: it writes the option id chosen in AutoRecordListener to
 * DeviceKit.recordMode once the device accepts it, just before SettingCallback redraws the rows.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

public class AutoRecordCallback extends SettingsActivity.SettingCallback {
    public final AutoRecordListener listener;
    public final String value;

    public AutoRecordCallback(AutoRecordListener listener, String value) {
        // SettingCallback is an inner class of SettingsActivity, so the listener's activity
        // supplies its enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.recordMode = this.value;
    }
}
