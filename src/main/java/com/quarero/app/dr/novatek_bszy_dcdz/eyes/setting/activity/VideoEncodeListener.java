/*
 * Handles the video encoding radio dialog. An id of "1" is not sent at once: it opens a second
 * dialog with the video_encode_h265_note_dcdz message, whose OK button sends the id through
 * VideoEncodeConfirmListener and whose cancel button only closes it. Any other id is sent directly
 * with a VideoEncodeCallback.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.novatek_bszy_dcdz.R;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoEncodeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VideoEncodeListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("video_encode");
        if (ids != null) {
            final String value = ids.get(checkedId);
            if ("1".equals(value)) {
                new TimaMsgDialog.Builder(this.activity).setMsg(R.string.video_encode_h265_note_dcdz).setNegativeButton(R.string.dialog_cancel, new CancelClickListener(this)).setPositiveButton(R.string.dialog_ok, new VideoEncodeConfirmListener(this, value)).create().show();
            }
            else {
                // The busy state starts only on this direct path; on the note path it starts when
                // OK is pressed.
                this.activity.preCallAPI();
                SettingsActivity.getSettingProxy(this.activity).setVideoEncode(value, new VideoEncodeCallback(this, true, true, value));
            }
        }
        // The radio dialog closes in every case, including while the note dialog is still open.
        dialogInterface.dismiss();
    }
}
