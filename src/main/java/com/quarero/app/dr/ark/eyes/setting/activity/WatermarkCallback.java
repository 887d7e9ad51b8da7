/*
 * Saves a confirmed watermark value to DeviceKit.watermark once the device accepts it. It is
 * created by TimestampListener.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

public class WatermarkCallback extends SettingsActivity.SettingCallback{
    public final TimestampListener listener;
    public final String value;
    public WatermarkCallback(final TimestampListener listener,final String value){
        // The qualified super call binds this callback to the listener's SettingsActivity.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
    @Override
    public void afterSuccess() {
        DeviceKit.watermark = value;
    }
}
