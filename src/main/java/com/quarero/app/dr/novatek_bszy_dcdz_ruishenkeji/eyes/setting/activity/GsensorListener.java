/*
 * Turns a confirmed G-sensor dialog choice into a device request. It looks up the checked index in
 * the "gsensor" id list and sends that value through the activity's proxy.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GsensorListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public GsensorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("gsensor");
        if (ids != null) {
            activity.preCallAPI();
            // As with the other list-based callbacks, GsensorCallback gets the id list and index
            // rather than the resolved string.
            SettingsActivity.proxyOf(activity).setGSensor((String) ids.get(checkedId), new GsensorCallback(
                    this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
