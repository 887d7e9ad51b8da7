package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Enclosing activity comes from listener.activity.super(). The default success and failure toasts stay on
 * for this setting.
 */
public class PowerOnGSensorCallback extends SettingsActivity.SettingCallback {
    public final PowerOnGSensorListener listener;
    public final List ids;
    public final int checkedId;

    public PowerOnGSensorCallback(final PowerOnGSensorListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        // Caches the parking monitor id only after the device accepts, just before the base class
        // redraws the row.
        DeviceKit.settings.cameraMenu.powerOnGSensor = (String) ids.get(checkedId);
    }
}
