/*
 * Ends a sound_indicator change sent by SoundIndicatorListener: on success it stores the sent id,
 * the entry of ids at checkedId, into DeviceKit.settings.soundIndicator before SettingCallback
 * refreshes the screen.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;

import java.util.List;

public class SoundIndicatorCallback extends SettingsActivity.SettingCallback {
    public final SoundIndicatorListener listener;
    public final List ids;
    public final int checkedId;

    public SoundIndicatorCallback(SoundIndicatorListener listener, List ids, int checkedId) {
        // The qualified super call makes the listener's activity the enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.soundIndicator = (String) ids.get(checkedId);
    }
}
