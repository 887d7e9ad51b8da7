/*
 * On a successful setMoviePark call, copies the id at checkedId into DeviceKit.settings.moviePark,
 * so the onRefresh that follows in the inherited runnable shows the new movie-park text.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import com.quarero.app.dr.hisilicon.device.DeviceKit;

import java.util.List;

public class MovieParkCallback extends SettingsActivity.ResultCallback {
    public final MoviePark listener;
    public final List ids;
    public final int checkedId;

    public MovieParkCallback(MoviePark listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.settings.moviePark = (String) ids.get(checkedId);
    }
}
