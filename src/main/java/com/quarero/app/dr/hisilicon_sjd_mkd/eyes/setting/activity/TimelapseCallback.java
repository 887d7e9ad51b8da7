/*
 * Completes a timelapse change. onSucceeded copies ids.get(checkedId) into
 * DeviceKit.settings.timelapse before the inherited refresh, so the timelapse row shows the new
 * choice.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class TimelapseCallback extends SettingsActivity.SettingCallback {
    final TimelapseListener parent;
    final List ids;
    final int checkedId;

    TimelapseCallback(TimelapseListener parent, List ids, int checkedId) {
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.timelapse = (String) ids.get(this.checkedId);
    }
}
