/*
 * After the device accepts a new loop recording time, puts its id into DeviceKit.loopingVideo so
 * the refreshed label matches.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class LoopingVideoApplyCallback extends SettingsActivity.SettingCallback {

    private final LoopingVideoListener listener;
    private final List ids;
    private final int checkedId;

    public LoopingVideoApplyCallback(LoopingVideoListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        // Runs inside successTask, before onRefresh reads DeviceKit.
        DeviceKit.loopingVideo = (String) ids.get(checkedId);
    }
}
