/*
 * Sends the boot-sound id at the confirmed dialog position through SettingProxy and hands the list
 * and position to BootSoundSaveCallback for use on success. preCallAPI runs only when a request is
 * actually sent, and the dialog is dismissed whether or not ids exist.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class BootSoundListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public BootSoundListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("bootSound");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setBootSound(ids.get(checkedId), new BootSoundSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
