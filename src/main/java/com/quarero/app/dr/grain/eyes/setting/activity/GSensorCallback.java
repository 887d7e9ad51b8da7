/*
 * On success, stores the id at the confirmed position of the kept list as the cached
 * gsensor_sensitivity value. Note that the listener looks its ids up under the key "gsensor".
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import java.util.List;

public class GSensorCallback extends SettingsActivity.SettingCallback {
    public final GSensorListener listener;
    public final List ids;
    public final int checkedId;

    public GSensorCallback(final GSensorListener listener, final List ids, final int checkedId) {
        // Binds this inner-class callback to the listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.gsensor_sensitivity.current = (String) ids.get(checkedId);
    }
}
