/*
 * Writes the selected timelapseTime option into DeviceKit.settings.cameraMenu when the request
 * succeeds, so onRefresh can redraw that row from the cache.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Bound to the listener's activity by listener.activity.super(), and uses the default toasting behaviour
 * of SettingCallback.
 */
public class TimelapseTimeCallback extends SettingsActivity.SettingCallback {
    public final TimelapseTimeListener listener;
    public final List ids;
    public final int checkedId;

    public TimelapseTimeCallback(final TimelapseTimeListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // Runs inside successRunnable on the UI thread, after afterCallAPI and before onRefresh;
        // the cast assumes ids holds Strings.
        DeviceKit.settings.cameraMenu.timelapseTime = (String) ids.get(checkedId);
    }
}
