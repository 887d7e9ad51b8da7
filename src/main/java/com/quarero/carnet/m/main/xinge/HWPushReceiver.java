/*
 * Receives Huawei push callbacks and forwards push payloads into the shared notification path.
 * Each callback logs its arguments and passes the same text to showToast. Only onPushMsg goes
 * further: it decodes the payload bytes as JSON and hands the string in its "content" field to
 * XGNotificationManager.sendMessage, which parses that string again and may post a notification.
 */
package com.quarero.carnet.m.main.xinge;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class HWPushReceiver extends PushReceiver {
    private static final String TAG = "TPushReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        Log.d(TAG, "onEvent" + event + " Bundle " + extras);
        showToast(context, "onEvent" + event + " Bundle " + extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle extras) {
        // new String(msgBytes) decodes with the platform default charset, and the string is built
        // separately for the log, the toast text and the JSON parse.
        Log.d(TAG, "onPushMsg " + new String(msgBytes) + " Bundle " + extras);
        showToast(context, "onPushMsg " + new String(msgBytes) + " Bundle " + extras);
        try {
            JSONObject object = new JSONObject(new String(msgBytes));

            // A payload without a "content" key, or one that is not valid JSON, posts nothing; the
            // exception is printed and the superclass call below still runs.
            if (object.has("content")){
                XGNotificationManager.sendMessage(context, XGNotificationManager.MSG_ID, object.getString("content"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onPushMsg(context, msgBytes, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.d(TAG, "onPushState " + pushState);
        showToast(context, "onPushState " + pushState);
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context, token, bundle);
        Log.d(TAG, "onToken " + token + " bundle " + bundle);
        showToast(context, "onToken " + token + " bundle " + bundle);
    }


    public void showToast(Context context, String toastText) {

    }
}
