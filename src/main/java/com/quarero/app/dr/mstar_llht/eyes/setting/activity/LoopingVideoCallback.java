/*
 * On a successful device response, writes the selected loopingVideo entry into the cached camera
 * menu that onRefresh reads back.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import com.quarero.app.dr.mstar_llht.device.DeviceKit;

import java.util.List;

/**
 * Bound to the listener's activity through listener.activity.super(), and shows the default success and
 * failure toasts.
 */
public class LoopingVideoCallback extends SettingsActivity.SettingCallback {
    public final LoopingVideoListener listener;
    public final List ids;
    public final int checkedId;

    /**
     * Only references are kept: ids is not copied, and checkedId is resolved against it later in
     * onSuccessCallback.
     */
    public LoopingVideoCallback(final LoopingVideoListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessCallback() {
        DeviceKit.settings.cameraMenu.loopingVideo = (String) ids.get(checkedId);
    }
}
