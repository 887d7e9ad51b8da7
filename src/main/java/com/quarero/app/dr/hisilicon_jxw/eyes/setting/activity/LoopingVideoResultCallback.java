/*
 * Remembers the id list and the index rather than the value. On success it resolves
 * ids.get(checkedId) and saves it as DeviceKit.settings.loopingVideo for the next refresh.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class LoopingVideoResultCallback extends SettingsActivity.SettingCallback {
    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    public LoopingVideoResultCallback(LoopingVideoListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.loopingVideo = ((String) ids.get(checkedId));
    }
}
