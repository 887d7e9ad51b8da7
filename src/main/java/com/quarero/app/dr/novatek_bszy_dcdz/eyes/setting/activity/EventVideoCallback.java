/*
 * Stores the sent event video id in DeviceKit.autoEventVideo once the device accepts it; on
 * failure DeviceKit keeps its old value, which the refresh then shows.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class EventVideoCallback extends SettingsActivity.DeviceCallback {
    public final EventVideoListener listener;
    public final String value;

    public EventVideoCallback(final EventVideoListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.autoEventVideo = value;
    }
}
