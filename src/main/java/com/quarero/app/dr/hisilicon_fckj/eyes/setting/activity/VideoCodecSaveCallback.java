/*
 * Records the accepted codec id in DeviceKit.settings; SettingCallback's next onRefresh converts
 * it with the "video_codec" key for display.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class VideoCodecSaveCallback extends SettingsActivity.SettingCallback {

    public final VideoCodecListener listener;
    public final List ids;
    public final int checkedId;

    public VideoCodecSaveCallback(final VideoCodecListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.videoCodec = (String) ids.get(checkedId);
    }
}
