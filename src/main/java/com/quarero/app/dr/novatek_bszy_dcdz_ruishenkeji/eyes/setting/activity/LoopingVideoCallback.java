/*
 * Keeps the looping_video option ids and chosen index from LoopingVideoListener.onConfirm, the
 * pair that produced the value sent.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;

import java.util.List;

/**
 * On success, writes the chosen id into DeviceKit.settings.loopingVideo before the refresh redraws
 * the row.
 */
public class LoopingVideoCallback extends SettingsActivity.SettingCallback {

    public final List ids;
    public final int checkedId;
    public final LoopingVideoListener listener;

    @Override
    public void onSuccessExtra() {
        DeviceKit.settings.loopingVideo = (String)ids.get(checkedId);
    }


    public LoopingVideoCallback(LoopingVideoListener listener, List ids, int checkedId) {
        // Binds this callback to the listener's screen as enclosing instance; on failure settings
        // stay untouched, so the refresh restores the old text.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }
}
