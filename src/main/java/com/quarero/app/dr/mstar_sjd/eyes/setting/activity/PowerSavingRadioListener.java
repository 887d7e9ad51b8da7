/*
 * Sends a confirmed power-saving choice via setPowerSaving, pairing preCallAPI here with the
 * afterCallAPI that PowerSavingSetCallback runs on success or failure.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class PowerSavingRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    PowerSavingRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("power_saving");
        if (ids != null) {
            activity.preCallAPI();
            // The same list and index are passed on, so the callback caches exactly the id that
            // was sent.
            activity.mSettingProxy.setPowerSaving(ids.get(checkedId), new PowerSavingSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
