/*
 * Sends the boot-sound id at the chosen dialog index to the device and hands a BootSoundCallback
 * the same list and index for the success path.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class BootSoundListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public BootSoundListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("bootSound");
        // With no id list nothing is sent, but the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setBootSound(ids.get(checkedId), new BootSoundCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
