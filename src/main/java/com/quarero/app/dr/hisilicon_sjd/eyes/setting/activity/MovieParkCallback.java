/*
 * Ends a movie_park change sent by MovieParkListener: on success it stores the sent id, the entry
 * of ids at checkedId, into DeviceKit.settings.moviePark before SettingCallback refreshes the
 * screen.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;

import java.util.List;

public class MovieParkCallback extends SettingsActivity.SettingCallback {
    public final MovieParkListener listener;
    public final List ids;
    public final int checkedId;

    public MovieParkCallback(MovieParkListener listener, List ids, int checkedId) {
        // The qualified super call makes the listener's activity the enclosing instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        DeviceKit.settings.moviePark = (String) ids.get(checkedId);
    }
}
