/*
 * On success, copies the id at the confirmed position of the kept list into the cached
 * flicker_frequency setting. The following refresh then shows the new flicker value.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import java.util.List;

public class FlickerCallback extends SettingsActivity.SettingCallback {
    public final FlickerListener listener;
    public final List ids;
    public final int checkedId;

    public FlickerCallback(final FlickerListener listener, final List ids, final int checkedId) {
        // Binds this callback, an inner class of SettingsActivity, to the listener's activity
        // instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.flicker_frequency.current = (String) ids.get(checkedId);
    }
}
