package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class VideoResolutionResultCallback extends SettingsActivity.SettingCallback {
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionResultCallback(VideoResolutionListener activity, List i, int checked) {
        activity.activity.super();
        listener = activity;
        ids = i;
        checkedId = checked;
    }

    /**
     * Writes the confirmed resolution id into DeviceKit.settings. successAction calls this before
     * onRefresh, so the resolution row shows the new choice.
     */
    @Override
    public void onSucceeded() {
        DeviceKit.settings.videoRes = ((String) ids.get(checkedId));
    }
}
