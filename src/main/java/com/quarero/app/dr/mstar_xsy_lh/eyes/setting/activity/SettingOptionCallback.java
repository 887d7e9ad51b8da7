/*
 * When the device accepts a change, stores the option id at the dialog's chosen index as the
 * setting's selection, which the following refresh then displays.
 */
package com.quarero.app.dr.mstar_xsy_lh.eyes.setting.activity;

public class SettingOptionCallback extends SettingsActivity.SettingCallback {
    public final SettingOptionListener listener;
    public final int checkedId;

    public SettingOptionCallback(final SettingOptionListener listener, final int checkedId) {
        // SettingCallback is an inner class of SettingsActivity, so its constructor needs the
        // enclosing activity, taken from the listener.
        listener.activity.super();
        this.listener = listener;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        listener.settingItem.sel = (String) listener.ids.get(checkedId);
    }
}
