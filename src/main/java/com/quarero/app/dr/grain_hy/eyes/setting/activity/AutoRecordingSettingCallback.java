/*
 * Success hook for the auto-recording request. It writes the sent value into the shared settings,
 * and the base success path then re-renders the rows from them.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

public class AutoRecordingSettingCallback extends SettingsActivity.SettingCallback {
    public final AutoRecordingListener listener;
    public final String value;

    public AutoRecordingSettingCallback(final AutoRecordingListener listener,
                                         final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void applyChange() {
        SettingsActivity.getAllSettings(listener.activity).settings.auto_recording.current = value;
    }

}
