/*
 * Turns the sound-indicator radio choice into a setSoundIndicator request, picking the id at
 * checkedId from the "sound_indicator" list and handing list and index to a
 * SoundIndicatorCallback.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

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
            // The list and index, not the id alone, go to the callback, which reads the id again
            // on success.
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(ids.get(checkedId), new SoundIndicatorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
