/*
 * Runs as a foreground service whose lifetime is the bridge state: starting it posts a persistent
 * notification and reports success, and destroying it reports idle. The static helpers start and
 * stop it through the app-wide context from Util. The notification's exit button does not call
 * stopService; it sends a stop action back into onStartCommand.
 */
package com.quarero.lib.netbridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * The bridge's service: keeps the bridge on, with a notification whose button turns it off, and
 * tells NetBridgeManager's listener each change. Carrying the phone's traffic over mobile data
 * while Wi-Fi is on the dash cam takes a native packet engine that this tree does not hold, so
 * this service opens no tunnel.
 */
public class NetBridgeService extends VpnService {
    /**
     * Private action used only by the notification's button to ask the running service to end
     * itself.
     */
    private static final String ACTION_STOP = "com.quarero.lib.netbridge.STOP";
    private static final String CHANNEL = "netbridge";
    /**
     * A fixed id, so repeated start commands replace the same notification instead of adding new
     * ones.
     */
    private static final int NOTIFICATION_ID = 0x6e62;

    public static void startBridge() {
        Context context = Util.getContext();
        context.startService(new Intent(context, NetBridgeService.class));
    }

    public static void stopBridge() {
        Context context = Util.getContext();
        context.stopService(new Intent(context, NetBridgeService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service, and it falls through
        // to the normal start path.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // stopSelf leads to onDestroy, which reports the idle state, so nothing is reported
            // here.
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every start command posts the notification again and repeats the success report; a
        // second startBridge is not ignored.
        startForeground(NOTIFICATION_ID, buildNotification());
        NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_SUCCESS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_IDLE);
        super.onDestroy();
    }

    private Notification buildNotification() {
        // Channels exist only from Android O. Creating a channel that already exists leaves it
        // unchanged, so repeating this on every start changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.bridge_service_name), NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.bridge_notification_layout);
        Intent stop = new Intent(this, NetBridgeService.class).setAction(ACTION_STOP);
        views.setOnClickPendingIntent(R.id.bridge_exit_btn,
                PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE));
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.bridge_notification_icon)
                .setContentTitle(getString(R.string.bridge_notify_msg_title))
                .setContentText(getString(R.string.bridge_notify_msg_content))
                .setCustomContentView(views)
                .setOngoing(true)
                .build();
    }
}
