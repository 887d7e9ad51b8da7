/*
 * Confirms the video_resolution radio dialog. The checked position indexes the "video_resolution"
 * id list, busy state starts, and setVideoRes gets that id with a callback holding the same list
 * and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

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
        List ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes((String)ids.get(checkedId), new VideoResolutionCallback(this, ids, checkedId));
        }

        // Dismissal is unconditional, so a missing id list closes the dialog with no device call.
        dialog.dismiss();
    }
}
