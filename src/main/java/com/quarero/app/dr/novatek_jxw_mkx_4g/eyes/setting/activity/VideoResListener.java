/*
 * Drives the video resolution radio dialog. Confirm sends the id at the checked position to the
 * device and closes the dialog; cancel only closes it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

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
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog,final int checkedId) {
        // The checked position indexes ids kept in the same order as the texts listed. A null list
        // skips the device call.
        List ids = activity.getIds("movie_size");
        if (ids != null) {
            // Opens the pending state that VideoResCallback closes.
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setVideoRes((String) ids.get(checkedId),
                    new VideoResCallback(this,ids, checkedId));
        }
        dialog.dismiss();
    }
}
