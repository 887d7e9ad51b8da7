/*
 * Confirms the emr_gsensor_sensitivity dialog. The picked position selects an id from that key's
 * list, and the id is sent with a callback holding both the list and the position.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class EmrGsensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public EmrGsensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("emr_gsensor_sensitivity");

        if (ids != null) {
            activity.preCallAPI();
            // which indexes ids directly, so the dialog rows must follow the same order as the
            // ids.
            SettingsActivity.getSettingProxy(activity).setEmrGSensor(ids.get(which), new EmrGsensorSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
