/*
 * On a successful WDR change, writes the sent value into the cached wdr setting, which the
 * activity's refresh then displays.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

public class WdrCallback extends SettingsActivity.SettingCallback {
    public final WdrListener listener;
    public final String value;
    public WdrCallback(final WdrListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.wdr.current = value;
    }
}
