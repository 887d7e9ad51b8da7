/*
 * Handles the parking monitor dialog. Confirm resolves the checked id under parking_monitor, calls
 * setParkingMonitor after preCallAPI and hands ParkingMonitorApplyCallback the list and position.
 * Cancel dismisses the dialog.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingMonitorListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public ParkingMonitorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("parking_monitor");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getProxyOf(activity).setParkingMonitor(ids.get(checkedId), new ParkingMonitorApplyCallback(this, ids, checkedId));
        }
        // Dismissal happens after the request is sent, and also when no id list exists.
        dialog.dismiss();
    }
}
