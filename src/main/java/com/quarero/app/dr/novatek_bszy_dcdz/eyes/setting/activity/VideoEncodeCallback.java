/*
 * Used when an encoding id is sent without the note dialog; on success it stores value in
 * DeviceKit.videoEncode. Failures show the specific conflict text.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class VideoEncodeCallback extends SettingsActivity.DeviceCallback {
    public final VideoEncodeListener listener;
    public final String value;

    public VideoEncodeCallback(final VideoEncodeListener listener, final boolean showToast, final boolean showExtMsg, final String value) {
        // showExtMsg is passed through so codes such as -110 explain the resolution and encoding
        // conflict.
        listener.activity.super(showToast, showExtMsg);
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoEncode = value;
    }
}
