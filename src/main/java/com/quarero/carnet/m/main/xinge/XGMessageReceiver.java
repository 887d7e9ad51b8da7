/*
 * Handles Tencent push callbacks for registration, unregistration, tag changes, shown and clicked
 * notifications, and pass-through text messages. Most callbacks only build a status string, log it
 * and pass it to showMessage. Two do more. A successful registration stores the device token in
 * shared preferences. A text message with non-empty content is forwarded to
 * XGNotificationManager.sendMessage, which parses it and may post a notification. The
 * notification-clicked callback also begins by removing all of this app's notifications.
 */
package com.quarero.carnet.m.main.xinge;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
    public static final String TAG = "TPushReceiver";

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // Both arguments are checked before use; if either is null, the callback ends without a
        // log entry.
        if (context == null || notifiShowedRlt == null) {
            return;
        }

        showMessage(context, "您有1条新消息, 通知被展示 ， " + notifiShowedRlt.toString());
        Log.d(TAG, "onNotifactionShowedResult " + notifiShowedRlt.toString());
    }


    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 means success; any other value is appended to the failure text, so
        // code 10004 gives a failure message ending in 10004.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(TAG, "onUnregisterResult " + text);
        showMessage(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The tag name is wrapped in double quotes in the message, and a null tagName appears
            // as the text null.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(TAG, "onSetTagResult " + text);
        showMessage(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(TAG, "onDeleteTagResult " + text);
        showMessage(context, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        Log.d(TAG, "+++++++++++++++ 通知被点击 跳转到指定页面。");
        // 点击通知后清除所有推送通知
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification the app has posted, including those built by
        // XGNotificationManager for the other push services, not only the one that was tapped.
        manager.cancelAll();

        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Any action type other than clicked or deleted leaves text as the empty string, which is
        // still logged and shown.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content must be a JSON object. Only its "key" value is read, and that value is
        // only logged. Invalid JSON is printed, and the callback carries on.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, text);
        showMessage(context, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // Only a successful result yields a token to keep; on failure, the previously saved
            // token is left unchanged.
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            saveToken(context, token);
        } else {
            text = message + "注册失败错误码：" + errorCode;
        }
        Log.d(TAG, "onRegisterResult " + text);
        showMessage(context, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(TAG, "onTextMessage 透传消息:" + message.toString());

        String content = message.getContent();
        if (content != null && content.length() != 0) {
            XGNotificationManager.sendMessage(context, XGNotificationManager.MSG_ID, content);
        }
        showMessage(context, "透传消息:" + message.toString());

    }

    private void saveToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences("main_sp_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("xingeToken", token);
        editor.commit();
    }

    private void showMessage(Context context, String text) {
    }
}
