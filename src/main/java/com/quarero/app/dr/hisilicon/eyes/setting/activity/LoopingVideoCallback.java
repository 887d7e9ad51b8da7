/*
 * Stores the confirmed looping-video id in DeviceKit.settings; because this runs inside the
 * inherited success runnable before onRefresh, the looping video row shows the new text right
 * away.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class LoopingVideoCallback extends SettingsActivity.ResultCallback {
    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    public LoopingVideoCallback(LoopingVideoListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.loopingVideo = (String) ids.get(checkedId);
    }
}
