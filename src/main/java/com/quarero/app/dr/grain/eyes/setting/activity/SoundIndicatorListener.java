/*
 * Handles OK in the sound-indicator radio dialog. The chosen position indexes the audio_onoff id
 * list, and that value is sent with setSoundIndicator. SoundIndicatorCallback caches the value
 * once the device accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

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
        List<String> ids = activity.getIds("audio_onoff");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(value, new SoundIndicatorCallback(this, value));
        }
        dialog.dismiss();
    }
}
