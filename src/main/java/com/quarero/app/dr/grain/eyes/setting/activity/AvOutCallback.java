/*
 * On a successful AV-out change, this callback writes the sent value into the cached tv setting,
 * which the activity's refresh then displays.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

public class AvOutCallback extends SettingsActivity.SettingCallback {
    public final AvOutListener listener;
    public final String value;

    public AvOutCallback(final AvOutListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.tv.current = value;
    }
}
