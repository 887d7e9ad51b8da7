/*
 * Sends the lapse-interval id chosen in the radio dialog through SettingProxy; the key
 * "LapseInterval" is capitalized here and in SettingsActivity, and all lookups must keep that
 * spelling to reach the same list.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LapseIntervalListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public LapseIntervalListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("LapseInterval");
        // A null list skips the request.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLapseInterval(ids.get(checkedId),
                    new LapseIntervalCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
