/*
 * Handles OK in the exposure radio dialog. The chosen position indexes the "exposure" id list, and
 * that value is sent through setExposure. The list and position are handed to ExposureCallback for
 * caching on success.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("exposure");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setExposure(ids.get(checkedId), new ExposureCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
