/*
 * Handles confirmation of the sound-indicator radio dialog. The chosen position is looked up in
 * the activity's "sound_indicator" ids, preCallAPI runs, and the id is sent with
 * setSoundIndicator. A null ids list skips the request, but the dialog is still dismissed.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class DetectBatteryListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public DetectBatteryListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List ids = activity.getIds("sound_indicator");
        if (ids != null) {
            activity.preCallAPI();
            final String id = (String) ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(id, new DetectBatteryCallback(this, id));
        }
        dialog.dismiss();
    }
}
