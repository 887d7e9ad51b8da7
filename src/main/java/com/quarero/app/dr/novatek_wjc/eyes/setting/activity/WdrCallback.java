/*
 * Stores the WDR option id chosen in WdrListener into DeviceKit.wDR when the device accepts it,
 * ahead of the redraw.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

public class WdrCallback extends SettingsActivity.SettingCallback {
    public final WdrListener listener;
    public final String value;

    public WdrCallback(WdrListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.wDR = this.value;
    }
}
