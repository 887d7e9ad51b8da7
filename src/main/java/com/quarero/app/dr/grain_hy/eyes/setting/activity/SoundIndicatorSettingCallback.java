package com.quarero.app.dr.grain_hy.eyes.setting.activity;

/**
 * On success, writes the sent value into settings.audio_onoff.current. The refresh that follows
 * shows it; nothing is written on failure.
 */
public class SoundIndicatorSettingCallback extends SettingsActivity.SettingCallback {
    public final SoundIndicatorListener listener;
    public final String value;

    public SoundIndicatorSettingCallback(final SoundIndicatorListener listener,
                                          final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void applyChange() {
        SettingsActivity.getAllSettings(listener.activity).settings.audio_onoff.current = value;
    }

}
