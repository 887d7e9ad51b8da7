/*
 * After the device confirms, copies the chosen timelapse entry into the cached camera menu;
 * failures leave the cache as it was.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Bound to the listener's activity through listener.activity.super(), and keeps the success and failure
 * toasts.
 */
public class TimelapseCallback extends SettingsActivity.SettingCallback {
    public final TimelapseListener listener;
    public final List ids;
    public final int checkedId;

    public TimelapseCallback(final TimelapseListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // checkedId indexes ids directly: for example, checkedId 2 stores ids.get(2) as the new
        // timelapse value.
        DeviceKit.settings.cameraMenu.timelapse = (String) ids.get(checkedId);
    }
}
