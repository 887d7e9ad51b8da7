/*
 * Confirms the photo-resolution radio dialog. It picks the device id at the chosen index, shows
 * the busy state with preCallAPI, and sends the id so PhotoResolutionCallback can record it when
 * the device succeeds.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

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
        // The same index picks the label in the dialog and the id here, so both lists need
        // matching order.
        final List<String> photoResolutions = activity.getIds("photo_resolution");
        if (photoResolutions != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setPhotoRes(photoResolutions.get(checkedId),
                    new PhotoResolutionCallback(this, photoResolutions, checkedId));
        }
        // The dialog closes regardless of whether ids were available.
        dialog.dismiss();
    }
}
