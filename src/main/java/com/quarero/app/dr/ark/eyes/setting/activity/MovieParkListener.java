/*
 * Confirms the parking-mode radio dialog. It looks up the device ids, sends the one at the chosen
 * index, and relies on MovieParkCallback to store it on success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class MovieParkListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public MovieParkListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        // The ids share their order with the labels the dialog displayed.
        final List<String> moviePark = activity.getIds("movie_park");
        if (moviePark != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setMoviePark(moviePark.get(checkedId),
                    new MovieParkCallback(this, moviePark, checkedId));
        }
        // Dismissed on every path, including when no ids exist.
        dialog.dismiss();

    }
}
