/*
 * Success handler for a wdr change. It stores the id resolved by WdrListener in DeviceKit.wDR just
 * before the refresh shows it.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

public class WdrCallback extends SettingsActivity.ResultCallback {

    public final WdrListener listener;
    public final String value;

    public WdrCallback(WdrListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.wDR = value;
    }
}
