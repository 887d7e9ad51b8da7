/*
 * After a successful WDR request, the value that was sent is stored in DeviceKit.wDR.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

public class WdrCallback extends SettingsActivity.SettingCallback{
    public final WdrListener listener;
    public final String value;
    public WdrCallback(final WdrListener listener, final String value){
        // The listener's activity is the enclosing instance SettingCallback requires.
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
    @Override
    public void afterSuccess() {
        DeviceKit.wDR = value;
    }
}
