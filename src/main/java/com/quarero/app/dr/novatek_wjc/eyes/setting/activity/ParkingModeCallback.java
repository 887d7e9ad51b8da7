/*
 * Stores the parking-mode id into DeviceKit.parkingMode on success, reading ids.get(checkedId)
 * from the values ParkingModeListener handed over, so the onRefresh that follows shows the new
 * mode.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

import java.util.List;

public class ParkingModeCallback extends SettingsActivity.SettingCallback {
    public final int checkedId;
    public final List ids;
    public final ParkingModeListener listener;

    public ParkingModeCallback(ParkingModeListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.parkingMode = (String) this.ids.get(this.checkedId);
    }
}
