/*
 * Confirms the photo-resolution radio dialog. The checked position indexes the "photo_resolution"
 * id list, which must follow the order of the listed texts. After preCallAPI the id goes to
 * SettingProxy.setPhotoRes with a PhotoResolutionCallback; a null list sends nothing, and the
 * dialog is dismissed in both cases.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PhotoResolutionListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public PhotoResolutionListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("photo_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setPhotoRes(ids.get(checkedId), new PhotoResolutionCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
