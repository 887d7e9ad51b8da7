/*
 * Sends the sound-volume id chosen in the radio dialog to the device with a SoundVolumeCallback,
 * then closes the dialog; the preCallAPI here pairs with the afterCallAPI that the callback's
 * runnables call.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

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
            SettingsActivity.getSettingProxy(activity).setSoundVolume(ids.get(checkedId), new SoundVolumeCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
