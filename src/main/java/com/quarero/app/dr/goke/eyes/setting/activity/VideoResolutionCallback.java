/*
 * Keeps the video-resolution ids and the chosen position. On success, it stores the id at that
 * position in DeviceKit.videoRes. checkedId must be a valid index into ids, or List.get throws.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import com.quarero.app.dr.goke.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final VideoResolutionListener listener;

    public VideoResolutionCallback(final VideoResolutionListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoRes = (String) ids.get(checkedId);
    }

}
