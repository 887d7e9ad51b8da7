/*
 * Stores the accepted lapse interval id in DeviceKit.settings.lapseInterval. It runs on the UI
 * thread inside successAction, after afterCallAPI and before onRefresh, so the label changes in
 * the same pass.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class LapseIntervalResultCallback extends SettingsActivity.SettingCallback {
    public final LapseIntervalListener listener;
    public final List ids;
    public final int checkedId;

    public LapseIntervalResultCallback(LapseIntervalListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.lapseInterval = ((String) ids.get(checkedId));
    }
}
