/*
 * Drives the parking-guard radio dialog. Confirm sends the id at the checked position to the
 * device and closes the dialog; cancel only closes it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingGuardListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public ParkingGuardListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog,final int checkedId) {
        // Ids line up by position with the texts the dialog showed. A null list skips the device
        // call, and the dialog still closes.
        List ids = activity.getIds("parking_guard");
        if (ids != null) {
            // Must precede the request, since the callback's runnables call afterCallAPI on both
            // success and failure.
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setParkingGuard((String) ids.get(checkedId),
                    new ParkingGuardCallback(this,ids, checkedId));
        }
        dialog.dismiss();
    }
}
