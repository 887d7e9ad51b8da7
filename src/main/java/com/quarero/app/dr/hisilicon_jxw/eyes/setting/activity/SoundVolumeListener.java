/*
 * Applies the sound_volume radio choice by reusing the dialog's selected index on
 * getIds("sound_volume") and calling setSoundVolume. The dialog is dismissed in every case,
 * including when getIds returns null.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundVolumeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public SoundVolumeListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("sound_volume");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setSoundVolume(ids.get(checkedId), new SoundVolumeResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
