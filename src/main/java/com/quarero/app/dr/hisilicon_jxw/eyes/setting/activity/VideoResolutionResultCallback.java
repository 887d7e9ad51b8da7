/*
 * Saves the accepted resolution id as DeviceKit.settings.videoRes. onRefresh reads that field
 * through idToText("video_resolution", ...) to set the resolution label.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class VideoResolutionResultCallback extends SettingsActivity.SettingCallback {
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionResultCallback(VideoResolutionListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.videoRes = ((String) ids.get(checkedId));
    }
}
