/*
 * Applies a confirmed photo-resolution choice: ids come from getIds("photo_resolution"), the one
 * at checkedId is sent with setPhotoRes, and the dialog is dismissed in every case.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class PhotoResRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    PhotoResRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("photo_resolution");
        // A null id list ends the flow here without preCallAPI, so no call is left open.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setPhotoRes(ids.get(checkedId), new PhotoResSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
