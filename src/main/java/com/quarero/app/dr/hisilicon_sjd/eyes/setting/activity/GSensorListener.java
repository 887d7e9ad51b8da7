/*
 * On confirm of the gsensor radio dialog, turns the picked index into an id from
 * getIds("gsensor"), sends it through setGSensor with a GSensorCallback, and closes the dialog in
 * every case.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity;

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
        // With no id list, nothing is sent and preCallAPI is not run.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
