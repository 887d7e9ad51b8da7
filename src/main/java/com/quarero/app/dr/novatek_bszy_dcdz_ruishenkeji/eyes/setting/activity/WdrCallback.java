/*
 * Request callback for the WDR setting. On success it writes the sent value into
 * DeviceKit.settings.wDR, which onRefresh then shows in the WDR row.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

public class WdrCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final WdrListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.wDR = value;
    }


    public WdrCallback(WdrListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
}
