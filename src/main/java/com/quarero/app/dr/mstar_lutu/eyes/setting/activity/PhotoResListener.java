/*
 * Changes the photo resolution. The dialog's checked index picks an id from "photo_resolution",
 * SettingProxy sends it to the device, and on success the id becomes the cached imageRes that the
 * photo row displays.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class PhotoResListener extends SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    PhotoResListener(final SettingsActivity activity) {
        // The enclosing instance for the inner RadioGroupListener comes from the activity here.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("photo_resolution");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setPhotoRes(ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // ids and checkedId are final, so this hook can read the same entry
                            // later, after the device replies.
                            DeviceKit.settings.cameraMenu.imageRes =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
