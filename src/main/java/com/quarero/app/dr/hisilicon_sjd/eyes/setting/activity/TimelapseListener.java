/*
 * On confirm of the timelapse radio dialog, turns the picked index into an id from
 * getIds("timelapse"), sends it through setTimeLapse with a TimelapseCallback, and closes the
 * dialog in every case.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class TimelapseListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public TimelapseListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("timelapse");
        // With no id list, nothing is sent and preCallAPI is not run.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setTimeLapse(ids.get(checkedId), new TimelapseCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
