/*
 * On success, copies the id at checkedId into DeviceKit.settings.loopingVideo; SettingCallback's
 * following onRefresh renders it through idToText with the "looping_video" key.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class LoopingVideoSaveCallback extends SettingsActivity.SettingCallback {

    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    public LoopingVideoSaveCallback(final LoopingVideoListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.loopingVideo = (String) ids.get(checkedId);
    }
}
