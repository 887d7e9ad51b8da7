/*
 * Updates DeviceKit's video resolution id after a successful reply. The following refresh shows
 * the new resolution.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;

import java.util.List;

public class VideoResCallback extends SettingsActivity.SettingsResultCallback {
    public final VideoResListener listener;
    public final List ids;
    public final int checkedId;
    public VideoResCallback(VideoResListener listener,final List ids, int checkedId) {
        // The qualified super call sets the listener's activity as this callback's outer instance.
        listener.activity.super();
        this.listener=listener;
        this.ids=ids;
        this.checkedId=checkedId;
    }

    @Override
    public void onSucceededHook() {
        DeviceKit.videoRes = (String) ids.get(checkedId);
    }
}
