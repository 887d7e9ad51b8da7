/*
 * Confirms a lapse interval choice. The chosen index picks an id from getIds("LapseInterval"), and
 * setLapseInterval is called with a result callback. The key is capitalised, matching the key used
 * to build the dialog and the label.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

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
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLapseInterval(ids.get(checkedId), new LapseIntervalResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
