/*
 * On success, sets DeviceKit.settings.timeLapse to the id at checkedId in the captured list, which
 * the following onRefresh turns back into label text.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class TimeLapseSaveCallback extends SettingsActivity.SettingCallback {

    public final TimeLapseListener listener;
    public final List ids;
    public final int checkedId;

    public TimeLapseSaveCallback(final TimeLapseListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.timeLapse = (String) ids.get(checkedId);
    }
}
