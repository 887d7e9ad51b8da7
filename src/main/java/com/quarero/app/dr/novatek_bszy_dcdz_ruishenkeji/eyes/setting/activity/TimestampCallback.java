/*
 * Request callback for the timestamp setting. On success it saves the sent value into
 * DeviceKit.settings.recStamp, so the following onRefresh shows the new watermark choice.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

public class TimestampCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final TimestampListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.recStamp = value;
    }


    public TimestampCallback(TimestampListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }
}
