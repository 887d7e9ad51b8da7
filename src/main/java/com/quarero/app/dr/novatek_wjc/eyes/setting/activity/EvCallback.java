/*
 * Stores the EV option id chosen in EvListener into DeviceKit.ev when the device accepts it, so
 * the onRefresh that follows shows it.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

public class EvCallback extends SettingsActivity.SettingCallback {
    public final EvListener listener;
    public final String value;

    public EvCallback(EvListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.ev = this.value;
    }
}
