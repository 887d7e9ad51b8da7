/*
 * Sends the speaker volume picked in the radio dialog. The checked position selects an id from
 * speaker_volume, setSpeakerVolume carries it, and SpeakerVolumeApplyCallback keeps it once
 * accepted.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SpeakerVolumeListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public SpeakerVolumeListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("speaker_volume");
        // Without an id list no request is made and preCallAPI is not called, but the dialog still
        // closes.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getProxyOf(activity).setSpeakerVolume(ids.get(checkedId), new SpeakerVolumeApplyCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
