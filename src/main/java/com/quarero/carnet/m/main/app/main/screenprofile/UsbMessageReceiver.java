/*
 * Receives a broadcast with a fixed transfer action and passes a usb_screen message's JSON to
 * ScreenProfileUtil for comparison and upload.
 */
package com.quarero.carnet.m.main.app.main.screenprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UsbMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "UsbMessageReceiver";

    private static final String USB_SCREEN_KEY = "usb_screen";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION")) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("key");
            String message = bundle.getString("message");
            Log.d(TAG, " key: " + bundle.getString("key")
                    + " message: " + bundle.getString("message"));

            // Messages with any other key are ignored, and a usb_screen broadcast with no message
            // is dropped.
            if (key != null && key.equals(USB_SCREEN_KEY)) {
                if (message != null) {
                    ScreenProfileUtil.handleProfileFormVt(context, message);
                }
            }
        }
    }
}
