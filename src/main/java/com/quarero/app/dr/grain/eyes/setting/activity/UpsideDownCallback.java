/*
 * On a successful image-flip change, writes the sent value into the cached upsidedown setting. The
 * next onRefresh then re-evaluates whether the auto-record row is hidden.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

public class UpsideDownCallback extends SettingsActivity.SettingCallback {
    public final UpsideDownListener listener;
    public final String value;

    public UpsideDownCallback(final UpsideDownListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.upsidedown.current = value;
    }
}
