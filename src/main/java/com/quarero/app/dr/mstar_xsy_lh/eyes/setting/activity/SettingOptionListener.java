/*
 * Handles confirmation in a setting's radio-group dialog by sending the chosen option to the
 * device through the activity's SettingProxy, with a SettingOptionCallback that stores the choice
 * once the device accepts it.
 */
package com.quarero.app.dr.mstar_xsy_lh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_xsy_lh.device.beans.SettingItem;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SettingOptionListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public final SettingItem settingItem;
    public final List ids;

    public SettingOptionListener(final SettingsActivity activity, final SettingItem settingItem, final List ids) {
        // Qualified super call: RadioGroupListener is an inner class of SettingsBaseActivity and
        // needs an enclosing activity instance.
        activity.super();
        this.activity = activity;
        this.settingItem = settingItem;
        this.ids = ids;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        activity.preCallAPI();
        // checkedId indexes ids, which is parallel to the texts shown in the dialog; preCallAPI
        // runs before the request, and the dialog closes without waiting for the reply.
        activity.mSettingProxy.setCommon(settingItem.id, (String) ids.get(checkedId),
                new SettingOptionCallback(this, checkedId));
        dialog.dismiss();
    }
}
