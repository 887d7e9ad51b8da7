/*
 * Confirms the park_gsensor_sensitivity dialog: the picked row selects an id, which is sent with a
 * callback keeping the list and the position.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkGsensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public ParkGsensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("park_gsensor_sensitivity");

        if (ids != null) {
            activity.preCallAPI();
            // An index beyond ids throws here, before the proxy is called.
            SettingsActivity.getSettingProxy(activity).setParkGSensor(ids.get(which), new ParkGsensorSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
