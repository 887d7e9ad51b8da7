/*
 * Writes the G-sensor id at checkedId from the captured list into DeviceKit.settings when the
 * device confirms, so the onRefresh that SettingCallback runs next shows the new choice.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class GSensorSaveCallback extends SettingsActivity.SettingCallback {

    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorSaveCallback(final GSensorListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.gSensor = (String) ids.get(checkedId);
    }
}
