/*
 * Confirms the video-resolution radio dialog: the checked index is mapped through the
 * video_resolution id list and sent through the setting proxy with a VideoResCallback holding that
 * list and index. A null list only dismisses.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VideoResListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            activity.getSettingProxy(activity).setVideoRes(ids.get(checkedId), new VideoResCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
