/*
 * Stores the accepted TV-system id in cameraMenu.tVmode, which onRefresh maps back to text under
 * the "tv" key, both for the row and for preselecting the next dialog.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import com.quarero.app.dr.mstar_sjd.device.DeviceKit;

import java.util.List;

class TvSetCallback extends SettingsActivity.SettingCallback {
    private final TvRadioListener listener;
    private final List ids;
    private final int checkedId;

    TvSetCallback(TvRadioListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.cameraMenu.tVmode = (String) ids.get(checkedId);
    }
}
