/*
 * Carries an auto-record choice from AutoRecordListener and, once the device reports success,
 * stores the chosen id in DeviceKit.recordMode for the following onRefresh to show.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class AutoRecordCallback extends SettingsActivity.SettingCallback {

    public final AutoRecordListener listener;
    public final List ids;
    public final int which;

    public AutoRecordCallback(AutoRecordListener listener, List ids,
        int which) {
        // Binds this inner-class callback to the listener's activity, whose UI thread and
        // onRefresh the inherited tasks use.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.recordMode = (String) ids.get(which);
    }
}
