/*
 * Sends the resolution id at the confirmed position through setVideoRes with
 * VideoResolutionSaveCallback. The key "video_resolution" must match showVideoResolutionDialog and
 * onRefresh so that ids and texts line up by position.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResolutionListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public VideoResolutionListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes(ids.get(checkedId), new VideoResolutionSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
