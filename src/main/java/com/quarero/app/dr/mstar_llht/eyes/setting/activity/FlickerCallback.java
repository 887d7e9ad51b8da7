/*
 * Updates the cached flicker value after the device confirms the setting; a failed request leaves
 * cameraMenu.flicker unchanged and only refreshes and toasts.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Enclosing instance comes from the listener's activity through listener.activity.super(). The default
 * toast is shown.
 */
public class FlickerCallback extends SettingsActivity.SettingCallback {
    public final FlickerListener listener;
    public final List ids;
    public final int checkedId;

    public FlickerCallback(final FlickerListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // The raw List forces the String cast; checkedId has to be a valid index into ids, fixed
        // when this callback was built.
        DeviceKit.settings.cameraMenu.flicker = (String) ids.get(checkedId);
    }
}
