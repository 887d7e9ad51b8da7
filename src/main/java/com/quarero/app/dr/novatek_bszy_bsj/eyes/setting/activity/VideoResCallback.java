/*
 * Success handler for a video-resolution change: it keeps the dialog's list and index and, on
 * success, stores ids.get(checkedId) in DeviceKit.videoRes ahead of the onRefresh that redraws the
 * row.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit;

import java.util.List;

public class VideoResCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final VideoResListener listener;

    public VideoResCallback(VideoResListener listener, List ids, int checkedId) {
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
