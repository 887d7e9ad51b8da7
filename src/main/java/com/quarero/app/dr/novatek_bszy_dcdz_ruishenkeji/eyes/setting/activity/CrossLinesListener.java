/*
 * Turns a confirmed cross-lines dialog choice into a device request. The checked row index picks a
 * value from the activity's "cross_lines" id list, and that value is sent through the activity's
 * proxy with a CrossLinesCallback.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class CrossLinesListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public CrossLinesListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("cross_lines");
        // A null id list sends nothing, but the dialog is still dismissed below.
        if (ids != null) {
            activity.preCallAPI();
            String value = (String)ids.get(checkedId);
            SettingsActivity.proxyOf(activity).setCrossLine(value, new CrossLinesCallback(this, value));
        }
        dialog.dismiss();
    }
}
