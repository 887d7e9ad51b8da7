/*
 * Sends the chosen video resolution to the device. The checked dialog index selects an id from
 * "video_resolution", and a successful reply writes that id into the cached camera menu's videoRes
 * for display.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class VideoResListener extends SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    VideoResListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity
                .getIds("video_resolution");
        // A null list skips the request, so no busy state starts.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setVideoRes(ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // The cache changes only on success; on failure the refresh shows the
                            // old resolution.
                            DeviceKit.settings.cameraMenu.videoRes =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
