/*
 * After the device accepts a new sound-indicator value, the string that was sent is saved to
 * DeviceKit.soundIndicator.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

public class SoundIndicatorCallback extends SettingsActivity.SettingCallback{
    public final SoundIndicatorListener listener;
    public final String value;

    public SoundIndicatorCallback(final SoundIndicatorListener listener, final String value) {
        // The listener's activity is used as the enclosing instance of the inner SettingCallback.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.soundIndicator = value;
    }
}
