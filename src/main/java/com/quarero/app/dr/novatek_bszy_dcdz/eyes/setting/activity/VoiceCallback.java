/*
 * Stores the sent microphone id in DeviceKit.voice once the device accepts it; a failure leaves
 * the field unchanged.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class VoiceCallback extends SettingsActivity.DeviceCallback {
    public final VoiceListener listener;
    public final String value;

    public VoiceCallback(final VoiceListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.voice = value;
    }
}
