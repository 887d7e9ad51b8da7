/*
 * Handles confirm and cancel of the vibration sensor dialog. Confirm turns the checked position
 * into an id from vibration_sensor and calls setGSensor after preCallAPI. GSensorApplyCallback
 * records the id once it is accepted.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GSensorListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public GSensorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        // A null list sends nothing, but the dialog is still dismissed below.
        List<String> ids = activity.getIds("vibration_sensor");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getProxyOf(activity).setGSensor(ids.get(checkedId), new GSensorApplyCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
