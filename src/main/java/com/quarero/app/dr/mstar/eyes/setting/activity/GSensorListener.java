/*
 * Confirms the gsensor radio dialog by mapping the chosen position to an id from getIds("gsensor")
 * and sending it through mSettingProxy.setGSensor with a GSensorCallback.
 */
package com.quarero.app.dr.mstar.eyes.setting.activity;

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
            // checkedId indexes the id list directly, so the ids must be in the same order as the
            // texts shown in the dialog.
            activity.mSettingProxy.setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
