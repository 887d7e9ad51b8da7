/*
 * Stores the sent sound indicator id in DeviceKit.soundIndicator once the device accepts it, so
 * the row shows it after the refresh.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class SoundIndicatorCallback extends SettingsActivity.DeviceCallback {
    public final SoundIndicatorListener listener;
    public final String value;

    public SoundIndicatorCallback(final SoundIndicatorListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.soundIndicator = value;
    }
}
