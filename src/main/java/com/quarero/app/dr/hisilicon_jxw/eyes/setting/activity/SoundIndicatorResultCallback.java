/*
 * Saves the accepted sound indicator id into DeviceKit.settings.soundIndicator during
 * successAction. Because the hook runs before onRefresh, the row shows the new label without
 * another device query.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;

import java.util.List;

public class SoundIndicatorResultCallback extends SettingsActivity.SettingCallback {
    public final SoundIndicatorListener listener;
    public final List ids;
    public final int checkedId;

    public SoundIndicatorResultCallback(SoundIndicatorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.soundIndicator = ((String) ids.get(checkedId));
    }
}
