/*
 * Stores the confirmed boot-sound id in DeviceKit.settings, re-reading it from ids at checkedId;
 * it runs before the inherited onRefresh, so the row shows the new value.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class BootSoundCallback extends SettingsActivity.ResultCallback {
    public final BootSoundListener listener;
    public final List ids;
    public final int checkedId;

    public BootSoundCallback(BootSoundListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.bootSound = (String) ids.get(checkedId);
    }
}
