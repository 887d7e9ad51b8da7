/*
 * On success, stores the chosen exposure id in the shared settings. The refresh that follows then
 * shows the matching label instead of the old one.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class ExposureSettingCallback extends SettingsActivity.SettingCallback {
    public final ExposureListener listener;
    public final List ids;
    public final int checkedId;

    public ExposureSettingCallback(final ExposureListener listener,
                                    final List ids,
                                    final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The cast is needed because ids is a raw List. checkedId was already validated by the
        // listener's own get call.
        SettingsActivity.getAllSettings(listener.activity).settings.exposure.current = (String) ids.get(checkedId);
    }

}
