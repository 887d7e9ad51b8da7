/*
 * On success, stores the sent value in settings.wdr.current. The following refresh then shows it.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

public class WdrSettingCallback extends SettingsActivity.SettingCallback {
    public final WdrListener listener;
    public final String value;

    public WdrSettingCallback(final WdrListener listener,
                               final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void applyChange() {
        SettingsActivity.getAllSettings(listener.activity).settings.wdr.current = value;
    }

}
