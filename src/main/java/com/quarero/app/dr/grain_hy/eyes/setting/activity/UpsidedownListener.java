/*
 * Confirms the upsidedown dialog and sends the picked id through the proxy. The stored value also
 * controls whether onRefresh merges the dynamic config.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class UpsidedownListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public UpsidedownListener(final SettingsActivity activity) {
        // The inner-class superclass needs the activity as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("upsidedown");

        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(which);
            SettingsActivity.getSettingProxy(activity).setUpsidedown(value, new UpsidedownSettingCallback(this, value));
        }

        dialog.dismiss();
    }
}
