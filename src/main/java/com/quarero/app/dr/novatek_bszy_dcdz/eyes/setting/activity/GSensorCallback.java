/*
 * Keeps the id list and the chosen index rather than the value; on success it stores
 * ids.get(checkedId) in DeviceKit.gSensor, cast to String because the list is raw.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

import java.util.List;

public class GSensorCallback extends SettingsActivity.DeviceCallback {
    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorCallback(final GSensorListener listener, final List ids, final int checkedId) {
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
