/*
 * Turns the video-codec radio choice into a setVideoCodec request: the index picks an id from the
 * "video_codec" list, and a VideoCodecCallback keeps list and index for updating the cached
 * setting.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoCodecListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VideoCodecListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("video_codec");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoCodec(ids.get(checkedId), new VideoCodecCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
