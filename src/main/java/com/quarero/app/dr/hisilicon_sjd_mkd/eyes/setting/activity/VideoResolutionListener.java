/*
 * Confirms the resolution radio dialog. It takes the id at the chosen position from
 * getIds("video_resolution") and sends it with a VideoResolutionCallback.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class VideoResolutionListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    VideoResolutionListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            // Index checkedId must be valid for ids; the texts shown come from the same key and
            // are matched by position.
            SettingsActivity.getSettingProxy(activity)
                    .setVideoRes(ids.get(checkedId), new VideoResolutionCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
