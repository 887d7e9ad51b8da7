/*
 * Completes a screen-off change. onSucceeded writes ids.get(checkedId) into
 * DeviceKit.settings.screenOff before onRefresh runs, so the row label follows the new value.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class ScreenOffCallback extends SettingsActivity.SettingCallback {
    final ScreenOffListener parent;
    final List ids;
    final int checkedId;

    ScreenOffCallback(ScreenOffListener parent, List ids, int checkedId) {
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.screenOff = (String) ids.get(this.checkedId);
    }
}
