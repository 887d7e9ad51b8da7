/*
 * Records a confirmed G-sensor change: after the device reports success, the chosen id is copied
 * into DeviceKit, where SettingsActivity.onRefresh reads it to redraw the row.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

import java.util.List;

public class GsensorCallback extends SettingsActivity.SettingCallback{
    public final GsensorListener listener;
    public final List ids;
    public final int checkedId;
    public GsensorCallback(final GsensorListener listener,final List ids,final int checkedId){
        // SettingCallback is an inner class, so the listener's activity must be given as the
        // enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId=checkedId;
    }
    @Override
    public void afterSuccess() {
        // The raw List needs this String cast.
        DeviceKit.gSensor = (String) ids.get(checkedId);
    }
}
