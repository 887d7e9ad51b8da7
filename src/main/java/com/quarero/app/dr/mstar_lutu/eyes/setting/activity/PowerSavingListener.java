/*
 * Applies the power-saving choice from the activity's radio dialog. The id at the checked index of
 * "power_saving" is sent through the proxy, and the cached camera menu takes the id only after the
 * device confirms it.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class PowerSavingListener extends
        SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    PowerSavingListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("power_saving");
        // A null list means no request is made; preCallAPI runs only when a call follows.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setPowerSaving(ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Set before the callback's refresh, so the power-saving row shows the
                            // new option right away.
                            DeviceKit.settings.cameraMenu.powerSaving =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
