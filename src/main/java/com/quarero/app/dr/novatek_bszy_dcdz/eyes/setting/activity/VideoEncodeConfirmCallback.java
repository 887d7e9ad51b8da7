/*
 * Success callback for the encoding change sent after the note dialog. It reads the value from its
 * VideoEncodeConfirmListener at success time and reaches the activity through
 * confirmListener.listener.activity.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class VideoEncodeConfirmCallback extends SettingsActivity.DeviceCallback {
    public final VideoEncodeConfirmListener confirmListener;

    public VideoEncodeConfirmCallback(final VideoEncodeConfirmListener confirmListener, final boolean showToast, final boolean showExtMsg) {
        confirmListener.listener.activity.super(showToast, showExtMsg);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoEncode = confirmListener.value;
    }
}
