/*
 * Carries one parking-mode request from ParkingModeListener to its success hook. The listener
 * sends ids.get(checkedId) and hands over the same list and index, so onSuccessExtra looks up the
 * same id again.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

import java.util.List;

/**
 * On success, writes the chosen id into DeviceKit.settings.parkingGuard so the refresh shows it.
 */
public class ParkingModeCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final ParkingModeListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.parkingGuard = (String)ids.get(checkedId);
    }


    public ParkingModeCallback(ParkingModeListener listener, List ids, int checkedId) {
        // SettingCallback is an inner class of SettingsActivity, so it is bound here to the
        // listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }
}
