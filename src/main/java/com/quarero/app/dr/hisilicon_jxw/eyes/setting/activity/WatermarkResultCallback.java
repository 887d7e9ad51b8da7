/*
 * Holds the already resolved watermark id and, when the device accepts it, stores it in
 * DeviceKit.settings.watermark ahead of the refresh.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

public class WatermarkResultCallback extends SettingsActivity.SettingCallback {
    public final WatermarkListener listener;
    public final String value;

    public WatermarkResultCallback(WatermarkListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.watermark = value;
    }
}
