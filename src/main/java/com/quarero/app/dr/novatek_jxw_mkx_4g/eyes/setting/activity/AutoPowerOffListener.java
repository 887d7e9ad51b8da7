/*
 * Drives the auto power-off radio dialog. Confirm sends the id at the checked position through the
 * activity's SettingProxy and then closes the dialog; cancel only closes it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AutoPowerOffListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public AutoPowerOffListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog,final int checkedId) {
        // These ids are read by the same position as the texts the dialog listed. A null list
        // skips the request, but the dialog is still dismissed.
        List ids = activity.getIds("auto_poweroff");
        if (ids != null) {
            // preCallAPI opens the pending state that the callback's afterCallAPI closes on either
            // outcome.
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setAutoPowerOff((String) ids.get(checkedId),
                    new AutoPowerOffCallback(this, ids,checkedId));
        }
        dialog.dismiss();
    }
}
