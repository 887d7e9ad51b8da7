/*
 * Success handler for a sound_indicator change. It stores the id resolved by
 * SoundIndicatorListener in DeviceKit.soundIndicator just before the refresh shows it.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

public class SoundIndicatorCallback extends SettingsActivity.ResultCallback {

    public final SoundIndicatorListener listener;
    public final String value;

    public SoundIndicatorCallback(SoundIndicatorListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.soundIndicator = value;
    }
}
