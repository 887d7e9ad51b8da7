/*
 * Confirms the sound-indicator radio dialog. It reads the ids under "sound_indicator", calls
 * preCallAPI, and sends the id at the chosen position with a SoundIndicatorCallback.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class SoundIndicatorListener  extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    SoundIndicatorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("sound_indicator");
        // When no ids exist, nothing is sent and only the dismissal runs.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity)
                    .setSoundIndicator(ids.get(checkedId), new SoundIndicatorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
