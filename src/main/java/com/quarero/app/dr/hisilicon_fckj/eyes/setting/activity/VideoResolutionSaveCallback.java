/*
 * When the device accepts the new resolution, copies the id at checkedId into
 * DeviceKit.settings.videoRes, which onRefresh reads straight afterwards to redraw the resolution
 * label.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class VideoResolutionSaveCallback extends SettingsActivity.SettingCallback {

    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionSaveCallback(final VideoResolutionListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.videoRes = (String) ids.get(checkedId);
    }
}
