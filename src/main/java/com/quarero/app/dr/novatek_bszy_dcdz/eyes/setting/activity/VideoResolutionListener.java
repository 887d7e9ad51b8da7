/*
 * Turns the confirmed choice in the video resolution radio dialog into a device request. The
 * position picks an id from the "video_resolution" list, sent with a callback that shows a toast
 * and gives specific failure text.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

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
    public void onCancel(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("video_resolution");
        // Without an id list nothing is sent; the dialog is dismissed either way.
        if (ids != null) {
            this.activity.preCallAPI();
            SettingsActivity.getSettingProxy(this.activity).setVideoRes(ids.get(checkedId), new VideoResolutionCallback(this, true, true, ids, checkedId));
        }
        dialogInterface.dismiss();
    }
}
