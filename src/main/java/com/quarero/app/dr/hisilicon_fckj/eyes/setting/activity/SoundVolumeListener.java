/*
 * Maps the confirmed volume position to an id from the "sound_volume" list and sends it through
 * SettingProxy, leaving SoundVolumeSaveCallback to record it once the device accepts; the dialog
 * closes in every case shown.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundVolumeListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public SoundVolumeListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("sound_volume");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setSoundVolume(ids.get(checkedId), new SoundVolumeSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
