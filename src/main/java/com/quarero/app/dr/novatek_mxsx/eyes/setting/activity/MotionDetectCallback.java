/*
 * Carries a motion-detect choice from MotionDetectListener and, once the device reports success,
 * stores the chosen id in DeviceKit.motionDetect ahead of the base class's onRefresh.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class MotionDetectCallback extends SettingsActivity.SettingCallback {

    public final MotionDetectListener listener;
    public final List ids;
    public final int which;

    public MotionDetectCallback(MotionDetectListener listener, List ids,
        int which) {
        // Makes the listener's activity the enclosing instance of this callback.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.motionDetect = (String) ids.get(which);
    }
}
