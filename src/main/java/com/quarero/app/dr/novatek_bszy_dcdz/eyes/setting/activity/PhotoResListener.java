/*
 * Turns the confirmed choice in the photo resolution radio dialog into a device request. The
 * position picks an id from the "photo_resolution" list, sent through setPhotoRes with a
 * PhotoResCallback holding that list and index.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PhotoResListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public PhotoResListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("photo_resolution");
        // Nothing is sent without an id list, and the dialog closes in either case.
        if (null != ids) {
            this.activity.preCallAPI();
            SettingsActivity.getSettingProxy(this.activity).setPhotoRes(ids.get(checkedId), new PhotoResCallback(this, ids, checkedId));
        }
        dialogInterface.dismiss();
    }
}
