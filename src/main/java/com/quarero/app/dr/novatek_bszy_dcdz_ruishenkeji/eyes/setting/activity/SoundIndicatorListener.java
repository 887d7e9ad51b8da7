/*
 * Turns a confirmed sound-indicator dialog choice into a setSoundIndicator request. The checked
 * index picks a value from the "sound_indicator" id list, and the same string goes to
 * SoundIndicatorCallback to save on success.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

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
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("sound_indicator");
        if (ids != null) {
            activity.preCallAPI();
            // The value is resolved once, so the request and the stored value are the same string.
            String value = (String)ids.get(checkedId);
            SettingsActivity.proxyOf(activity).setSoundIndicator(value, new SoundIndicatorCallback(this, value));
        }
        dialog.dismiss();
    }
}
