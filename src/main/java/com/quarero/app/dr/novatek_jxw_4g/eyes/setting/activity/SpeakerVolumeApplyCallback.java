/*
 * Records the accepted speaker volume id in DeviceKit.speakerVolume, so onRefresh shows it under
 * the speaker_volume texts.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class SpeakerVolumeApplyCallback extends SettingsActivity.SettingCallback {

    private final SpeakerVolumeListener listener;
    private final List ids;
    private final int checkedId;

    public SpeakerVolumeApplyCallback(SpeakerVolumeListener listener, List ids, int checkedId) {
        // The listener's activity is the enclosing instance for the inner SettingCallback.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        DeviceKit.speakerVolume = (String) ids.get(checkedId);
    }
}
