/*
 * Maps the confirmed G-sensor dialog position to an id from the "gsensor" list and sends it
 * through SettingProxy with GSensorSaveCallback. A null id list sends nothing and skips
 * preCallAPI, but the dialog is still dismissed.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GSensorListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public GSensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("gsensor");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGSensor(ids.get(checkedId), new GSensorSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
