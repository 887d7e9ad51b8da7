/*
 * On success, stores the chosen low_power_protect id in the shared settings. The refresh that
 * follows shows it, while a failure leaves the old value in place.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class LowPowerProtectSettingCallback extends SettingsActivity.SettingCallback {
    public final LowPowerProtectListener listener;
    public final List ids;
    public final int checkedId;

    public LowPowerProtectSettingCallback(final LowPowerProtectListener listener,
                                           final List ids,
                                           final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List is cast to read the id at checkedId, the same one that was sent.
        SettingsActivity.getAllSettings(listener.activity).settings.low_power_protect.current = (String) ids.get(checkedId);
    }

}
