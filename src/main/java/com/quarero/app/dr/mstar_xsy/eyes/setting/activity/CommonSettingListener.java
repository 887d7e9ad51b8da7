/*
 * Confirms a choice in a setting's radio dialog. It sends the chosen option id to the device
 * through the activity's proxy and closes the dialog at once. On success, SelectedValueCallback
 * writes the choice into the SettingItem.
 */
package com.quarero.app.dr.mstar_xsy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_xsy.device.beans.SettingItem;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class CommonSettingListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity settingsActivity;
    public final SettingItem settingItem;
    public final List ids;

    public CommonSettingListener(final SettingsActivity settingsActivity, final SettingItem settingItem,
            final List ids) {
        // This qualified super call is required because RadioGroupListener is an inner class of
        // SettingsBaseActivity and needs an enclosing instance.
        settingsActivity.super();
        this.settingsActivity = settingsActivity;
        this.settingItem = settingItem;
        this.ids = ids;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        this.settingsActivity.preCallAPI();
        // which is the chosen radio position, and ids lists option ids in display order, so which
        // 1 sends the second id.
        this.settingsActivity.mSettingProxy.setCommon(this.settingItem.id, (String)
                ids.get(which), new SelectedValueCallback(this, which));
        dialog.dismiss();
    }
}
