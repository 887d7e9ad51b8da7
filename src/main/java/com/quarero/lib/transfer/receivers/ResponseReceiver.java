/*
 * Handles the response broadcast for a sent message by reading only its key from the extras and
 * writing it to the debug log.
 */
package com.quarero.lib.transfer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;

/**
 *
 * 消息接收回调广播
 */
public class ResponseReceiver extends BroadcastReceiver {
    private final String TAG = "ResponseReceiver";

    public ResponseReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; the match is an exact string comparison.
        if (action.equals("com.quarero.carnet.transfer.RECEIVE_MESSAGE_RESPONSE_ACTION")) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("key");
            LogUtils.d(TAG, "response key:" + key);
        }
    }
}
