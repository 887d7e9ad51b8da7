/*
 * Confirms the photo-resolution radio dialog: the checked index is looked up in the
 * photo_resolution id list and sent through the setting proxy with a PhotoResCallback holding that
 * list and index. A null list just closes the dialog.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PhotoResListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public PhotoResListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("photo_resolution");
        if (ids != null) {
            activity.preCallAPI();
            activity.getSettingProxy(activity).setPhotoRes(ids.get(checkedId), new PhotoResCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
