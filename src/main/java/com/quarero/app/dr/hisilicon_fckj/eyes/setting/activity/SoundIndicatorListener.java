/*
 * Sends the sound-indicator id at the confirmed dialog position through SettingProxy with
 * SoundIndicatorSaveCallback. A null "sound_indicator" id list means no request and no preCallAPI,
 * though the dialog is still dismissed.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public SoundIndicatorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("sound_indicator");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(ids.get(checkedId), new SoundIndicatorSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
