/*
 * Carries the chosen flip id back from the device request: onSucceeded stores ids.get(checkedId)
 * in DeviceKit.settings.flip, and the inherited success task then refreshes the screen to show it.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class FlipCallback extends SettingsActivity.SettingCallback {
    final FlipListener parent;
    final List ids;
    final int checkedId;

    FlipCallback(FlipListener parent, List ids, int checkedId) {
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.flip = (String) ids.get(this.checkedId);
    }
}
