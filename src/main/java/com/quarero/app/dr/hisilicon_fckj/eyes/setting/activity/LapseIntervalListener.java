/*
 * Sends the lapse-interval id chosen in the radio dialog through SettingProxy with
 * LapseIntervalSaveCallback. The key "LapseInterval" is capitalised and must match
 * showLapseIntervalDialog and onRefresh exactly, or ids and texts come from different entries.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LapseIntervalListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public LapseIntervalListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("LapseInterval");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLapseInterval(ids.get(checkedId), new LapseIntervalSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
