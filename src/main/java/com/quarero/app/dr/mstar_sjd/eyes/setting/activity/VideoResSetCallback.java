/*
 * Caches the video-resolution id the device accepted in cameraMenu.videoRes; it runs before
 * onRefresh, so videoResText shows the new choice in the same pass.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class VideoResSetCallback extends SettingsActivity.SettingCallback {
    private final VideoResRadioListener listener;
    private final List ids;
    private final int checkedId;

    VideoResSetCallback(VideoResRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.videoRes = (String) ids.get(checkedId);
    }
}
