/*
 * Records the accepted motion detect id in DeviceKit.settings.cameraMenu.mtd once the device
 * confirms the set request.
 */
package com.quarero.app.dr.mstar.eyes.setting.activity;

import com.quarero.app.dr.mstar.device.DeviceKit;

import java.util.List;

public class MotionDetectCallback extends SettingsActivity.SettingCallback {
    public final MotionDetectListener listener;
    public final List ids;
    public final int checkedId;

    public MotionDetectCallback(MotionDetectListener listener, List ids, int checkedId) {
        // The activity behind the listener becomes the enclosing instance of SettingCallback,
        // which its tasks need for afterCallAPI and onRefresh.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.cameraMenu.mtd = (String) ids.get(checkedId);
    }
}
