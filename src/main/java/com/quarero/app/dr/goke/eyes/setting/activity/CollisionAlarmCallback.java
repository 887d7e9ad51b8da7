/*
 * Once a record-mode request succeeds, stores the sent value in DeviceKit.recordMode. The base
 * callback runs this hook before onRefresh, so the label shows the new mode in the same pass.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import com.quarero.app.dr.goke.device.DeviceKit;

public class CollisionAlarmCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final CollisionAlarmListener listener;

    public CollisionAlarmCallback(final CollisionAlarmListener listener, final String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.recordMode = value;
    }
}
