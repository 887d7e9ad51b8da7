/*
 * Turns the confirmed choice in the microphone radio dialog into a device request. The position
 * picks an id from the "voice" list, which goes through setVoice with a VoiceCallback that stores
 * it on success.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

// 录像MIC开关
public class VoiceListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VoiceListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("voice");
        // A null id list sends nothing and starts no busy state; the dialog still closes.
        if (ids != null) {
            this.activity.preCallAPI();
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(this.activity).setVoice(value, new VoiceCallback(this, value));
        }
        dialogInterface.dismiss();
    }
}
