/*
 * Turns a confirmed battery-detection dialog choice into a device request. The checked row index
 * picks a value from the "detect_battery" id list, and that value is sent through the activity's
 * shared proxy.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class DetectBatteryListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public DetectBatteryListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("detect_battery");
        if (ids != null) {
            activity.preCallAPI();
            // The callback receives the whole id list and the index, not the picked string.
            SettingsActivity.proxyOf(activity).setDetectBattery((String) ids.get(checkedId), new DetectBatteryCallback(
                    this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
