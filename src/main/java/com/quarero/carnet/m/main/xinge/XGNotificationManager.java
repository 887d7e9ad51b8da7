/*
 * Turns a push payload string into stored data, system notifications and an in-app broadcast. The
 * receivers call sendMessage, which wraps the string in a Message and an Intent and passes it
 * straight to parsePushMessage on the same thread. Only messages tagged MSG_ID go on to
 * handlePushContent. That method reads the JSON and branches on moduleKey: it stores ads or alert
 * data, flags new messages through PushMsgKit and posts notifications built by buildNotification.
 * It then broadcasts a position code locally. Exceptions inside handlePushContent are caught and
 * printed.
 */
package com.quarero.carnet.m.main.xinge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.m.main.push.ad.AdDaoImp;
import com.quarero.carnet.m.main.push.ad.AdInfo;

import com.quarero.carnet.m.main.fake.Small;

import org.json.JSONObject;

/**
 * 本类处理推送消息并生成推送通知
 */

public class XGNotificationManager {
    private static final String LOG_TAG = "XGNotificationManager";

    public static final int MSG_ID = 10001;
    private static final String OPEN_URI_KEY = "NOTIFICATION_OPEN_URI";
    /**
     * This path is appended to the configured domain and followed by the stored device token to
     * form the ad page URL.
     */
    private static final String AD_PAGE_PATH = "/tcn-wap/page/ad/home.html?token=";

    /**
     * No Handler is involved: the Message only carries the content in its Bundle, and parsing
     * happens synchronously on the caller's thread.
     */
    public static void sendMessage(Context context, int msgFlag, String content) {
        Message msg = Message.obtain();
        msg.what = msgFlag;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.setData(bundle);
        Intent intent = new Intent();
        intent.putExtra("message", msg);
        parsePushMessage(context,intent);
    }

    public static void parsePushMessage(Context context, Intent intent) {
        Message msg = intent.getParcelableExtra("message");
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case MSG_ID:
                String content = bundle.getString("content");
                Log.d(LOG_TAG, "content: " + content);
                handlePushContent(context, content);
                break;
            default:
                break;
        }
    }

    /**
     * 解析推送内容，生成推送通知
     */
    private static void handlePushContent(Context context, String content) {
        // Only null is filtered here; an empty or non-JSON string throws in the JSONObject
        // constructor and is caught at the bottom.
        if (content == null)
            return;

        try {
            JSONObject object = new JSONObject(content);
            // optString returns an empty string for a missing key, so moduleKey is never null, and
            // an unknown or absent key matches no branch.
            String date = object.optString("date");
            String noticeTitle = object.optString("noticeTitle");
            String moduleName = object.optString("moduleName");
            String noticeContent = object.optString("noticeContent");
            String moduleKey = object.optString("moduleKey");
            String param = object.optString("param");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A value of -1 means no branch handled the message, and no broadcast is sent; 0 to 3
            // follow the codes in buildNotification's documentation.
            int position = -1;
            if (moduleKey.equals("adinfo")){
                // For ads, param is itself a JSON string holding the ad fields, while updateDate
                // comes from the outer payload's date.
                JSONObject adObject = new JSONObject(param);
                AdInfo adInfo = new AdInfo();
                adInfo.id = adObject.optString("id");
                adInfo.title = adObject.optString("title");
                adInfo.startTime = adObject.optString("startTime");
                adInfo.endTime = adObject.optString("endTime");
                adInfo.status = adObject.optString("status");
                adInfo.displayTime = adObject.optString("displayTime");
                adInfo.location = adObject.optString("location");
                adInfo.adUrl = adObject.optString("adUrl");
                adInfo.describe = adObject.optString("describe");
                adInfo.downloadUrl = adObject.optString("downloadUrl");
                adInfo.serAdInfoTag = adObject.optString("serAdInfoTag");
                adInfo.updateDate = date;
                // The ad is stored before the display check, so an ad with another location or
                // status is saved but produces no notification or broadcast.
                long adResult = saveAdInfo(context,adInfo);
                if (adInfo.location.equals("MESSAGE_CENTER") && (adInfo.status.equals("ACTIVE") || adInfo.status.equals("PREVIEW"))){//仅消息中心位置且状态为ACTIVE或PREVIEW的广告才显示推送通知
                    position = 0;
                    SystemNotifyInfo adInt = new SystemNotifyInfo();
                    // The stored ad's long result, cast to int, serves as both the notification id
                    // and the PendingIntent request code.
                    adInt.id = (int)adResult;
                    adInt.contentTitle = noticeTitle;
                    adInt.contentText = noticeContent;
                    PushMsgKit.hasNewMsg("MSG_AD");
                    notificationManager.notify(adInt.id, buildNotification(context, adInt, position));
                }
            }else if (moduleKey.equals("monitorInfo")){
                SystemNotifyInfo warningInt = new SystemNotifyInfo();
                // The millisecond clock cast to int keeps only its low 32 bits, so the id can be
                // negative; successive alerts still usually get separate notification slots.
                warningInt.id = (int) System.currentTimeMillis();

                warningInt.contentTitle = noticeTitle;

                warningInt.contentText = noticeContent;
                position = 2;
                // Alerts store the raw param string through PushMsgKit instead of setting a
                // new-message flag.
                PushMsgKit.savePushMessage(param);
                notificationManager.notify(warningInt.id, buildNotification(context, warningInt, position));
            }else if (moduleKey.equals("onTheWay")){
                // Trip messages only set the flag and trigger the broadcast; no notification is
                // posted for them.
                PushMsgKit.hasNewMsg("MSG_ONROAD");
                position = 1;
            }else if (moduleKey.equals("deviceExceptionInfo")){
                SystemNotifyInfo exInt = new SystemNotifyInfo();
                exInt.id = (int) System.currentTimeMillis();
                exInt.contentTitle = noticeTitle;
                exInt.contentText = noticeContent;
                PushMsgKit.hasNewMsg("MSG_ABNORMAL");
                position = 3;
                notificationManager.notify(exInt.id, buildNotification(context, exInt,position));
            }

            if (position != -1) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                // LocalBroadcastManager delivers only to receivers registered in this process, and
                // the position extra tells them which message type arrived.
                localBroadcastManager.sendBroadcast(new Intent("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG").putExtra("position",position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long saveAdInfo(Context context,AdInfo adInfo){
        AdDaoImp adDao = new AdDaoImp(context);
        return adDao.addAdInfo(adInfo);
    }

    /**
     * 构建推送通知
     * @param position 通知类型：0 广告、1 行程、2 告警、3 设备异常
     */
    private static Notification buildNotification(Context context, SystemNotifyInfo infoInt, int position) {
        int iconRes = R.drawable.ic_head;
        Intent startIntent = new Intent();


        ComponentName componentName ;
        // The explicit component targets the message activity in this package. CLEAR_TOP means
        // that, if that activity is already in the task, the activities above it are closed.
        componentName = new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.MessageActivity");
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.setComponent(componentName);

        startIntent.putExtra("why","message");

        switch (position){
            case 0:
                startIntent.putExtra(OPEN_URI_KEY, "main/msg");
                // If no token is stored, getDeviceToken returns an empty string, and the URL ends
                // with token=.
                String deviceToken = getDeviceToken(context);
                String path = TimaConfig.hosts().HOST_DOMAIN_MG + AD_PAGE_PATH + deviceToken;
                startIntent.putExtra("title",context.getString(R.string.message_ad));
                startIntent.putExtra("url",path);
                break;
            case 1:
                return null;
            case 2:
                startIntent.putExtra(OPEN_URI_KEY, "main/main");
                break;
            case 3:
                startIntent.putExtra(OPEN_URI_KEY, "main/main");
                break;
            default:
                break;
        }
        Small.wrapIntent(startIntent);
        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate; FLAG_UPDATE_CURRENT replaces the extras when the same id is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, infoInt.id, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(infoInt.contentTitle)
                .setContentText(infoInt.contentText).setContentIntent(pendingIntent).setTicker(infoInt.contentText)
                .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
                .setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(iconRes);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            builder.setChannelId("com.quarero.carnet.m.main");
        }
        return builder.build();

    }

    public static class SystemNotifyInfo {
        public String contentTitle;
        public String contentText;
        public int id ;
    }

    /**
     * Reads the token from the SP_COMMON preferences file and returns an empty string when the key
     * is absent.
     */
    private static String getDeviceToken(Context context){
        SharedPreferences sp = context.getSharedPreferences("SP_COMMON",Context.MODE_PRIVATE);
        return sp.getString("KEY_DEVICETOKEN","");
    }
}
