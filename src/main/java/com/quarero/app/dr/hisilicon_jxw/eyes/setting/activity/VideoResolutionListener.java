/*
 * Turns the confirmed video_resolution choice into a setVideoRes call. checkedId is declared final
 * here but is used like in the other listeners, as an index into getIds("video_resolution").
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes(ids.get(checkedId), new VideoResolutionResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
