/*
 * Confirms the exposure dialog by mapping the picked row to an "exposure" id and sending it
 * through the proxy. The dialog closes whether or not ids were found.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ExposureListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public ExposureListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("exposure");

        if (ids != null) {
            activity.preCallAPI();
            // An index outside ids throws in ids.get before any request is made.
            SettingsActivity.getSettingProxy(activity).setExposure(ids.get(which), new ExposureSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
