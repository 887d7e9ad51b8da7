/*
 * Carries a photo-resolution choice from PhotoResListener and, once the device reports success,
 * stores the chosen id in DeviceKit.imageRes before the labels refresh.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;

import java.util.List;

public class PhotoResCallback extends SettingsActivity.SettingCallback {

    public final PhotoResListener listener;
    public final List ids;
    public final int which;

    public PhotoResCallback(PhotoResListener listener, List ids,
        int which) {
        // Binds the callback to the listener's activity for the inherited tasks.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.which = which;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.imageRes = (String) ids.get(which);
    }
}
