/*
 * Writes the confirmed G-sensor id into DeviceKit.settings, reading ids at checkedId again when
 * the device reports success, just before the inherited refresh redraws the row.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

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
        DeviceKit.settings.gSensor = (String) ids.get(checkedId);
    }
}
