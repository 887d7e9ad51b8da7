/*
 * Stores the accepted timeLapse id. Because onRefresh runs next and calls updateItemVisibility,
 * choosing a value that isTimeLapseOff treats as off hides the lapse interval row at once.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class TimeLapseResultCallback extends SettingsActivity.SettingCallback {
    public final TimeLapseListener listener;
    public final List ids;
    public final int checkedId;

    public TimeLapseResultCallback(TimeLapseListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.timeLapse = ((String) ids.get(checkedId));
    }
}
