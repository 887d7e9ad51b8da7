/*
 * Sends the video resolution id at the chosen radio index through setVideoRes with a
 * VideoResolutionCallback for the success update; with no "video_resolution" id list the dialog
 * just closes.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResolutionListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VideoResolutionListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes(ids.get(checkedId), new VideoResolutionCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
