/*
 * Applies a confirmed voiceSwitch selection to DeviceKit.settings.cameraMenu, keeping the cache in
 * step with what the device accepted.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Enclosing activity is supplied by listener.activity.super(). The success and failure toasts stay
 * enabled.
 */
public class VoiceSwitchCallback extends SettingsActivity.SettingCallback {
    public final VoiceSwitchListener listener;
    public final List ids;
    public final int checkedId;

    public VoiceSwitchCallback(final VoiceSwitchListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // Called on the UI thread just before onRefresh reads cameraMenu.voiceSwitch back;
        // checkedId must be a valid index into ids.
        DeviceKit.settings.cameraMenu.voiceSwitch = (String) ids.get(checkedId);
    }
}
