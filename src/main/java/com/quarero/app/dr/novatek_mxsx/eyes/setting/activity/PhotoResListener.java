/*
 * Handles the photo-resolution radio dialog: on confirm the picked position is turned into a
 * device id and sent through the proxy, with a PhotoResCallback recording success.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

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
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int which) {
        // The dialog's position indexes this id list, so its order must match the texts the dialog
        // listed.
        List<String> ids = activity.getIds("photo_resolution");
        if (ids != null) {
            // Paired with afterCallAPI in the callback's tasks.
            activity.preCallAPI();
            SettingsActivity.getProxy(activity).setPhotoRes(ids.get(which),
                new PhotoResCallback(this, ids, which));
        }
        // Runs even when no ids were found.
        dialog.dismiss();
    }
}
