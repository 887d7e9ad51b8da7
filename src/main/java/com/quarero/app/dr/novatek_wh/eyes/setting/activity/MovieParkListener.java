/*
 * Confirms the movie_park radio dialog. The checked position indexes the "movie_park" id list, and
 * that id goes to setMoviePark with a callback holding the same list and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class MovieParkListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public MovieParkListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("movie_park");

        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setMoviePark((String) ids.get(checkedId), new MovieParkCallback(this, ids, checkedId));
        }

        // Unconditional, so a null id list just closes the dialog.
        dialog.dismiss();
    }
}
