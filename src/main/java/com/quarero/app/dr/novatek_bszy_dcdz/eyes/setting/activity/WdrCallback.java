/*
 * Stores the sent WDR id in DeviceKit.wDR once the device accepts it; a failure leaves the old
 * value for the refresh to show.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class WdrCallback extends SettingsActivity.DeviceCallback {
    public final WdrListener listener;
    public final String value;

    public WdrCallback(final WdrListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.wDR = value;
    }
}
