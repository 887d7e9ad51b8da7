/*
 * On success, stores the lapse-interval id at checkedId in DeviceKit.settings; this runs inside
 * SettingCallback's success task after afterCallAPI and before onRefresh, so the updated label
 * appears at once.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class LapseIntervalSaveCallback extends SettingsActivity.SettingCallback {

    public final LapseIntervalListener listener;
    public final List ids;
    public final int checkedId;

    public LapseIntervalSaveCallback(final LapseIntervalListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.lapseInterval = (String) ids.get(checkedId);
    }
}
