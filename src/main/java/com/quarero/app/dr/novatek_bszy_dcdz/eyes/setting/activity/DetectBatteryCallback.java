package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

import java.util.List;

/**
 * Keeps the id list and index rather than the value, and resolves them into
 * DeviceKit.detectBattery only on success.
 */
public class DetectBatteryCallback extends SettingsActivity.DeviceCallback {
    public final DetectBatteryListener listener;
    public final List ids;
    public final int checkedId;

    public DetectBatteryCallback(final DetectBatteryListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.detectBattery = (String) ids.get(checkedId);
    }
}
