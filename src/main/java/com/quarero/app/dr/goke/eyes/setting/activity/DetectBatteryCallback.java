/*
 * Once a sound-indicator request succeeds, copies the sent value into DeviceKit.soundIndicator.
 * The activity's onRefresh then reads that field when it redraws the matching label.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import com.quarero.app.dr.goke.device.DeviceKit;

public class DetectBatteryCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final DetectBatteryListener listener;

    public DetectBatteryCallback(final DetectBatteryListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.soundIndicator = value;
    }
}
