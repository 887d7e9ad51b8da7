/*
 * Request callback for the cross-lines setting. On success it copies the sent value into
 * DeviceKit.settings.horizon, and the inherited success runnable calls this before onRefresh, so
 * the screen shows the new value.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

public class CrossLinesCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final CrossLinesListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.horizon = value;
    }


    public CrossLinesCallback(CrossLinesListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
}
