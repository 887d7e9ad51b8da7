/*
 * Saves the confirmed parking-guard id in DeviceKit after the device accepts it. The refresh that
 * follows shows the new choice.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;

import java.util.List;

public class ParkingGuardCallback extends SettingsActivity.SettingsResultCallback {
    public final ParkingGuardListener listener;
    public final List ids;
    public final int checkedId;
    public ParkingGuardCallback(ParkingGuardListener listener,final List ids,int checkedId){
        // Ties this inner-class callback to the listener's SettingsActivity, which supplies the UI
        // thread and refresh.
        listener.activity.super();
        this.listener=listener;
        this.ids=ids;
        this.checkedId=checkedId;
    }
    @Override
    public void onSucceededHook() {
        DeviceKit.parkingGuard = (String)ids.get(checkedId);
    }
}
