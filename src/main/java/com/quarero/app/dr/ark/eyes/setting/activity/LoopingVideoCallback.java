/*
 * Records a confirmed loop-recording change: once the device reports success, the chosen id is
 * stored in DeviceKit.loopingVideo for the settings screen to show.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

import java.util.List;

public class LoopingVideoCallback extends SettingsActivity.SettingCallback{
    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    public LoopingVideoCallback(final LoopingVideoListener listener,final List ids,final int checkedId) {
        // The qualified super call gives the inner SettingCallback its enclosing SettingsActivity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        // Reads the same index the listener sent.
        DeviceKit.loopingVideo = (String) ids.get(checkedId);
    }
}
