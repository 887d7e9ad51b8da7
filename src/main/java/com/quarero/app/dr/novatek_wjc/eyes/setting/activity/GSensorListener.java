/*
 * Confirms the gsensor radio dialog: the checked position indexes the "gsensor" id list, which
 * must match the order of the listed texts, and after preCallAPI the id goes to
 * SettingProxy.setGSensor with a GSensorCallback. Without ids nothing is sent, but the dialog
 * still closes.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GSensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public GSensorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("gsensor");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
