/*
 * Records the user's soundRecord selection in DeviceKit.settings.cameraMenu once the device
 * accepts it, so the refresh that follows shows it.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * listener.activity.super() binds this inner-class subclass to the listener's activity. The toast stays
 * on by default.
 */
public class SoundRecordCallback extends SettingsActivity.SettingCallback {
    public final SoundRecordListener listener;
    public final List ids;
    public final int checkedId;

    public SoundRecordCallback(final SoundRecordListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // An exception from the index or the String cast would propagate out of successRunnable,
        // so onRefresh and the toast would not run.
        DeviceKit.settings.cameraMenu.soundRecord = (String) ids.get(checkedId);
    }
}
