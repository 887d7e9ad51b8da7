/*
 * Completes a parking-recording change. On success it stores ids.get(checkedId) in
 * DeviceKit.settings.moviePark, and the inherited success task's refresh then redraws the
 * movie-park row.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;

import java.util.List;

class MovieParkCallback extends SettingsActivity.SettingCallback {
    final MovieParkListener parent;
    final List ids;
    final int checkedId;

    MovieParkCallback(MovieParkListener parent, List ids, int checkedId) {
        parent.activity.super();
        this.parent = parent;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    public void onSucceeded() {
        DeviceKit.settings.moviePark = (String)ids.get(this.checkedId);
    }
}
