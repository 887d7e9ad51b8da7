package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public SoundIndicatorListener(SettingsActivity settingsactivity) {
        settingsactivity.super();
        activity = settingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialoginterface, int i) {
        // The dialog index selects from this list, so ids and texts for "sound_indicator" must
        // keep the same order.
        List list = activity.getIds("sound_indicator");
        if (list != null) {
            activity.preCallAPI();
            String s = (String)list.get(i);
            SettingsActivity.proxyOf(activity).setSoundIndicator(s, new SoundIndicatorCallback(this, s));
        }
        // Closes whether or not a request was sent.
        dialoginterface.dismiss();
    }
}
