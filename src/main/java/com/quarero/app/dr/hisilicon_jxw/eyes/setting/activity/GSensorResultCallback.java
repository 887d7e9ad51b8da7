/*
 * Records the accepted G-sensor id into DeviceKit.settings.gSensor after the device reports
 * success. The default SettingCallback constructor leaves showToast on, so a success or failure
 * toast follows.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class GSensorResultCallback extends SettingsActivity.SettingCallback {
    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorResultCallback(GSensorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.gSensor = ((String) ids.get(checkedId));
    }
}
