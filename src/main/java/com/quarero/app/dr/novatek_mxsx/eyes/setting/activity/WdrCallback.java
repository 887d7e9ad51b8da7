/*
 * Stores the WDR value sent by WdrListener in DeviceKit.wDR once the device reports success,
 * keeping the resolved string itself.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

public class WdrCallback extends SettingsActivity.SettingCallback {

    public final WdrListener listener;
    public final String wdr;

    public WdrCallback(WdrListener listener, String wdr) {
        // Binds the callback to the listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.wdr = wdr;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.wDR = wdr;
    }
}
