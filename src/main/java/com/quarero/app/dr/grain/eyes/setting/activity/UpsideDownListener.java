/*
 * Handles OK in the upside-down radio dialog. The chosen position indexes the upsidedown id list,
 * and that value is sent with setUpsidedown. UpsideDownCallback caches the value after the device
 * accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class UpsideDownListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public UpsideDownListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("upsidedown");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setUpsidedown(value, new UpsideDownCallback(this, value));
        }
        dialog.dismiss();
    }
}
