/*
 * Completes a voice change. On success it copies ids.get(checkedId) into DeviceKit.settings.voice,
 * which the inherited success task's onRefresh shows.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class VoiceCallback extends SettingsActivity.SettingCallback {
    final VoiceListener parent;
    final List ids;
    final int checkedId;

    VoiceCallback(VoiceListener parent, List ids, int checkedId) {
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.voice = (String) ids.get(this.checkedId);
    }
}
