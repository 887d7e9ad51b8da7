/*
 * Confirms the G-sensor radio dialog: the checked index selects an id from the gsensor list, which
 * is sent through the setting proxy with a GSensorCallback holding the same list and index. A null
 * list only closes the dialog.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("gsensor");
        if (ids != null) {
            activity.preCallAPI();
            activity.getSettingProxy(activity).setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
