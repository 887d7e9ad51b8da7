/*
 * Sends the speech setting id at the confirmed position through SettingProxy with
 * SpeechSaveCallback. The position must index the "speech" id list in the same order as the texts
 * showSpeechDialog offered.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SpeechListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public SpeechListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("speech");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setSpeech(ids.get(checkedId), new SpeechSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
