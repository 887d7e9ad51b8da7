/*
 * Handles OK in the flicker radio dialog. The chosen position indexes the flicker_frequency id
 * list, and that value is sent with setFlickerFrequency. FlickerCallback gets the list and
 * position to cache the value on success.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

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
        List<String> ids = activity.getIds("flicker_frequency");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setFlickerFrequency(ids.get(checkedId), new FlickerCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
