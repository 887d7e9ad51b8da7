/*
 * Carries a video-resolution choice from VideoResolutionListener and, once the device reports
 * success, stores the chosen id in DeviceKit.videoRes so onRefresh shows it.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.SettingCallback {

    public final VideoResolutionListener listener;
    public final List ids;
    public final int which;

    public VideoResolutionCallback(VideoResolutionListener listener, List ids,
        int which) {
        // Makes the listener's activity the enclosing instance of this callback.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoRes = (String) ids.get(which);
    }
}
