/*
 * Sends the id picked in the PowerOnGSensor radio dialog to the device, with a callback holding
 * the same list and index so the cached value matches what was sent.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PowerOnGSensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public PowerOnGSensorListener(final SettingsActivity activity) {
        // The qualified superclass call makes the activity the enclosing instance of the inner
        // listener base class.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("PowerOnGSensor");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setPowerOnGSensor(
                    ids.get(checkedId),
                    new PowerOnGSensorCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
