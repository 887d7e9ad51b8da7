/*
 * Applies the flicker frequency picked in the activity's radio dialog. The checked index selects
 * an id from the "flicker_frequency" id list, and the setting proxy sends that id. When the device
 * accepts it, the id is stored in the cached camera menu.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class FlickerListener extends SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    FlickerListener(final SettingsActivity activity) {
        // RadioGroupListener is an inner class of SettingsBaseActivity, so this qualified
        // superclass call makes the activity its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity
                .getIds("flicker_frequency");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setFlickerFrequency(
                    ids.get(checkedId), activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Runs before the callback's onRefresh, so the flicker row is redrawn
                            // from this new id.
                            DeviceKit.settings.cameraMenu.flicker =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
