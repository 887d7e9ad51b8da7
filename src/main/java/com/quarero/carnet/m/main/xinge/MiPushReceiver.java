/*
 * Receives Xiaomi push callbacks, logging each one and passing its text to showToast. Only
 * pass-through messages carry data onward: their content string is handed unchanged to
 * XGNotificationManager.sendMessage, which expects JSON with fields such as moduleKey. Every
 * override calls its superclass method before doing anything else.
 */
package com.quarero.carnet.m.main.xinge;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "TPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage msg) {
        super.onReceivePassThroughMessage(context, msg);
        Log.d(TAG, "onReceivePassThroughMessage " + msg.toString());
        showToast(context, "onReceivePassThroughMessage " + msg.toString());
        String content = msg.getContent();
        // Null or empty content returns here, so nothing reaches the notification manager; unlike
        // the Huawei receiver, the whole content string is forwarded rather than a "content" field
        // pulled out of it.
        if (content == null || content.length() == 0) {
            return;
        }
        XGNotificationManager.sendMessage(context, XGNotificationManager.MSG_ID, content);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage msg) {
        super.onNotificationMessageClicked(context, msg);
        Log.d(TAG, "onNotificationMessageClicked " + msg.toString());
        showToast(context, "onNotificationMessageClicked " + msg.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage msg) {
        super.onNotificationMessageArrived(context, msg);
        Log.d(TAG, "onNotificationMessageArrived " + msg.toString());
        showToast(context, "onNotificationMessageArrived " + msg.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmd) {
        // Registration and command results are only logged; no token is stored here, unlike the
        // Tencent receiver, which saves its token on success.
        super.onReceiveRegisterResult(context, cmd);
        Log.d(TAG, "onReceiveRegisterResult " + cmd.toString());
        showToast(context, "onReceiveRegisterResult " + cmd.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmd) {
        super.onCommandResult(context, cmd);
        Log.d(TAG, "onCommandResult " + cmd.toString());
        showToast(context, "onCommandResult " + cmd.toString());
    }


    public void showToast(Context context, String toastText) {

    }

}
