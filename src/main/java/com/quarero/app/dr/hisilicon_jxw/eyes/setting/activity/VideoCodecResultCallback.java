/*
 * On success, writes the sent codec id to DeviceKit.settings.videoCodec. On failure the field is
 * untouched, and the shared callback shows the failure toast.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class VideoCodecResultCallback extends SettingsActivity.SettingCallback {
    public final VideoCodecListener listener;
    public final List ids;
    public final int checkedId;

    public VideoCodecResultCallback(VideoCodecListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.videoCodec = ((String) ids.get(checkedId));
    }
}
