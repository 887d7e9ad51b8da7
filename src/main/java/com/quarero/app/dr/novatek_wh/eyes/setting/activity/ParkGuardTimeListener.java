/*
 * Confirms the park_guard_time radio dialog. The checked position indexes the "park_guard_time" id
 * list, and setParkGuardTime receives that id with a callback carrying the same list and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkGuardTimeListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public ParkGuardTimeListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("park_guard_time");

        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setParkGuardTime((String) ids.get(checkedId), new ParkGuardTimeCallback(this, ids, checkedId));
        }

        // Dismissal is unconditional, so a missing id list closes the dialog without any device
        // call.
        dialog.dismiss();
    }
}
