package com.quarero.lib.dr.res.utils;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.kit.ContextForever;

public class NotifyKit {

    public static final String NOTIFY_REFRESH = "notify_refresh";
    public static final String NOTIFY_RELOAD = "notify_reload";
    public static final String NOTIFY_MSG = "notify_msg";
    public static final String NOTIFY_SWITCH_CAMERA = "notify_switch_camera";

    /**
     * Send dr notify
     * @param refresh - refresh the play record state in Dr app
     * @param msg - custom message
     */
    public static void sendDrNotify(boolean refresh, String msg) {
        // Refresh only; reload is always false here.
        sendDrNotify(refresh, false, msg);
    }

    /**
     * Send dr notify
     *
     * @param refresh - refresh the play record state in Dr app
     * @param msg - custom message
     */
    public static void sendDrNotify(boolean refresh, boolean reload, String msg) {
        sendDrNotify(refresh, reload, false, msg);
    }

    /**
     * Send dr notify
     *
     * @param switchCamera - the camera was switched: the live view reopens its stream
     */
    public static void sendDrNotify(boolean refresh, boolean reload, boolean switchCamera, String msg) {
        // Receivers of ACTION_DR_NOTIFY read these extras. msg may be null.
        Intent intent = new Intent(DrHelper.ACTION_DR_NOTIFY);
        intent.putExtra(NOTIFY_REFRESH, refresh);
        intent.putExtra(NOTIFY_RELOAD, reload);
        intent.putExtra(NOTIFY_SWITCH_CAMERA, switchCamera);
        intent.putExtra(NOTIFY_MSG, msg);
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
    }

    public static void refreshPlayActUI() {
        // Refresh without reload and with no message.
        sendDrNotify(true, null);
    }

    public static void reloadPlayActUI() {
        // Refresh and reload together.
        sendDrNotify(true, true, null);
    }

}
