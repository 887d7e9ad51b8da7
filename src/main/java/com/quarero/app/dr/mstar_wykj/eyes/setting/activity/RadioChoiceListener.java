/*
 * Handles confirmation of a setting's choice dialog. It marks the activity busy, sends the chosen
 * option id for the setting through the activity's SettingProxy, and closes the dialog. The which
 * index points into ids, which is in the same order as the option texts the dialog shows.
 */
package com.quarero.app.dr.mstar_wykj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_wykj.device.beans.SettingItem;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class RadioChoiceListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public final SettingItem settingItem;
    public final List ids;

    public RadioChoiceListener(final SettingsActivity activity, final SettingItem settingItem, final List ids) {
        // This qualified superclass constructor call is required because RadioGroupListener is an
        // inner class bound to an activity instance.
        activity.super();
        this.activity = activity;
        this.settingItem = settingItem;
        this.ids = ids;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        this.activity.preCallAPI();
        this.activity.mSettingProxy.setCommon(this.settingItem.id, (String) this.ids.get(which),
                new SelectionSaveCallback(this, which));
        dialog.dismiss();
    }
}
