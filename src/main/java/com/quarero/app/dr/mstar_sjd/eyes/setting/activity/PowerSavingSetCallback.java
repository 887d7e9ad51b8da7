/*
 * Records an accepted power-saving id in cameraMenu.powerSaving; a failed write leaves the cached
 * value, and so the displayed text, as it was.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class PowerSavingSetCallback extends SettingsActivity.SettingCallback {
    private final PowerSavingRadioListener listener;
    private final List ids;
    private final int checkedId;

    PowerSavingSetCallback(PowerSavingRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.powerSaving = (String) ids.get(checkedId);
    }
}
