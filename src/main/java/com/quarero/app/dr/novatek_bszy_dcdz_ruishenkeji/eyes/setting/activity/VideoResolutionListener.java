/*
 * Turns a confirmed video-resolution choice into a setVideoRes request with the value at the
 * checked index of the "video_resolution" id list.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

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
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            // Both flags are true: success shows a toast, and a failure shows the message for the
            // device's error code instead of the generic toast.
            SettingsActivity.proxyOf(activity).setVideoRes((String) ids.get(checkedId), new VideoResolutionCallback(
                    this, true, true, ids, checkedId));
        }
        dialog.dismiss();
    }
}
