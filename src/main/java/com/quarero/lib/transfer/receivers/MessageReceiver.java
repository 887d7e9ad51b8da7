/*
 * Handles a message broadcast by pulling its key, type and text from the extras and writing them
 * to the debug log; nothing else is done with them.
 */
package com.quarero.lib.transfer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;

/**
 *
 * 消息接收广播
 */
public class MessageReceiver extends BroadcastReceiver {
    private final String TAG = "MessageReceiver";
    public MessageReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION")) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("key");
            // Bundle.getInt gives 0 when no type extra is present, so 0 is logged in that case.
            int type = bundle.getInt("type");
            String message = bundle.getString("message");

            LogUtils.d(TAG, "key:" + key + ",type:" + type + ",message:" + message);
        }
    }
}
