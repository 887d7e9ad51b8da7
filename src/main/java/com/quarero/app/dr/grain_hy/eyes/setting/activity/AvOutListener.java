/*
 * Sends the AV-out choice under the "tv" key. The dialog row index picks the id, and the new value
 * is stored only once the device accepts it.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AvOutListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public AvOutListener(final SettingsActivity activity) {
        // The inner-class superclass needs the activity as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("tv");

        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(which);
            SettingsActivity.getSettingProxy(activity).setAvOut(value, new AvOutSettingCallback(this, value));
        }

        dialog.dismiss();
    }
}
