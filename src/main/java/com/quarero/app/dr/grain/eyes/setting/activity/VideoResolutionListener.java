/*
 * Handles OK in the video-resolution radio dialog. The chosen position indexes the
 * video_resolution id list, and that value is sent with setVideoRes. VideoResolutionCallback
 * caches the value after the device accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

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
        List<String> ids = activity.getIds("video_resolution");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes(ids.get(checkedId), new VideoResolutionCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
