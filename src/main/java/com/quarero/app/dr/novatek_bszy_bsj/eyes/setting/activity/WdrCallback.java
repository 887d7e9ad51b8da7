/*
 * Success handler for a WDR change: it copies the value captured at construction into
 * DeviceKit.wDR before onRefresh redraws the label.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit;

public class WdrCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final WdrListener listener;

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
