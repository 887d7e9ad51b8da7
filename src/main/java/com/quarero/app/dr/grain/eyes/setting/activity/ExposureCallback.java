/*
 * On success, stores the new exposure value in the cached settings. The callback keeps the id list
 * and the confirmed position, and reads the value from them only when success arrives.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import java.util.List;

public class ExposureCallback extends SettingsActivity.SettingCallback {
    public final ExposureListener listener;
    public final List ids;
    public final int checkedId;

    public ExposureCallback(final ExposureListener listener, final List ids, final int checkedId) {
        // The qualified super call binds this inner-class callback to that listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.exposure.current = (String) ids.get(checkedId);
    }
}
