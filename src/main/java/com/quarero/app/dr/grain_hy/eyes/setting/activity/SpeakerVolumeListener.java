/*
 * Confirms the speaker volume dialog. The picked position selects a "speaker_volume" id, which is
 * sent with a callback holding both the list and the index.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SpeakerVolumeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public SpeakerVolumeListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        final List<String> ids = activity.getIds("speaker_volume");

        if (ids != null) {
            activity.preCallAPI();
            // which indexes ids directly, so the dialog rows must be in id order.
            SettingsActivity.getSettingProxy(activity).setSpeakVolume(ids.get(which), new SpeakerVolumeSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
