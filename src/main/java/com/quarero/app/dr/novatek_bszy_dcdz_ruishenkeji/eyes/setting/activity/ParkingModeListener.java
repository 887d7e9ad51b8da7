/*
 * Turns a confirmed parking-mode dialog choice into a setParkingGuard request, using the checked
 * index to pick a value from the "parking_mode" id list.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingModeListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public ParkingModeListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("parking_mode");
        // A null id list skips both preCallAPI and the request; only the dismiss below still runs.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.proxyOf(activity).setParkingGuard( (String) ids.get(checkedId), new ParkingModeCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
