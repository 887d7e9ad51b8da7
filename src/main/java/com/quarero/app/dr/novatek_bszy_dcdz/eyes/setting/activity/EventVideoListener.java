/*
 * Turns the confirmed choice in the event video radio dialog into a device request. The position
 * picks an id from the "auto_event_video" list, sent through setEventVidoe with an
 * EventVideoCallback that stores it on success.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

// 碰撞录影
public class EventVideoListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public EventVideoListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("auto_event_video");
        // A null list skips the request; preCallAPI is only called when a request follows, so its
        // afterCallAPI always comes from the callback.
        if (ids != null) {
            this.activity.preCallAPI();
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(this.activity).setEventVidoe(value, new EventVideoCallback(this, value));
        }
        dialogInterface.dismiss();
    }
}
