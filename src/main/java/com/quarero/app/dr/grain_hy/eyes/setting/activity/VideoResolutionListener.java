/*
 * Confirms the video resolution dialog. The picked position selects a "video_resolution" id, which
 * is sent with a callback holding the list and the index.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            // An index outside ids throws in ids.get before any request is sent.
            SettingsActivity.getSettingProxy(activity).setVideoRes(ids.get(which), new VideoResolutionSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
