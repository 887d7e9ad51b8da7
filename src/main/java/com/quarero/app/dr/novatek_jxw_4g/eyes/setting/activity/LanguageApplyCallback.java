/*
 * Stores the accepted language id in DeviceKit.language, which onRefresh maps back to display
 * text.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class LanguageApplyCallback extends SettingsActivity.SettingCallback {

    private final LanguageListener listener;
    private final List ids;
    private final int checkedId;

    public LanguageApplyCallback(LanguageListener listener, List ids, int checkedId) {
        // This is a qualified super call: the inner SettingCallback needs the listener's activity
        // as its outer instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        DeviceKit.language = (String) ids.get(checkedId);
    }
}
