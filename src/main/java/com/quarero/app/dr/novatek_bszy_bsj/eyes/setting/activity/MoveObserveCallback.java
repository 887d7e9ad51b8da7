/*
 * Success handler for a motion-detect change: it stores the value captured at construction into
 * DeviceKit.moveObserve before onRefresh rebuilds the labels.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit;

public class MoveObserveCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final MoveObserveListener listener;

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
