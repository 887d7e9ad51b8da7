/*
 * Handles the confirm button of the looping-video choice dialog. The chosen position is mapped to
 * a device id from "looping_video", sent through SettingProxy, and written to DeviceKit's camera
 * menu only when the device reports success.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class LoopingVideoListener extends
        SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    LoopingVideoListener(final SettingsActivity activity) {
        // A qualified superclass call is needed because the parent listener is an inner class; the
        // passed activity is its outer instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity
                .getIds("looping_video");
        // With no id list nothing is sent, but the dialog still closes.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy
                    .setLoopingVideo(
                            ids.get(checkedId),
                            activity.new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.settings.cameraMenu.loopingVideo =
                                            ids
                                                    .get(checkedId);
                                }
                            });
        }
        dialog.dismiss();
    }
}
