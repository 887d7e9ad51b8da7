/*
 * Confirms the video-resolution radio dialog. It fetches the device ids, sends the one at the
 * picked index through SettingProxy, and leaves VideoResolutionCallback to store it on success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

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
        // These ids are matched to the displayed labels by position.
        final List<String> videoResolutions = activity.getIds("video_resolution");
        if (videoResolutions != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes(videoResolutions.get(checkedId),
                    new VideoResolutionCallback(this, videoResolutions, checkedId));
        }
        // The dialog closes even if no id list was found.
        dialog.dismiss();
    }
}
