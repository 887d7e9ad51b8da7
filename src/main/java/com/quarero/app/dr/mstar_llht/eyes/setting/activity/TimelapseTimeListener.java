/*
 * Confirms a TimelapseTime radio choice by sending the matching id to the device;
 * TimelapseTimeCallback writes that id to the cached camera menu only if the call succeeds.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class TimelapseTimeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public TimelapseTimeListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("TimelapseTime");
        // If the activity has no id list for this key, no request is made.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setTimelapseTime(
                    ids.get(checkedId),
                    new TimelapseTimeCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
