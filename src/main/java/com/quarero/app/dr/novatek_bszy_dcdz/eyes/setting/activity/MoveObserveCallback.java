/*
 * Stores the sent motion detect id in DeviceKit.moveObserve once the device accepts it, so the
 * following onRefresh shows its label.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class MoveObserveCallback extends SettingsActivity.DeviceCallback {
    public final MoveObserveListener listener;
    public final String value;

    public MoveObserveCallback(final MoveObserveListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.moveObserve = value;
    }
}
