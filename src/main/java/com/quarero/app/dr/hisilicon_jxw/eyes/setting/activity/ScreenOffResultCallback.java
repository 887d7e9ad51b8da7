/*
 * Updates DeviceKit.settings.screenOff with the chosen id once the device confirms. This lets
 * onRefresh turn the id back into a label with idToText("screen_off", ...).
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class ScreenOffResultCallback extends SettingsActivity.SettingCallback {
    public final ScreenOffListener listener;
    public final List ids;
    public final int checkedId;

    public ScreenOffResultCallback(ScreenOffListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.screenOff = ((String) ids.get(checkedId));
    }
}
