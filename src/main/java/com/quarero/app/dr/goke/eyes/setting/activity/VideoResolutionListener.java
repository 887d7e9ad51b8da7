/*
 * Confirms the video-resolution radio dialog. It indexes the "video_resolution" ids by the chosen
 * position, calls preCallAPI, and sends that id with setVideoRes, handing the list and index to
 * the callback. A null ids list skips the request, but the dialog is still dismissed.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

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
        List ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes((String) ids.get(checkedId), new VideoResolutionCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
