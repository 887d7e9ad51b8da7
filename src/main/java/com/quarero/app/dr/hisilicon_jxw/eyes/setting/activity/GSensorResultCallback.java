package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class GSensorResultCallback extends SettingsActivity.SettingCallback {
    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorResultCallback(GSensorListener list, List i, int checked) {
        list.activity.super();
        listener = list;
        ids = i;
        checkedId = checked;
    }

    /**
     * Writes the confirmed G-sensor id into DeviceKit.settings before onRefresh redraws, so the
     * row shows the new choice.
     */
    @Override
    public void onSucceeded() {
        DeviceKit.settings.gSensor = ((String) ids.get(checkedId));
    }
}
