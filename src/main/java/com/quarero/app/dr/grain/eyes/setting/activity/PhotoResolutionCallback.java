/*
 * On success, stores the id at the confirmed position of the kept list as the cached
 * picture_resolution value. The refresh that follows shows the new photo resolution label.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import java.util.List;

public class PhotoResolutionCallback extends SettingsActivity.SettingCallback {
    public final PhotoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public PhotoResolutionCallback(final PhotoResolutionListener listener, final List ids, final int checkedId) {
        // Binds this inner-class callback to the listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.picture_resolution.current = (String) ids.get(checkedId);
    }
}
