/*
 * Success hook for the speaker_volume request. It copies the chosen id into the shared settings so
 * the next refresh renders it, and a failure leaves the old value.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class SpeakerVolumeSettingCallback extends SettingsActivity.SettingCallback {
    public final SpeakerVolumeListener listener;
    public final List ids;
    public final int checkedId;

    public SpeakerVolumeSettingCallback(final SpeakerVolumeListener listener,
                                         final List ids,
                                         final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List needs a cast. Note that onRefresh hides this row when speaker_volume is
        // null.
        SettingsActivity.getAllSettings(listener.activity).settings.speaker_volume.current = (String) ids.get(checkedId);
    }

}
