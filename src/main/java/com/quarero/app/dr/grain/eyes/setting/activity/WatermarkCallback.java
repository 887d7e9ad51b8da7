/*
 * On a successful timestamp-watermark change, writes the sent value into the cached osd_on
 * setting, so the following refresh shows the new choice.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

public class WatermarkCallback extends SettingsActivity.SettingCallback {
    public final WatermarkListener listener;
    public final String value;

    public WatermarkCallback(final WatermarkListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.osd_on.current = value;
    }
}
