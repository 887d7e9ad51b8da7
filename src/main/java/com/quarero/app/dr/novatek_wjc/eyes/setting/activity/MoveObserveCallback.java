/*
 * Stores the move-observe id chosen in MoveObserveListener into DeviceKit.moveObserve on success;
 * onRefresh then shows it in loopingVideoText, which is the move-observe row.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import com.quarero.app.dr.novatek_wjc.device.DeviceKit;

public class MoveObserveCallback extends SettingsActivity.SettingCallback {
    public final MoveObserveListener listener;
    public final String value;

    public MoveObserveCallback(MoveObserveListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.moveObserve = this.value;
    }
}
