/*
 * Success hook for the video_resolution request. It copies the chosen id into the shared settings
 * so the refresh that follows shows it; a failure leaves the old value.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class VideoResolutionSettingCallback extends SettingsActivity.SettingCallback {
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;

    public VideoResolutionSettingCallback(final VideoResolutionListener listener,
                                           final List ids,
                                           final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List is cast to read the same id that the listener sent.
        SettingsActivity.getAllSettings(listener.activity).settings.video_resolution.current = (String) ids.get(checkedId);
    }

}
