/*
 * Sends the motion-detect option picked in the activity's radio dialog to the device. The selected
 * index is turned into an id from "motion_detect", and a successful reply stores it as the cached
 * mtd value that the activity's refresh reads.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class MotionDetectListener extends
        SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    MotionDetectListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("motion_detect");
        if (ids != null) {
            // Opens the busy state that SettingCallback closes with afterCallAPI on both success
            // and failure.
            activity.preCallAPI();
            activity.mSettingProxy.setMotionDetect(
                    ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Stored only on success, so after a failure the refresh shows the
                            // previous value again.
                            DeviceKit.settings.cameraMenu.mtd =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
