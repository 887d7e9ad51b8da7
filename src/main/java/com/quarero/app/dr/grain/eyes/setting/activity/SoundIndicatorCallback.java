/*
 * On a successful sound-indicator change, writes the sent value into the cached audio_onoff
 * setting, so the following refresh shows the new choice.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

public class SoundIndicatorCallback extends SettingsActivity.SettingCallback {
    public final SoundIndicatorListener listener;
    public final String value;
    public SoundIndicatorCallback(final SoundIndicatorListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.audio_onoff.current = value;
    }
}
