/*
 * Confirms the sound_indicator choice. It checks that getIds returned a list, enters the busy
 * state through preCallAPI, and sends ids.get(checkedId) via setSoundIndicator with a callback
 * that keeps the list and index.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public SoundIndicatorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("sound_indicator");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(ids.get(checkedId), new SoundIndicatorResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
