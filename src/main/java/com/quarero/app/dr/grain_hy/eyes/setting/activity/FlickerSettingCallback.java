/*
 * Success hook for the flicker_frequency request. It stores the chosen id so the next refresh
 * renders it; on failure nothing is written.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class FlickerSettingCallback extends SettingsActivity.SettingCallback {
    public final FlickerListener listener;
    public final List ids;
    public final int checkedId;

    public FlickerSettingCallback(final FlickerListener listener,
                                   final List ids,
                                   final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The chosen id is read from the list at success time, not copied when the request was
        // sent.
        SettingsActivity.getAllSettings(listener.activity).settings.flicker_frequency.current = (String) ids.get(checkedId);
    }

}
