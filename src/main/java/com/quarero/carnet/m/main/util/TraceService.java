/*
 * Runs as a started foreground service. onStartCommand posts the notification and begins AMap
 * updates only once. onLocationChanged grades each fix against values saved by the trace settings
 * screen, then broadcasts it locally. lastValid holds the last fix graded valid, so spacing is
 * measured from it and not from the previous fix. running is shared by the start path, onDestroy
 * and the ping receiver, which reports it.
 */
package com.quarero.carnet.m.main.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quarero.carnet.m.main.LaunchActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.TraceSettingsActivity;
import com.quarero.carnet.m.main.kit.ForegroundServiceHelper;
import com.quarero.trace.TraceKit;

/**
 * Keeps a footprint recording going while the trace screen is closed: a foreground service that
 * follows the phone's position and hands every fix to TraceKit and the trace screen as
 * TRACE_LOCATION_ACTION ("aMapLocation", and "valid" when the fix is as accurate as the trace
 * settings' MAX_ACCURACY and at least their MIN_DISTANCE from the last valid one). It answers the
 * mine tab's STATUS_PING with STATUS_PONG ("running").
 */
public class TraceService extends Service implements AMapLocationListener {
    public static final String STATUS_PING_ACTION = "com.quarero.carnet.m.main.util.TraceService.STATUS_PING";
    public static final String STATUS_PONG_ACTION = "com.quarero.carnet.m.main.util.TraceService.STATUS_PONG";
    private static final int NOTIFICATION_ID = 2;

    private AMapLocationClient locationClient;
    /**
     * Null until the first valid fix, so that fix is graded on error code and accuracy only.
     */
    private AMapLocation lastValid;
    /**
     * Keeps repeated start commands from calling startLocation again, and is the value reported in
     * pongs.
     */
    private boolean running;

    private final BroadcastReceiver pingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies with the current flag, so a ping before the first start command gets
            // running=false.
            LocalBroadcastManager.getInstance(TraceService.this)
                    .sendBroadcast(new Intent(STATUS_PONG_ACTION).putExtra("running", running));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(pingReceiver, new IntentFilter(STATUS_PING_ACTION));
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Cache disabled so each fix is a fresh measurement, not a stored earlier position.
        option.setLocationCacheEnable(false);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent open = new Intent(this, LaunchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Repeated on every start command, since a service started with startForegroundService
        // must call startForeground promptly. The same id just replaces the notification. On
        // Android 8 and later the channel named here must already exist.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "com.quarero.carnet.m.main")
                .setContentTitle("足迹")
                .setContentText("正在记录足迹")
                .setSmallIcon(R.drawable.keep_running_icon)
                .setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, open, PendingIntent.FLAG_IMMUTABLE))
                .build());
        if (!running) {
            running = true;
            locationClient.startLocation();
        }
        ForegroundServiceHelper.checkStopService(this);
        // START_STICKY lets the system recreate the service after killing it. The intent may then
        // be null, which is fine because it is not read.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        // Read on every fix, so changes made on the settings screen apply without restarting the
        // service.
        SharedPreferences settings = getSharedPreferences(TraceSettingsActivity.TRACE_SP, MODE_PRIVATE);
        // Error code 0 is AMap's success. With MAX_ACCURACY 30 and MIN_DISTANCE 10, a fix accurate
        // to 20 m and 12 m from lastValid is valid and replaces it. A following fix 6 m from that
        // one is invalid, and so is each later fix until one lies 10 m from lastValid.
        boolean valid = location.getErrorCode() == 0
                && location.getAccuracy() <= settings.getFloat("MAX_ACCURACY", TraceSettingsActivity.DEFAULT_MAX_ACCURACY)
                && (lastValid == null || lastValid.distanceTo(location) >= settings.getFloat("MIN_DISTANCE", TraceSettingsActivity.DEFAULT_MIN_DISTANCE));
        if (valid) {
            lastValid = location;
        }
        // Invalid fixes are broadcast too, with valid=false, so receivers see every fix and can
        // filter.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TraceKit.TRACE_LOCATION_ACTION)
                .putExtra("aMapLocation", location).putExtra("valid", valid));
    }

    @Override
    public void onDestroy() {
        running = false;
        // Stops updates and the ping receiver before stopForeground(true) removes the
        // notification.
        locationClient.stopLocation();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pingReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only ever started, not bound.
        return null;
    }
}
