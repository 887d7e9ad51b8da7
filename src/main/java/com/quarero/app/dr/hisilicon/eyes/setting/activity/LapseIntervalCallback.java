/*
 * Saves the confirmed lapse-interval id into DeviceKit.settings on success; the id comes from ids
 * at checkedId, the same pair the listener sent, and onRefresh then shows its text.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class LapseIntervalCallback extends SettingsActivity.ResultCallback {
    public final LapseIntervalListener listener;
    public final List ids;
    public final int checkedId;

    public LapseIntervalCallback(LapseIntervalListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.lapseInterval = (String) ids.get(checkedId);
    }
}
