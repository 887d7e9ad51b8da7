/*
 * Records the accepted movie-park id in DeviceKit.settings; because SettingCallback calls
 * handleSuccess before onRefresh, the label picks up this value in the same pass.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class MovieParkSaveCallback extends SettingsActivity.SettingCallback {

    public final MovieParkListener listener;
    public final List ids;
    public final int checkedId;

    public MovieParkSaveCallback(final MovieParkListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.moviePark = (String) ids.get(checkedId);
    }
}
