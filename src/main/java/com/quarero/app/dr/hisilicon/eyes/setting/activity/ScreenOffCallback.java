/*
 * Updates DeviceKit.settings.screenOff with the id at checkedId once the device reports success;
 * the base runnable then runs onRefresh and, with toasts on by default, shows the success message.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class ScreenOffCallback extends SettingsActivity.ResultCallback {
    public final ScreenOffListener listener;
    public final List ids;
    public final int checkedId;

    public ScreenOffCallback(ScreenOffListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.screenOff = (String) ids.get(checkedId);
    }
}
