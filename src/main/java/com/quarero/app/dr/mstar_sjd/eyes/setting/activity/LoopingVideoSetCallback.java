/*
 * Caches a confirmed loop-recording id in DeviceKit.settings.cameraMenu.loopingVideo.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class LoopingVideoSetCallback extends SettingsActivity.SettingCallback {
    private final LoopingVideoRadioListener listener;
    private final List ids;
    private final int checkedId;

    LoopingVideoSetCallback(LoopingVideoRadioListener listener, List ids, int checkedId) {
        // Binding to the listener's activity means the inherited success runnable refreshes and
        // toasts on that screen; afterSuccess runs first, so the refresh reads the new id.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.loopingVideo = (String) ids.get(checkedId);
    }
}
