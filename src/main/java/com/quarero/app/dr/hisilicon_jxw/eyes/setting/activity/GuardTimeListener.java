/*
 * Sends the guard_time option chosen in its radio dialog to the device. The selected position
 * indexes getIds("guard_time"), and the dialog is dismissed whether or not a request was sent.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GuardTimeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public GuardTimeListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so its constructor needs this activity as the
        // enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("guard_time");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setGuardTime(ids.get(checkedId), new GuardTimeResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
