/*
 * Saves the chosen videoRes entry to the shared settings cache on success; onRefresh then turns it
 * back into display text for the row.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Bound to the listener's activity through listener.activity.super(), with the default toasts enabled.
 */
public class VideoResCallback extends SettingsActivity.SettingCallback {
    public final VideoResListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResCallback(final VideoResListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // Nothing is written on failure, because only successRunnable calls this hook; checkedId
        // must lie within ids.
        DeviceKit.settings.cameraMenu.videoRes = (String) ids.get(checkedId);
    }
}
