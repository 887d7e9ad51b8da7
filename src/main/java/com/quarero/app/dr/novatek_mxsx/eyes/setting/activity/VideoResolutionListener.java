/*
 * Handles the video-resolution radio dialog: on confirm the chosen position becomes a device id
 * that the proxy sends, with a VideoResolutionCallback recording it.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, int which) {
        // The picked position indexes this list, so its order must match the texts the dialog was
        // built from.
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            // Pairs with afterCallAPI in the callback's tasks.
            activity.preCallAPI();
            SettingsActivity.getProxy(activity).setVideoRes(ids.get(which),
                new VideoResolutionCallback(this, ids, which));
        }
        // Runs in both cases.
        dialog.dismiss();
    }
}
