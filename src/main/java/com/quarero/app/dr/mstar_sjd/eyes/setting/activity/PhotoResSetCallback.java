/*
 * After the device accepts a photo resolution, stores that id in cameraMenu.imageRes so the
 * following onRefresh shows it; ids and checkedId are the same values the listener sent.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class PhotoResSetCallback extends SettingsActivity.SettingCallback {
    private final PhotoResRadioListener listener;
    private final List ids;
    private final int checkedId;

    PhotoResSetCallback(PhotoResRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.imageRes = (String) ids.get(checkedId);
    }
}
