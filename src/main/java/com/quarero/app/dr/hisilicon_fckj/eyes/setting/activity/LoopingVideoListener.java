/*
 * Sends the looping-video id at the confirmed position through SettingProxy with
 * LoopingVideoSaveCallback. The activity shows this setting in its recordLoop label, but the
 * config key here is "looping_video", the same one the dialog and onRefresh use.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LoopingVideoListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public LoopingVideoListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("looping_video");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo(ids.get(checkedId), new LoopingVideoSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
