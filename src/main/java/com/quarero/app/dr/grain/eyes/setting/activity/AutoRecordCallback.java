/*
 * After the device accepts a new auto-recording choice, this callback stores the sent value as the
 * cached auto_recording current value, so the refresh that follows shows it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

public class AutoRecordCallback extends SettingsActivity.SettingCallback {
    public final AutoRecordListener listener;
    public final String value;

    public AutoRecordCallback(final AutoRecordListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.auto_recording.current = value;
    }
}
