/*
 * Converts the confirmed movie-park dialog position into an id from the "movie_park" list and
 * sends it through SettingProxy with MovieParkSaveCallback; the dialog is dismissed whether or not
 * the id list exists.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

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
        List<String> ids = activity.getIds("movie_park");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setMoviePark(ids.get(checkedId), new MovieParkSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
