/*
 * On success, writes the id at checkedId from the captured list into
 * DeviceKit.settings.soundIndicator; SettingCallback calls onRefresh next, so the label shows the
 * accepted value.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class SoundIndicatorSaveCallback extends SettingsActivity.SettingCallback {

    public final SoundIndicatorListener listener;
    public final List ids;
    public final int checkedId;

    public SoundIndicatorSaveCallback(final SoundIndicatorListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.soundIndicator = (String) ids.get(checkedId);
    }
}
