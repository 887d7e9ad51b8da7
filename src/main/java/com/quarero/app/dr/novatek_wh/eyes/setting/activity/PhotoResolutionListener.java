/*
 * Confirms the photo_resolution radio dialog. The checked position indexes the "photo_resolution"
 * id list, busy state starts, and setPhotoRes gets that id with a callback holding the same list
 * and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PhotoResolutionListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    
    public PhotoResolutionListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so the activity is passed as its enclosing
        // instance.
        activity.super();
        this.activity = activity;
    }
    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List ids = activity.getIds("photo_resolution");

        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setPhotoRes((String) ids.get(checkedId), new PhotoResolutionCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
