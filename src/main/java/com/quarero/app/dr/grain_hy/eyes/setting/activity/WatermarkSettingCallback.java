/*
 * On success, writes the sent value into settings.osd_on.current. The refresh that follows shows
 * its label, and nothing changes on failure.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

public class WatermarkSettingCallback extends SettingsActivity.SettingCallback {
    public final WatermarkListener listener;
    public final String value;

    public WatermarkSettingCallback(final WatermarkListener listener,
                                     final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void applyChange() {
        SettingsActivity.getAllSettings(listener.activity).settings.osd_on.current = value;
    }

}
