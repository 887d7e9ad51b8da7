/*
 * Confirms the codec radio dialog. It maps the chosen index to an id under the "video_codec" key
 * and sends it with a VideoCodecCallback.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class VideoCodecListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    VideoCodecListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("video_codec");
        // A null id list skips preCallAPI and the request; the dialog still closes.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity)
                    .setVideoCodec(ids.get(checkedId), new VideoCodecCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
