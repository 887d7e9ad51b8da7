/*
 * Handles OK in the photo-resolution radio dialog. The chosen position indexes the
 * picture_resolution id list, and that value is sent with setPhotoRes. PhotoResolutionCallback
 * caches the value after the device accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PhotoResolutionListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public PhotoResolutionListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("picture_resolution");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setPhotoRes(ids.get(checkedId), new PhotoResolutionCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
