/*
 * Success hook for the park_gsensor_sensitivity request. It copies the chosen id into the shared
 * settings so the next refresh renders it; nothing changes on failure.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class ParkGsensorSettingCallback extends SettingsActivity.SettingCallback {
    public final ParkGsensorListener listener;
    public final List ids;
    public final int checkedId;

    public ParkGsensorSettingCallback(final ParkGsensorListener listener,
                                       final List ids,
                                       final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List is cast; the entry at checkedId matches the value sent.
        SettingsActivity.getAllSettings(listener.activity).settings.park_gsensor_sensitivity.current = (String) ids.get(checkedId);
    }

}
