/*
 * Handles confirmation of the timelapse radio dialog. It looks up the option ids, sends the
 * checked one to the device through the activity's SettingProxy, and closes the dialog.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class TimelapseListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public TimelapseListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("Timelapse");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setTimelapse(
                    ids.get(checkedId),
                    new TimelapseCallback(this, ids, checkedId));
        }

        // The dialog is dismissed even when no ids were found, in which case nothing is sent.
        dialog.dismiss();
    }
}
