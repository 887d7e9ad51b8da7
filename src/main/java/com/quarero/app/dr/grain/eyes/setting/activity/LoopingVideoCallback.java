/*
 * On success, stores the id at the confirmed position of the kept list as the cached looping_video
 * value. The activity's refresh that runs next then shows it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import java.util.List;

public class LoopingVideoCallback extends SettingsActivity.SettingCallback {
    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    public LoopingVideoCallback(final LoopingVideoListener listener, final List ids, final int checkedId) {
        // Binds this inner-class callback to the listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.looping_video.current = (String) ids.get(checkedId);
    }
}
