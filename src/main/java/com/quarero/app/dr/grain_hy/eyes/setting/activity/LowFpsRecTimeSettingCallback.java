/*
 * Success hook for the low_fps_rec_time request. It copies the chosen id into the shared settings,
 * which the refresh after it reads; failure leaves the old value.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class LowFpsRecTimeSettingCallback extends SettingsActivity.SettingCallback {
    public final LowFpsRecTimeListener listener;
    public final List ids;
    public final int checkedId;

    public LowFpsRecTimeSettingCallback(final LowFpsRecTimeListener listener,
                                         final List ids,
                                         final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List needs a cast, and the entry is the same one sent to the device.
        SettingsActivity.getAllSettings(listener.activity).settings.low_fps_rec_time.current = (String) ids.get(checkedId);
    }

}
