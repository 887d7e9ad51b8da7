/*
 * Stores the sound-indicator value in DeviceKit after the device accepts it. Unlike the other
 * callbacks, it keeps the chosen string itself rather than the list and index.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;

public class SoundIndicatorCallback extends SettingsActivity.SettingsResultCallback {
    public final SoundIndicatorListener listener;
    public final String value;
    public SoundIndicatorCallback(SoundIndicatorListener listener, String value) {
        // Binds this inner-class callback to the listener's activity for UI-thread work and
        // refresh.
        listener.activity.super();
        this.listener=listener;
        this.value=value;
    }

    @Override
    public void onSucceededHook() {
        DeviceKit.soundIndicator = value;
    }
}
