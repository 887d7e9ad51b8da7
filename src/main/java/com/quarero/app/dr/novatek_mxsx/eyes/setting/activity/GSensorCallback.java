/*
 * Carries a G-sensor choice from GSensorListener and, once the device reports success, stores the
 * chosen id in DeviceKit.gSensor before the base class refreshes the labels.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class GSensorCallback extends SettingsActivity.SettingCallback {

    public final GSensorListener listener;
    public final List ids;
    public final int which;

    public GSensorCallback(GSensorListener listener, List ids,
        int which) {
        // Makes the listener's activity the enclosing instance of this inner-class callback.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.gSensor = (String) ids.get(which);
    }
}
