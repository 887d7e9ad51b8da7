/*
 * Writes the confirmed language id into DeviceKit when the device reports success. The refresh
 * that follows redraws the language row from it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;

import java.util.List;

public class LanguageCallback extends SettingsActivity.SettingsResultCallback {
    public final LanguageListener listener;
    public final List ids;
    public final int checkedId;
    public LanguageCallback(LanguageListener languageListener, List ids, int checkedId) {
        // The qualified super call attaches this callback to the listener's SettingsActivity
        // instance.
        languageListener.activity.super();
        this.listener=languageListener;
        this.ids=ids;
        this.checkedId=checkedId;
    }

    @Override
    public void onSucceededHook() {
        DeviceKit.language = (String)ids.get(checkedId);
    }
}
