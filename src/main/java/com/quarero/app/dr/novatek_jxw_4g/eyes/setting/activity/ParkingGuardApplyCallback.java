/*
 * Commits the accepted parking guard id to DeviceKit.parkingGuard; SettingCallback calls onApplied
 * only from its success path.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class ParkingGuardApplyCallback extends SettingsActivity.SettingCallback {

    private final ParkingGuardListener listener;
    private final List ids;
    private final int checkedId;

    public ParkingGuardApplyCallback(ParkingGuardListener listener, List ids, int checkedId) {
        // The activity behind the listener becomes the enclosing instance that the inner
        // superclass requires.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        DeviceKit.parkingGuard = (String) ids.get(checkedId);
    }
}
