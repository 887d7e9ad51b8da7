/*
 * Drives the loop-recording length dialog. Confirm sends the id at the checked position through
 * setLoopingVideo and closes the dialog; cancel only closes it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoTimeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VideoTimeListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog,final int checkedId) {
        // Ids match the dialog's texts by position, so the checked index picks the matching id.
        // With a null list no request is sent.
        List ids = activity.getIds("video_time");
        if (ids != null) {
            // Must come before the request; afterCallAPI in the callback ends this pending state
            // on either outcome.
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo((String) ids.get(checkedId),
                    new VideoTimeCallback(this,ids, checkedId));
        }
        dialog.dismiss();
    }
}
