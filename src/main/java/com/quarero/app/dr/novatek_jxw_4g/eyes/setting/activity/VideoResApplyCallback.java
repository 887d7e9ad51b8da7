/*
 * Copies the accepted video resolution id into DeviceKit.videoRes, which onRefresh shows through
 * the movie_size texts.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class VideoResApplyCallback extends SettingsActivity.SettingCallback {

    private final VideoResListener listener;
    private final List ids;
    private final int checkedId;

    public VideoResApplyCallback(VideoResListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        // Runs on the UI thread from successTask, after afterCallAPI and before onRefresh.
        DeviceKit.videoRes = (String) ids.get(checkedId);
    }
}
