/*
 * On success, stores the chosen picture_resolution id in the shared settings. The refresh that
 * follows shows its label, and a failed request leaves the old value.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class PhotoResolutionSettingCallback extends SettingsActivity.SettingCallback {
    public final PhotoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public PhotoResolutionSettingCallback(final PhotoResolutionListener listener,
                                           final List ids,
                                           final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List needs a cast; the value is the same id that was sent.
        SettingsActivity.getAllSettings(listener.activity).settings.picture_resolution.current = (String) ids.get(checkedId);
    }

}
