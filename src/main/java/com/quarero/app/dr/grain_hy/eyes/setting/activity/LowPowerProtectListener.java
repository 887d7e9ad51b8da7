/*
 * Confirms the low_power_protect dialog. The row index picks the id, and the dialog is dismissed
 * whether or not the request was made.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LowPowerProtectListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public LowPowerProtectListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("low_power_protect");

        if (ids != null) {
            activity.preCallAPI();
            // preCallAPI runs before the request and pairs with afterCallAPI in the callback's
            // runnables.
            SettingsActivity.getSettingProxy(activity).setLowPowerProtect(ids.get(which), new LowPowerProtectSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
