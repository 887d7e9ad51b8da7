/*
 * Saves the confirmed time-lapse id in DeviceKit.settings; the onRefresh that follows re-evaluates
 * isNormalTimeLapse and shows or hides the lapse-interval row for the new mode.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class TimeLapseCallback extends SettingsActivity.ResultCallback {
    public final TimeLapseListener listener;
    public final List ids;
    public final int checkedId;

    public TimeLapseCallback(TimeLapseListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.timeLapse = (String) ids.get(checkedId);
    }
}
