/*
 * Success hook for the emr_gsensor_sensitivity request. It copies the chosen id into the shared
 * settings so the following refresh shows it.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class EmrGsensorSettingCallback extends SettingsActivity.SettingCallback {
    public final EmrGsensorListener listener;
    public final List ids;
    public final int checkedId;

    public EmrGsensorSettingCallback(final EmrGsensorListener listener,
                                      final List ids,
                                      final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List needs a cast. The entry at checkedId is the same id that was sent, since
        // the listener passed the same list object.
        SettingsActivity.getAllSettings(listener.activity).settings.emr_gsensor_sensitivity.current = (String) ids.get(checkedId);
    }

}
