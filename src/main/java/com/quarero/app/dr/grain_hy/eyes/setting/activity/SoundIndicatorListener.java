/*
 * Confirms the sound indicator dialog. The picked row selects an id from the "audio_onoff" list,
 * and that id is sent through the proxy.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public SoundIndicatorListener(final SettingsActivity activity) {
        // The qualified super call supplies the activity as the enclosing instance of the inner
        // RadioGroupListener.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("audio_onoff");

        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(which);
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(value, new SoundIndicatorSettingCallback(this, value));
        }

        dialog.dismiss();
    }
}
