/*
 * Writes the sent motion-detection id into cameraMenu.mtd after a successful reply; onRefresh
 * turns that field back into the row's text with idToText("motion_detect", ...).
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class MotionDetectSetCallback extends SettingsActivity.SettingCallback {
    private final MotionDetectRadioListener listener;
    private final List ids;
    private final int checkedId;

    MotionDetectSetCallback(MotionDetectRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.mtd = (String) ids.get(checkedId);
    }
}
