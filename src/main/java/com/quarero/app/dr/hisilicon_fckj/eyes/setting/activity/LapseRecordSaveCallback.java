/*
 * Keeps the id list and the chosen position; when the device confirms, the id at that position
 * becomes DeviceKit.settings.lapseRecord, which onRefresh then converts back to label text.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class LapseRecordSaveCallback extends SettingsActivity.SettingCallback {

    public final LapseRecordListener listener;
    public final List ids;
    public final int checkedId;

    public LapseRecordSaveCallback(final LapseRecordListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.lapseRecord = (String) ids.get(checkedId);
    }
}
