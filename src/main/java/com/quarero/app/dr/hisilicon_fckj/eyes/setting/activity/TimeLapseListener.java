/*
 * Sends the time-lapse id at the confirmed dialog position through SettingProxy with
 * TimeLapseSaveCallback; the dialog is dismissed whether or not the "timeLapse" id list exists.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class TimeLapseListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public TimeLapseListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("timeLapse");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setTimeLapse(ids.get(checkedId), new TimeLapseSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
