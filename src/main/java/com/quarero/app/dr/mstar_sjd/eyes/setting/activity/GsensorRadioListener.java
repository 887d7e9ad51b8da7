/*
 * Sends a confirmed G-sensor choice to the device: getIds("gsensor") gives ids in option order,
 * and checkedId indexes that list, so the list must line up with the texts the dialog showed.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class GsensorRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    GsensorRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("gsensor");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setGSensor(ids.get(checkedId), new GsensorSetCallback(this, ids, checkedId));
        }
        // Closes the dialog whether or not a request went out.
        dialog.dismiss();
    }
}
