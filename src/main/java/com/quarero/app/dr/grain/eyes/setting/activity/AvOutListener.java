/*
 * Handles OK in the AV-out radio dialog. The chosen position indexes the activity's "tv" id list,
 * and that value is sent with setAvOut. AvOutCallback caches the value on success.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AvOutListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public AvOutListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("tv");
        // A null id list skips the request; the dialog is dismissed either way.
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAvOut(value, new AvOutCallback(this, value));
        }
        dialog.dismiss();
    }
}
