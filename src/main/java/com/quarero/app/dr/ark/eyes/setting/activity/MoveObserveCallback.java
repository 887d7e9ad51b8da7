/*
 * Stores a confirmed motion-detection value in DeviceKit.moveObserve, but only after the device
 * accepts it.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

public class MoveObserveCallback extends SettingsActivity.SettingCallback{
    public final MoveObserveListener listener;
    public final String value;
    public MoveObserveCallback(final MoveObserveListener listener,final String value){
        // The listener's activity acts as the enclosing instance of SettingCallback.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
    @Override
    public void afterSuccess() {
        DeviceKit.moveObserve = value;
    }
}
