/*
 * Drives the parking-monitor radio dialog. Confirm sends the id at the checked position through
 * SettingProxy.setParkingMonitor and closes the dialog; cancel just closes it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingMonitorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public ParkingMonitorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog,final int checkedId) {
        // The checked position indexes this id list, which matches the dialog's text list entry
        // for entry. A null list sends no request.
        List ids = activity.getIds("parking_monitor");
        if (ids != null) {
            // Starts the pending state; ParkingMonitorCallback ends it with afterCallAPI on
            // success or failure.
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setParkingMonitor((String) ids.get(checkedId),
                    new ParkingMonitorCallback(this, ids,checkedId));
        }
        dialog.dismiss();
    }
}
