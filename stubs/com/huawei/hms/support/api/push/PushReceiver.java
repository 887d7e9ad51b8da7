package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huawei HMS Push's receiver base class (the SDK can't be had). The push service's
 * broadcasts: com.huawei.android.push.intent.RECEIVE with byte[] extra "msg_data" (a message),
 * REGISTRATION with "device_token", push.intent.STATE with boolean "push_state", and
 * push.intent.CLICK (Event.NOTIFICATION_OPENED); onReceive hands each to its callback, with the
 * intent's extras.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case ACTION_RECEIVE:
                byte[] data = intent.getByteArrayExtra("msg_data");
                onPushMsg(context, data == null ? new byte[0] : data, extras);
                break;
            case ACTION_REGISTRATION:
                onToken(context, intent.getStringExtra("device_token"), extras);
                break;
            case ACTION_STATE:
                onPushState(context, intent.getBooleanExtra("push_state", false));
                break;
            case ACTION_CLICK:
                onEvent(context, Event.NOTIFICATION_OPENED, extras);
                break;
            default:
                break;
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle extras) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
