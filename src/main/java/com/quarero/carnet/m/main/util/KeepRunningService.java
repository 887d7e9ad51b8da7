/*
 * Runs as a foreground service with an ongoing notification that opens LaunchActivity, and keeps a
 * handler loop that re-posts itself every 5 seconds to log a tick counter while the service lives.
 * onCreate builds the handler before onStartCommand or onDestroy use it, which the service
 * lifecycle guarantees. Each start command rebuilds the notification and restarts the loop, and
 * destroying the service stops the loop and removes the notification.
 */
package com.quarero.carnet.m.main.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.LaunchActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.ForegroundServiceHelper;

public class KeepRunningService extends Service {

    private static final String TAG = "KeepRunningService";

    private Handler handler;
    private Notification notification;
    /**
     * Serves both as the handler message code and as the foreground notification id.
     */
    private static final int MSG_KEEP_ALIVE = 1;
    /**
     * Counts loop iterations since the service was created; it is never reset and only logged.
     */
    private int tickCount;

    private void stopKeepAlive() {
        handler.removeMessages(MSG_KEEP_ALIVE);
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private void startKeepAlive() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.quarero.carnet.m.main");
        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        //Notification的标题,不是必须的
        notificationBuilder.setContentTitle("钛马星");
        //Notification的内容，不是必须的
        notificationBuilder.setContentText("投屏服务正在运行");
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.keep_running_icon);//通知栏小图标
        notification = notificationBuilder.build();
        startForeground(MSG_KEEP_ALIVE, notification);

        // Clearing pending ticks first keeps a single loop running when onStartCommand is called
        // several times.
        handler.removeMessages(MSG_KEEP_ALIVE);
        handler.sendEmptyMessage(MSG_KEEP_ALIVE);
    }

    private void countTick() {
        LogUtils.d(TAG, TAG + " every 5s：" + tickCount);
        tickCount++;
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        super.onCreate();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_KEEP_ALIVE) {
                    countTick();
                    // Re-posting from inside the handler repeats the tick every 5000 ms until
                    // stopKeepAlive removes the pending message.
                    handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 5000);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
        stopKeepAlive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        startKeepAlive();
        ForegroundServiceHelper.checkStopService(this);
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
