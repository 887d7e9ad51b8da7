/*
 * Stores the ADAS id that was sent in DeviceKit.aDAS once the device accepts it, before the
 * activity refreshes its rows.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class AdasCallback extends SettingsActivity.DeviceCallback {
    public final AdasListener listener;
    public final String value;

    public AdasCallback(final AdasListener listener, final boolean showToast, final boolean showExtMsg, final String value) {
        // Binds this inner callback to the listener's activity; showExtMsg true makes failure
        // codes -109 to -112 show their specific conflict message.
        listener.activity.super(showToast, showExtMsg);
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.aDAS = value;
    }
}
