/*
 * Success handler for a movie_park change. It keeps the id list and checked position and, once the
 * device confirms, writes ids.get(checkedId) into DeviceKit.moviePark for the refresh that
 * follows.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

import java.util.List;

public class MovieParkCallback extends SettingsActivity.ResultCallback {

    public final MovieParkListener listener;
    public final List ids;
    public final int checkedId;

    public MovieParkCallback(MovieParkListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.moviePark = (String) ids.get(checkedId);
    }
}
