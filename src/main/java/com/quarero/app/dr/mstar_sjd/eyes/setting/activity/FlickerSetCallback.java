/*
 * Success hook for a flicker-frequency change: it stores the sent id in
 * DeviceKit.settings.cameraMenu.flicker, and SettingCallback runs it before onRefresh, so the row
 * redraws with the new value.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class FlickerSetCallback extends SettingsActivity.SettingCallback {
    private final FlickerRadioListener listener;
    private final List ids;
    private final int checkedId;

    FlickerSetCallback(FlickerRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.flicker = (String) ids.get(checkedId);
    }
}
