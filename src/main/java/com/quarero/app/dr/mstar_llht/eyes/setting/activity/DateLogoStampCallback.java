/*
 * Stores the user's dateLogoStamp pick in DeviceKit.settings.cameraMenu once the device accepts
 * the change; on failure the cached value is left alone.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Bound to the listener's activity through listener.activity.super(), keeping the default toasts of
 * SettingCallback.
 */
public class DateLogoStampCallback extends SettingsActivity.SettingCallback {
    public final DateLogoStampListener listener;
    public final List ids;
    public final int checkedId;

    public DateLogoStampCallback(final DateLogoStampListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // Called before onRefresh in successRunnable, so the row at once shows the entry at
        // checkedId in ids; an out-of-range index or a non-String entry throws here.
        DeviceKit.settings.cameraMenu.dateLogoStamp = (String) ids.get(checkedId);
    }
}
