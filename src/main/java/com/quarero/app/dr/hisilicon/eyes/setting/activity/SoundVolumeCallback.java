/*
 * Stores the confirmed sound-volume id in DeviceKit.settings; the success runnable calls this
 * before onRefresh, so the volume row text is looked up from the new id.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class SoundVolumeCallback extends SettingsActivity.ResultCallback {
    public final SoundVolumeListener listener;
    public final List ids;
    public final int checkedId;

    public SoundVolumeCallback(SoundVolumeListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.soundVolume = (String) ids.get(checkedId);
    }
}
