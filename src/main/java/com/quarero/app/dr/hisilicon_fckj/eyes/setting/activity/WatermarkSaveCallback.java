/*
 * Once the device confirms the watermark change, stores the sent id string in DeviceKit.settings
 * so the following onRefresh shows it.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

public class WatermarkSaveCallback extends SettingsActivity.SettingCallback {

    public final WatermarkListener listener;
    public final String value;

    public WatermarkSaveCallback(final WatermarkListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.watermark = value;
    }
}
