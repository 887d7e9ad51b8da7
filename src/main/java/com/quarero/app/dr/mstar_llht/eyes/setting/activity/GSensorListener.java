/*
 * Sends the G-sensor choice from the settings radio dialog to the device: the chosen index picks
 * an id, the activity's proxy sends it, and GSensorCallback caches it on success.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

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
        List<String> ids = activity.getIds("GSensor");
        // With no id list, no request is sent and the dialog just closes.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setGSensor(ids.get(checkedId),
                    new GSensorCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
