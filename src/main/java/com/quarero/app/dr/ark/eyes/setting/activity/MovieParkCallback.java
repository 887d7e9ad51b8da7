/*
 * Applies a confirmed parking-mode choice: the device id at checkedId is written to
 * DeviceKit.moviePark once the request succeeds.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

import java.util.List;

public class MovieParkCallback extends  SettingsActivity.SettingCallback{
    public final MovieParkListener listener;
    public final List ids;
    public final int checkedId;
    public MovieParkCallback(final MovieParkListener listener,final List ids,final int checkedId){
        // The qualified super call binds the inner SettingCallback to the listener's
        // SettingsActivity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        // The raw List needs a String cast.
        DeviceKit.moviePark = (String) ids.get(checkedId);
    }
}
