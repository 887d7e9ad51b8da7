/*
 * Sends the video resolution id chosen in a radio dialog to the device and hands VideoResCallback
 * the list and index so it can cache that id on success.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VideoResListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("VideoRes");
        if (ids != null) {
            activity.preCallAPI();
            // With checkedId 2, the third id in the list is sent.
            activity.mSettingProxy.setVideoRes(ids.get(checkedId),
                    new VideoResCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
