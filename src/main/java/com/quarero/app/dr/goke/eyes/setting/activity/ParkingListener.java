/*
 * Confirms the parking radio dialog. It maps the chosen position through the "parking" ids, calls
 * preCallAPI, and sends that id with setParking. The callback gets the same list and index. When
 * ids is null, the dialog is only dismissed.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public ParkingListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List ids = activity.getIds("parking");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setParking((String) ids.get(checkedId), new ParkingCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
