/*
 * Records the anti-flicker value in DeviceKit.settings once the device confirms it; the inherited
 * success runnable then refreshes the screen and shows the success toast.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

public class AntiFlickerCallback extends SettingsActivity.ResultCallback {
    public final AntiFlickerListener listener;
    public final String value;

    public AntiFlickerCallback(AntiFlickerListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.antiFlicker = value;
    }
}
