/*
 * OK handler of the note dialog shown before sending encoding id "1". It starts the busy state,
 * sends value with a callback that shows a toast and specific failure text, then dismisses the
 * note dialog.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

public class VideoEncodeConfirmListener implements DialogInterface.OnClickListener {
    public final VideoEncodeListener listener;
    public final String value;

    public VideoEncodeConfirmListener(final VideoEncodeListener listener, final String value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        listener.activity.preCallAPI();
        // true, true gives a success toast and the code-specific failure messages.
        SettingsActivity.getSettingProxy(listener.activity).setVideoEncode(value, new VideoEncodeConfirmCallback(this, true, true));
        dialogInterface.dismiss();
    }
}
