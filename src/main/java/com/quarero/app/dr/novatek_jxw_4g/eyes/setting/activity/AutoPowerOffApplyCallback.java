/*
 * Saves the confirmed auto power-off id into DeviceKit once the request succeeds, so the refresh
 * that follows shows it.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class AutoPowerOffApplyCallback extends SettingsActivity.SettingCallback {

    private final AutoPowerOffListener listener;
    private final List ids;
    private final int checkedId;

    public AutoPowerOffApplyCallback(AutoPowerOffListener listener, List ids, int checkedId) {
        // SettingCallback is an inner class, so the listener's activity is supplied here as its
        // enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        DeviceKit.autoPowerOff = (String) ids.get(checkedId);
    }
}
