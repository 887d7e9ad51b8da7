/*
 * Handles confirmation of the flicker radio dialog: the selected id is looked up, sent through
 * setFlickerFrequency, and cached by FlickerCallback on success.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class FlickerListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public FlickerListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("Flicker");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setFlickerFrequency(
                    ids.get(checkedId),
                    new FlickerCallback(this, ids, checkedId));
        }

        // Runs whether or not ids was found; a null list sends nothing and the dialog just closes.
        dialog.dismiss();
    }
}
