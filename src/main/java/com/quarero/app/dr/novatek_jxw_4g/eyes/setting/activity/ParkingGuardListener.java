/*
 * Turns a confirmed choice in the parking guard dialog into a setParkingGuard request. It uses the
 * parking_guard id list, and ParkingGuardApplyCallback records the result.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingGuardListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public ParkingGuardListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("parking_guard");
        if (ids != null) {
            activity.preCallAPI();
            // checkedId is a dialog position used as an index into the id list, so texts and ids
            // of the same key are paired by position.
            SettingsActivity.getProxyOf(activity).setParkingGuard(ids.get(checkedId), new ParkingGuardApplyCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
