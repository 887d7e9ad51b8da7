/*
 * Ends a video_resolution change sent by VideoResolutionListener: on success it stores the sent
 * id, the entry of ids at checkedId, into DeviceKit.settings.videoRes before SettingCallback
 * refreshes the screen.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.SettingCallback {
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionCallback(VideoResolutionListener listener, List ids, int checkedId) {
        // The qualified super call makes the listener's activity the enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.videoRes = (String) ids.get(checkedId);
    }
}
