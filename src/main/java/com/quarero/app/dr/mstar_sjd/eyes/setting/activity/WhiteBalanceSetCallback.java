/*
 * On success, writes the sent white-balance id to cameraMenu.awb; the qualified super call ties
 * the callback to the listener's activity, whose onRefresh then redraws the row.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class WhiteBalanceSetCallback extends SettingsActivity.SettingCallback {
    private final WhiteBalanceRadioListener listener;
    private final List ids;
    private final int checkedId;

    WhiteBalanceSetCallback(WhiteBalanceRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.awb = (String) ids.get(checkedId);
    }
}
