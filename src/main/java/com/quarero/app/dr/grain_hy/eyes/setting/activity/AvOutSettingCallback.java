/*
 * On success, copies the sent AV-out value into settings.tv.current. The refresh that follows then
 * shows its label.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

public class AvOutSettingCallback extends SettingsActivity.SettingCallback {
    public final AvOutListener listener;
    public final String value;

    public AvOutSettingCallback(final AvOutListener listener,
                                 final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void applyChange() {
        SettingsActivity.getAllSettings(listener.activity).settings.tv.current = value;
    }

}
