/*
 * Success handler for a move_observe change. It stores the id resolved by MoveObserveListener in
 * DeviceKit.moveObserve just before the refresh shows it.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

public class MoveObserveCallback extends SettingsActivity.ResultCallback {

    public final MoveObserveListener listener;
    public final String value;

    public MoveObserveCallback(MoveObserveListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.moveObserve = value;
    }
}
