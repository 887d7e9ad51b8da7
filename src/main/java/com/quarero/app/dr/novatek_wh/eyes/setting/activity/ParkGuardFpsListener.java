/*
 * Confirms the park_guard_fps radio dialog. The checked position indexes the "park_guard_fps" id
 * list, busy state starts, and setParkGuardFPS receives that id with a callback carrying the list
 * and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkGuardFpsListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public ParkGuardFpsListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so the activity is supplied as its enclosing
        // instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List ids = activity.getIds("park_guard_fps");

        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setParkGuardFPS((String) ids.get(checkedId), new ParkGuardFpsCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
