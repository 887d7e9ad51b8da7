/*
 * Confirms the sound_prompt radio dialog. The checked position selects an id from the
 * "sound_prompt" list, and setSoundPrompt receives that id with a callback that records it once
 * the device confirms.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundPromptListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public SoundPromptListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so the activity is its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("sound_prompt");
        if (ids != null) {
            activity.preCallAPI();
            String value = (String)ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setSoundPrompt(value, new SoundPromptCallback(this, value));
        }

        dialog.dismiss();
    }
}
