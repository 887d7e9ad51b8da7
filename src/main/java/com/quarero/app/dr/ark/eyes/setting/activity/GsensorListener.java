/*
 * Handles the OK button of the G-sensor radio dialog. It turns the picked row index into a device
 * id, sends that id through the activity's SettingProxy, and hands GsensorCallback the list and
 * index so the id can be stored on success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GsensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public GsensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        // checkedId indexes the label list the dialog showed, so this id list must be in the same
        // order.
        final List<String> gSensors = activity.getIds("gsensor");
        if (gSensors != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGSensor(gSensors.get(checkedId),
                    new GsensorCallback(this, gSensors, checkedId));
        }
        // The dialog is dismissed even when no id list exists and nothing is sent.
        dialog.dismiss();
    }
}
