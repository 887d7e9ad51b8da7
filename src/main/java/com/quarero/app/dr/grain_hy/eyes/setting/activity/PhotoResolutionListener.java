/*
 * Confirms the photo-resolution dialog using the "picture_resolution" key, and sends the id at the
 * picked row through the proxy.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("picture_resolution");

        if (ids != null) {
            activity.preCallAPI();
            // which is used as an index into ids, so the dialog labels must follow the same order.
            SettingsActivity.getSettingProxy(activity).setPhotoRes(ids.get(which), new PhotoResolutionSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
