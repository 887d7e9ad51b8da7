/*
 * Keeps the gsensor option ids and index from GsensorListener.onConfirm, the same pair used to
 * build the request.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

import java.util.List;

/**
 * On success, writes the chosen id into DeviceKit.settings.gSensor so the refresh shows it.
 */
public class GsensorCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final GsensorListener listener;

    @Override
    public void onSuccessExtra() {
        // Runs between afterCallAPI and onRefresh in successRunnable; checkedId indexes the same
        // list the request value came from.
        DeviceKit.settings.gSensor = (String)ids.get(checkedId);
    }


    public GsensorCallback(GsensorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }
}
