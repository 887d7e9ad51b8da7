/*
 * Confirms the WDR dialog. The row index selects an id from the "wdr" list, which is sent through
 * the proxy; the dialog closes either way.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WdrListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public WdrListener(final SettingsActivity activity) {
        // The inner-class superclass needs the activity as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("wdr");

        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(which);
            SettingsActivity.getSettingProxy(activity).setWDR(value, new WdrSettingCallback(this, value));
        }

        dialog.dismiss();
    }
}
