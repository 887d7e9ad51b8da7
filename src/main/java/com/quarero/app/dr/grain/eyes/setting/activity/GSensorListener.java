/*
 * Handles OK in the G-sensor radio dialog. The chosen position indexes the "gsensor" id list, and
 * that value is sent with setGSensor. GSensorCallback caches the value in gsensor_sensitivity on
 * success.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GSensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public GSensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("gsensor");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
