/*
 * Carries a rotate choice from RotateListener and, once the device reports success, stores the
 * chosen id in DeviceKit.rotate for onRefresh to show.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class RotateCallback extends SettingsActivity.SettingCallback {

    public final RotateListener listener;
    public final List ids;
    public final int which;

    public RotateCallback(RotateListener listener, List ids, int which) {
        // Makes the listener's activity this callback's enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.rotate = (String) ids.get(which);
    }
}
