/*
 * Success handler for a gsensor change. It keeps the id list and checked position, and only after
 * the device confirms does it resolve ids.get(checkedId) into DeviceKit.gSensor, ahead of the
 * refresh that shows it.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

import java.util.List;

public class GSensorCallback extends SettingsActivity.ResultCallback {

    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorCallback(GSensorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.gSensor = (String) ids.get(checkedId);
    }
}
