/*
 * Copies ids.get(checkedId) into DeviceKit.settings.soundVolume when the device reports success.
 * The raw List field is cast back to String when read.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class SoundVolumeResultCallback extends SettingsActivity.SettingCallback {
    public final SoundVolumeListener listener;
    public final List ids;
    public final int checkedId;

    public SoundVolumeResultCallback(SoundVolumeListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.soundVolume = ((String) ids.get(checkedId));
    }
}
