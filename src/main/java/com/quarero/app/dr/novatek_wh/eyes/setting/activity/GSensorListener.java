/*
 * Confirms the gsensor radio dialog. The checked position indexes the "gsensor" id list, and that
 * id is sent through the proxy with a callback holding the same list and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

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
        List ids = activity.getIds("gsensor");

        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGSensor((String) ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }

        // Dismissal is unconditional, so a missing id list closes the dialog with no device call.
        dialog.dismiss();
    }
}
