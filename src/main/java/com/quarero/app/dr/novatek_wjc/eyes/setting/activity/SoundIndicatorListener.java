/*
 * Confirms the sound-indicator radio dialog: the checked position picks an id from the
 * "sound_indicator" id list, which must share the order of the shown texts, and after preCallAPI
 * that id goes to SettingProxy.setSoundIndicator with a SoundIndicatorCallback. A null list sends
 * nothing, and the dialog closes either way.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("sound_indicator");
        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(value, new SoundIndicatorCallback(this, value));
        }
        dialog.dismiss();
    }
}
