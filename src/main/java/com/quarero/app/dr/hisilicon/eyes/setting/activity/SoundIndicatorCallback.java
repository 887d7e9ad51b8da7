/*
 * Records the confirmed sound-indicator id in DeviceKit.settings when the device accepts it,
 * indexing ids with checkedId; on failure nothing is stored and the refresh redraws the previous
 * value.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class SoundIndicatorCallback extends SettingsActivity.ResultCallback {
    public final SoundIndicatorListener listener;
    public final List ids;
    public final int checkedId;

    public SoundIndicatorCallback(SoundIndicatorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.soundIndicator = (String) ids.get(checkedId);
    }
}
