/*
 * Puts the confirmed parking-monitor id into DeviceKit once the device reports success. The redraw
 * that follows then shows the new choice.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;

import java.util.List;

public class ParkingMonitorCallback extends SettingsActivity.SettingsResultCallback {
    public final ParkingMonitorListener listener;
    public final List ids;
    public final int checkedId;
    public ParkingMonitorCallback(ParkingMonitorListener listener,final List ids,int checkedId){
        // The qualified super call makes the listener's activity the outer instance this callback
        // runs against.
        listener.activity.super();
        this.listener=listener;
        this.ids=ids;
        this.checkedId=checkedId;
    }
    @Override
    public void onSucceededHook() {
        DeviceKit.parkingMonitor = (String) ids.get(checkedId);
    }
}
