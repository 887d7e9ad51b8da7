/*
 * Copies the confirmed vibration-sensor id into DeviceKit after a successful device reply. The
 * following onRefresh then shows it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;

import java.util.List;

public class GSensorCallback extends SettingsActivity.SettingsResultCallback {
    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;
    public GSensorCallback(GSensorListener listener,final List ids,int checkedId){
        // Binds the inner callback to the listener's activity, so runOnUiThread and onRefresh act
        // on that screen.
        listener.activity.super();
        this.listener=listener;
        this.ids=ids;
        this.checkedId=checkedId;
    }
    @Override
    public void onSucceededHook() {
        DeviceKit.gSensor = (String)ids.get(checkedId);
    }
}
