/*
 * Records a confirmed video-resolution change: the id at checkedId is copied into
 * DeviceKit.videoRes after the device reports success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import com.quarero.app.dr.ark.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback  extends SettingsActivity.SettingCallback{
    public final VideoResolutionListener listener;
    public final List ids;
    public final int checkedId;
    public VideoResolutionCallback(final VideoResolutionListener listener,final List ids,final int checkedId){
        // SettingCallback is inner to SettingsActivity, so the listener supplies the enclosing
        // instance.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }
    @Override
    public void afterSuccess() {
        // The raw List needs a cast to String.
        DeviceKit.videoRes = (String) ids.get(checkedId);
    }
}
