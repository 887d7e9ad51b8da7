/*
 * Writes the confirmed video codec id into DeviceKit.settings once the device reports success; ids
 * and checkedId are the ones the listener used, so the stored id matches the one sent.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class VideoCodecCallback extends SettingsActivity.ResultCallback {
    public final VideoCodecListener listener;
    public final List ids;
    public final int checkedId;

    public VideoCodecCallback(VideoCodecListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.videoCodec = (String) ids.get(checkedId);
    }
}
