/*
 * Confirms the sound-indicator radio dialog. It resolves the chosen row to a device id through
 * getIds, sends it via SettingProxy, and gives SoundIndicatorCallback the same string to store on
 * success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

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
        final List<String> sound_indicators = activity.getIds("sound_indicator");
        if (sound_indicators != null) {
            activity.preCallAPI();
            // checkedId indexes the dialog's label list, so this id list must share its order.
            final String targetValue = sound_indicators.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(
                    targetValue,
                    new SoundIndicatorCallback(this, targetValue)
            );
        }
        // The dialog always closes, even when no ids are configured.
        dialog.dismiss();
    }
}
