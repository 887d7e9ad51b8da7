/*
 * Completes a G-sensor change. On success it writes ids.get(checkedId) into
 * DeviceKit.settings.gSensor before the inherited success task calls onRefresh, so the row shows
 * the new value.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class GSensorCallback extends SettingsActivity.SettingCallback {
    final GSensorListener parent;
    final List ids;
    final int checkedId;

    GSensorCallback(GSensorListener parent, List ids, int checkedId) {
        // Qualified super call binds this inner SettingCallback to the listener's activity.
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.gSensor = (String) ids.get(this.checkedId);
    }
}
