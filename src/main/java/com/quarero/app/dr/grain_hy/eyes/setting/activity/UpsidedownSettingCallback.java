/*
 * On success, stores the sent upsidedown value. The following refresh re-checks it for "flip" or
 * "normal", which hides the auto-record row.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

public class UpsidedownSettingCallback extends SettingsActivity.SettingCallback {
    public final UpsidedownListener listener;
    public final String value;

    public UpsidedownSettingCallback(final UpsidedownListener listener,
                                      final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void applyChange() {
        SettingsActivity.getAllSettings(listener.activity).settings.upsidedown.current = value;
    }

}
