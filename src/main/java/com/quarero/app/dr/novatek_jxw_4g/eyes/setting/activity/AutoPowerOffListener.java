/*
 * Reacts to the auto power-off radio dialog. Confirming maps the checked position to an id from
 * the auto_poweroff list and sends it through the activity's proxy. AutoPowerOffApplyCallback then
 * stores the id on success.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AutoPowerOffListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public AutoPowerOffListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("auto_poweroff");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getProxyOf(activity).setAutoPowerOff(ids.get(checkedId), new AutoPowerOffApplyCallback(this, ids, checkedId));
        }
        // The dialog closes whether or not an id list was found.
        dialog.dismiss();
    }
}
