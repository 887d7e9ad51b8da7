/*
 * Stores the confirmed resolution id in DeviceKit.settings.videoRes when the device accepts it;
 * the inherited success runnable then refreshes the resolution row and shows the success toast.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.ResultCallback {
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionCallback(VideoResolutionListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.videoRes = (String) ids.get(checkedId);
    }
}
