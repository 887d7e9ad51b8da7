/*
 * On a confirmed G-sensor write, copies the id picked by checkedId into the cached camera menu; on
 * failure nothing is stored, so the refresh that follows redraws the old value.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class GsensorSetCallback extends SettingsActivity.SettingCallback {
    private final GsensorRadioListener listener;
    private final List ids;

    private final int checkedId;

    GsensorSetCallback(GsensorRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.gsensor = (String) ids.get(checkedId);
    }
}
