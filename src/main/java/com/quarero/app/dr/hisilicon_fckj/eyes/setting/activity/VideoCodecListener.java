/*
 * Sends the video-codec id chosen in the radio dialog through SettingProxy with
 * VideoCodecSaveCallback; preCallAPI runs only when a request goes out and is matched by
 * afterCallAPI in SettingCallback.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoCodecListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public VideoCodecListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("video_codec");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoCodec(ids.get(checkedId), new VideoCodecSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
