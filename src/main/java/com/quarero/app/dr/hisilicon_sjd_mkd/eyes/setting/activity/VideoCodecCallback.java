/*
 * Completes a video codec change. On success it writes ids.get(checkedId) into
 * DeviceKit.settings.videoCodec, and the success task's onRefresh then relabels the codec row.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class VideoCodecCallback extends SettingsActivity.SettingCallback {
    final VideoCodecListener parent;
    final List ids;
    final int checkedId;

    VideoCodecCallback(VideoCodecListener parent, List ids, int checkedId) {
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.videoCodec = (String) ids.get(this.checkedId);
    }
}
