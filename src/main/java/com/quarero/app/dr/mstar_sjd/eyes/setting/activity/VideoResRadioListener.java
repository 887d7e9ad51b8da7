/*
 * Sends a confirmed video-resolution choice to the device through setVideoRes, opening with
 * preCallAPI; the matching afterCallAPI comes from VideoResSetCallback, which SettingCallback runs
 * on the UI thread.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class VideoResRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    VideoResRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("video_resolution");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setVideoRes(ids.get(checkedId), new VideoResSetCallback(this, ids, checkedId));
        }
        // The dialog is dismissed right away; the reply arrives later through the callback.
        dialog.dismiss();
    }
}
