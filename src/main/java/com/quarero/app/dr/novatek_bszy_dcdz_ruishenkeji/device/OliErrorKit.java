/*
 * Parses the text messages the dashcam pushes over UDP and turns them into app state changes and a
 * notification. Record and SD status messages set DrHelper's recording flag, stream messages add
 * or remove the rear camera in DeviceKit.settings, and any other text is offered to
 * DrHelper.handleCustomNotify.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import android.text.TextUtils;

import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;

public class OliErrorKit {
    public boolean refresh;
    public boolean isRecording;
    public String msg;
    public int code;

    /**
     * Matches by prefix, e.g. "action=record\nstatus=1..." sets recording to 1, while stream
     * messages must match exactly. A known message sends a notification, and refresh is set only
     * when the rear stream goes away while camId is "rear". Empty or null text sends a
     * notification with notify false. Stream messages need DeviceKit.settings to be set by a
     * finished device check.
     */
    public static void parse(String response) {
        boolean handled = false;
        boolean notify = true;
        boolean refresh = false;

        if (!TextUtils.isEmpty(response)) {
            if (response.startsWith("action=sd_status\nstatus=0")) {
                DrHelper.get().isRecording(0);
            } else if (response.startsWith("action=record\nstatus=0")) {
                DrHelper.get().isRecording(0);
            } else if (response.startsWith("action=sd_status\nstatus=1")) {
                DrHelper.get().isRecording(1);
            } else if (response.startsWith("action=record\nstatus=1")) {
                DrHelper.get().isRecording(1);
            } else if (response.equals("set_stream=f")) {
                DeviceKit.settings.isMultCam = false;
                if (DeviceKit.settings.switchCams.contains("rear")) {
                    DeviceKit.settings.switchCams.remove("rear");
                }
                if ("rear".equalsIgnoreCase(DeviceKit.camId)) {
                    refresh = true;
                }
            } else if (response.equals("set_stream=sec_in")) {
                DeviceKit.settings.isMultCam = true;
                if (!DeviceKit.settings.switchCams.contains("rear")) {
                    DeviceKit.settings.switchCams.add("rear");
                }
            } else {
                // An unknown message sends no notification if DrHelper handled it, and one with
                // notify false if it did not.
                handled = DrHelper.get().handleCustomNotify(0);
                notify = false;
            }
        } else {
            notify = false;
        }

        // Custom notifications consumed by DrHelper need no default notify
        if (!handled) {
            NotifyKit.sendDrNotify(notify, refresh, null);
        }
    }
}
