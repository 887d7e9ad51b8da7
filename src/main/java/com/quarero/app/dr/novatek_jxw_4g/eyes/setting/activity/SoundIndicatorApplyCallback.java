/*
 * Stores the accepted sound indicator id in DeviceKit.soundIndicator. Unlike the sibling
 * callbacks, it keeps the sent string itself rather than a list and an index.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

public class SoundIndicatorApplyCallback extends SettingsActivity.SettingCallback {

    private final SoundIndicatorListener listener;
    private final String value;

    public SoundIndicatorApplyCallback(SoundIndicatorListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onApplied() {
        DeviceKit.soundIndicator = this.value;
    }
}
