/*
 * Request callback for the sound-indicator setting. On success it stores the sent value in
 * DeviceKit.settings.soundRecord, the field onRefresh reads for that row, before the redraw.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

public class SoundIndicatorCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final SoundIndicatorListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.soundRecord = value;
    }


    public SoundIndicatorCallback(SoundIndicatorListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
}
