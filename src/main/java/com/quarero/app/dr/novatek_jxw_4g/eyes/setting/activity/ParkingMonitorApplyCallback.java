/*
 * Keeps DeviceKit.parkingMonitor in step with the device after a successful parking monitor
 * change, ahead of the label refresh.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class ParkingMonitorApplyCallback extends SettingsActivity.SettingCallback {

    private final ParkingMonitorListener listener;
    private final List ids;
    private final int checkedId;

    public ParkingMonitorApplyCallback(ParkingMonitorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        // The cast is needed because ids is held as a raw List.
        DeviceKit.parkingMonitor = (String) ids.get(checkedId);
    }
}
