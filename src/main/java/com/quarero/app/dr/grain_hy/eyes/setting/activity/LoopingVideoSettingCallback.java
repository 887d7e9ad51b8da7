/*
 * On success, writes the chosen looping_video id into the shared settings. The row refresh that
 * follows then displays it; nothing is written when the request fails.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class LoopingVideoSettingCallback extends SettingsActivity.SettingCallback {
    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    public LoopingVideoSettingCallback(final LoopingVideoListener listener,
                                        final List ids,
                                        final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The cast from the raw List yields the same id that the listener sent.
        SettingsActivity.getAllSettings(listener.activity).settings.looping_video.current = (String) ids.get(checkedId);
    }

}
