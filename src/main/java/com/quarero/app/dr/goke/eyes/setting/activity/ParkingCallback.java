/*
 * Keeps the parking ids and the chosen position. After a successful request, it stores the id at
 * that position in DeviceKit.parking so the next onRefresh shows it.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import com.quarero.app.dr.goke.device.DeviceKit;

import java.util.List;

public class ParkingCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final ParkingListener listener;

    public ParkingCallback(final ParkingListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.parking = (String) ids.get(checkedId);
    }
}
