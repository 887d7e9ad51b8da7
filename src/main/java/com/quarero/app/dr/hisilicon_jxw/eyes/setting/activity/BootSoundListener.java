/*
 * Turns a confirmed boot-sound radio choice into a device call. The chosen index selects an id
 * from getIds("bootSound") and preCallAPI runs first. The dialog is dismissed even when no id list
 * exists.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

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
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setBootSound(ids.get(checkedId), new BootSoundResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
