/*
 * Callback for an anti-flicker write. On success, which runs before the screen refresh, it stores
 * the sent id in DeviceKit.settings so that onRefresh shows the new label.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

public class AntiFlickerResultCallback extends SettingsActivity.SettingCallback {
    public final AntiFlickerListener listener;
    public final String value;

    public AntiFlickerResultCallback(AntiFlickerListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.antiFlicker = value;
    }
}
