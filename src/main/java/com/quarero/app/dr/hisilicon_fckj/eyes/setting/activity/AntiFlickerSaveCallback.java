/*
 * Once the device accepts an anti-flicker change, stores the id string that was sent in
 * DeviceKit.settings; SettingCallback then calls onRefresh, so the label is redrawn from the new
 * value.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

public class AntiFlickerSaveCallback extends SettingsActivity.SettingCallback {

    public final AntiFlickerListener listener;
    public final String value;

    public AntiFlickerSaveCallback(final AntiFlickerListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.antiFlicker = value;
    }
}
