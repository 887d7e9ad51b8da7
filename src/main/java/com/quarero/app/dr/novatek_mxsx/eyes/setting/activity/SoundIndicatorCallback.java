/*
 * Carries a sound-indicator choice from SoundIndicatorListener and, once the device reports
 * success, stores the chosen id in DeviceKit.soundIndicator ahead of the refresh.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class SoundIndicatorCallback extends SettingsActivity.SettingCallback {

    public final SoundIndicatorListener listener;
    public final List ids;
    public final int which;

    public SoundIndicatorCallback(SoundIndicatorListener listener, List ids,
        int which) {
        // Binds this callback to the listener's activity for the inherited UI-thread tasks.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.soundIndicator = (String) ids.get(which);

    }
}
