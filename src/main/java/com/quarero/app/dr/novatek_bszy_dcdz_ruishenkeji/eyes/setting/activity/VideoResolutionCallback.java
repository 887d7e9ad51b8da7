/*
 * Request callback for the video resolution. It keeps the id list and the index and resolves the
 * value only on success, writing it to DeviceKit.settings.videoRes. Its toast and error-message
 * flags pass straight to SettingCallback.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final VideoResolutionListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.videoRes = (String)ids.get(checkedId);
    }

    public VideoResolutionCallback(VideoResolutionListener listener, boolean showToast, boolean extErrorMessage, List ids, int checkedId ) {
        listener.activity.super(showToast, extErrorMessage);
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }
}
