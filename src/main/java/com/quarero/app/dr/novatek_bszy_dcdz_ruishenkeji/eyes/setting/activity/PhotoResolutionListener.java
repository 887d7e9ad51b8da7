/*
 * Turns a confirmed photo-resolution dialog choice into a setPhotoRes request. The checked index
 * picks a value from the "photo_resolution" id list; for example, index 1 of [a, b] sends b.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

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
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("photo_resolution");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.proxyOf(activity).setPhotoRes((String) ids.get(checkedId), new PhotoResolutionCallback(
                    this, ids, checkedId));
        }
        // Dismissal happens after the request is handed to the proxy, and also when nothing was
        // sent.
        dialog.dismiss();
    }
}
