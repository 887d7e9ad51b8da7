/*
 * Stores the sound-indicator id chosen in SoundIndicatorListener into DeviceKit.soundIndicator
 * when the device accepts it, so the following redraw shows it; after a failure the old value
 * remains.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

public class SoundIndicatorCallback extends SettingsActivity.SettingCallback {
    public final SoundIndicatorListener listener;
    public final String value;

    public SoundIndicatorCallback(SoundIndicatorListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.soundIndicator = this.value;
    }
}
