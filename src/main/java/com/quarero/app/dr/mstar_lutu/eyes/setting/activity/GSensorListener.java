/*
 * Confirms the G-sensor radio dialog. It sends the id at the checked index of the "gsensor" list
 * to the device and, once the device accepts it, copies that id into DeviceKit's cached camera
 * menu so the activity's refresh shows it.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class GSensorListener extends SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    GSensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        // checkedId indexes this id list, so the list must be in the same order as the texts the
        // dialog showed.
        final List<String> ids = activity.getIds("gsensor");
        // A null id list skips the device call, and the dialog is still dismissed below.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy
                    .setGSensor(
                            ids.get(checkedId),
                            activity.new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.settings.cameraMenu.gsensor =
                                            ids.get(checkedId);
                                }
                            });
        }
        dialog.dismiss();
    }
}
