/*
 * Commits the chosen gsensor option to the shared DeviceKit.settings copy only on success, so the
 * on-screen row follows what the device accepted.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * listener.activity.super() supplies the enclosing activity, and the default toasts are kept.
 */
public class GSensorCallback extends SettingsActivity.SettingCallback {
    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorCallback(final GSensorListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // Executes on the UI thread ahead of onRefresh, which then rereads cameraMenu.gsensor to
        // redraw its label.
        DeviceKit.settings.cameraMenu.gsensor = (String) ids.get(checkedId);
    }
}
