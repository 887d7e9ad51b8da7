/*
 * Keeps the id list and the chosen index, and on success stores ids.get(checkedId) in
 * DeviceKit.videoRes. showExtMsg lets conflicts with ADAS or H264, codes -111 and -112, show their
 * own message.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.DeviceCallback {
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionCallback(final VideoResolutionListener listener, final boolean showToast, final boolean showExtMsg, final List ids, final int checkedId) {
        listener.activity.super(showToast, showExtMsg);
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoRes = (String) ids.get(checkedId);
    }
}
