/*
 * Confirms the sound-indicator dialog. It maps the chosen index to an id from "sound_indicator",
 * asks the device to apply it through SettingProxy, and on success saves the id in DeviceKit's
 * camera menu for the next refresh.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class SoundIndicatorListener extends
        SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    SoundIndicatorListener(final SettingsActivity activity) {
        // Because the parent listener is an inner class, the activity is passed as its outer
        // instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity
                .getIds("sound_indicator");
        if (ids != null) {
            activity.preCallAPI();
            // The default SettingCallback shows a success or failure toast after the reply.
            activity.mSettingProxy.setSoundIndicator(ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.cameraMenu.soundIndicator =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
