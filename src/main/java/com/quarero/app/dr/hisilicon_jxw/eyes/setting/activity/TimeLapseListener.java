/*
 * Sends the time-lapse mode picked in the dialog. A successful result changes
 * DeviceKit.settings.timeLapse, which the activity also uses to decide whether the lapse interval
 * row is visible.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class TimeLapseListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public TimeLapseListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("timeLapse");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setTimeLapse(ids.get(checkedId), new TimeLapseResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
