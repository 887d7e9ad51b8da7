/*
 * Records one trip ("line") at a time from location broadcasts and keeps its running totals.
 * startLine opens a trace row through TraceDBKit and holds it as the current trace. The receiver
 * that watchLocation registers stores each valid fix, updates start time, duration, distance and
 * average speed, and broadcasts the trace on TRACE_UPDATE_ACTION. The first fix also starts
 * reverse geocoding to fill the start address. stopLine closes the row and clears the anchors. All
 * shared state is static, and init must run first, because registering, broadcasting and
 * system-service lookups all read the stored context.
 */
package com.quarero.trace;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.quarero.location.TimaMapKit;
import com.quarero.trace.core.Trace;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;

import java.io.File;
import java.util.List;

public class TraceKit {

    private static final String TAG = "TraceKit";
    /**
     * Incoming fixes must arrive on this action, since it is the only one the receiver filters
     * for.
     */
    public static final String TRACE_LOCATION_ACTION = "com.quarero.carnet.m.main.util.TraceService.TRACE_LOCATION_ACTION";
    public static final String TRACE_UPDATE_ACTION = "com.quarero.carnet.m.main.util.TraceService.TRACE_UPDATE_ACTION";

    public static final float SCALE_16 = 16f;
    public static final float SCALE_15 = 15f;
    public static final float SCALE_14 = 14f;
    public static final float SCALE_12 = 12f;

    /**
     * Set by init and read by every method that registers, broadcasts or looks up a system
     * service.
     */
    private static Context context;
    /**
     * Current line; null means offline, which is what online() tests.
     */
    private static Trace trace;

    private static BroadcastReceiver receiver;

    /**
     * First fix of the current line anchors startTime and duration; the previous fix is the start
     * point of each distance step. stopLine clears both.
     */
    private static AMapLocation firstLocation;
    private static AMapLocation lastLocation;

    public static synchronized void init(Context context) {
        TraceKit.context = context;
        TraceDBKit.init(context);
    }

    public static synchronized void watchLocation() {
        // Unregistering first keeps at most one receiver alive, so calling this twice does not
        // store or count each fix twice.
        unWatchLocation();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                AMapLocation location = intent.getParcelableExtra("aMapLocation");
                boolean valid = intent.getBooleanExtra("valid", false);
                // A missing "valid" extra reads as false, so such fixes are ignored, as are all
                // fixes while no line is online.
                if (location != null && valid && online()) {
                    TraceLoc traceLoc = new TraceLoc();
                    traceLoc.lat = location.getLatitude();
                    traceLoc.lng = location.getLongitude();
                    traceLoc.time = location.getTime();
                    traceLoc.speed = location.getSpeed();
                    traceLoc.accuracy = location.getAccuracy();
                    traceLoc.angle = location.getBearing();
                    //記錄軌迹
                    TraceDBKit.addLoc(trace.id, traceLoc);

                    Log.d(TAG, "onReceiver loc:" + traceLoc);

                    // On the first fix only the start time and address are set; duration is left
                    // as it is.
                    if (firstLocation == null) {
                        firstLocation = location;
                        trace.startTime = location.getTime();
                        resolveAddress(firstLocation);
                    } else {
                        // Elapsed time in milliseconds of fix time since the first fix, e.g. 1 000
                        // 500 − 1 000 000 = 500 ms.
                        trace.duration = location.getTime() - firstLocation.getTime();
                    }
                    if (lastLocation != null) {
                        // Straight-line metres between consecutive fixes, added up, so the total
                        // follows the path rather than the start-to-end gap.
                        float distance = AMapUtils.calculateLineDistance(new LatLng(lastLocation.getLatitude(), lastLocation
                                .getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                        trace.distance += distance;
                    }
                    lastLocation = location;
                    // The guard prevents division by zero. E.g. 500 m over 100 000 ms gives 100 s
                    // and 5 m/s. No update is sent until a second fix with a later time arrives.
                    if (trace.duration > 0) {
                        trace.speed = trace.distance / (trace.duration / 1000f);
                        broadcastTraceUpdate();
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(TRACE_LOCATION_ACTION));
    }

    private static void broadcastTraceUpdate() {
        Intent updateIntent = new Intent(TRACE_UPDATE_ACTION);
        updateIntent.putExtra("trace", trace);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }

    /**
     * The answer arrives later; online() is checked again then, so a line stopped meanwhile gets
     * no address write or broadcast.
     */
    private static void resolveAddress(AMapLocation firstLocation) {
        TimaMapKit.getInstance(context).getRegeoAddress(firstLocation.getLatitude(), firstLocation.getLongitude(),
                new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        if (TraceKit.online()) {
                            trace.sAddress = address;
                            TraceDBKit.updateTraceAddress(TraceKit.trace.id, address, null);
                            broadcastTraceUpdate();
                        }
                    }
                });
    }

    /**
     * Does nothing when no receiver is registered.
     */
    public static synchronized void unWatchLocation() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Stopping first ensures at most one line is online; the new id comes from the database row.
     */
    public static synchronized Trace startLine() {
        //停止当前在线line
        stopLine();
        trace = new Trace();
        //数据库中增加线路
        trace.id = TraceDBKit.startTrace();
        Log.d(TAG, "startLine: " + trace.id);
        return trace;
    }

    public static synchronized boolean online() {
        return trace != null;
    }

    /**
     * Returns -1 when offline; startTime() follows the same rule.
     */
    public static synchronized long line() {
        return trace != null ? trace.id : -1;
    }

    public static synchronized Trace trace() {
        return trace;
    }

    public static synchronized boolean isCurrentLine(long lineId) {
        return trace != null && trace.id == lineId;
    }

    public static synchronized long startTime() {
        return trace != null ? trace.startTime : -1;
    }

    /**
     * When offline this only logs. Clearing the anchors makes the next line start with no distance
     * step and a fresh start time.
     */
    public static synchronized void stopLine() {
        Log.d(TAG, "stopLine: " + trace);
        if (online()) {
            TraceDBKit.stopTrace(trace.id);
            trace = null;
            firstLocation = null;
            lastLocation = null;
        }
    }

    /**
     * Returns null, not an empty list, when no line is online.
     */
    public static List<TraceLoc> getOnlineLocs() {
        return online() ? TraceDBKit.listLoc(trace.id) : null;
    }

    /**
     * Works on any stored line id, online or not.
     */
    public static void nameLine(long lineId, String name) {
        TraceDBKit.nameTrace(lineId, name);
    }

    /**
     * The passive provider returns the last fix any app obtained without requesting a new one, and
     * may be null.
     */
    public static Location getLastLocation() {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    public static void shareGPX(Activity activity, File gpxFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", gpxFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(gpxFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("application/gpx+xml");
        activity.startActivity(Intent.createChooser(shareIntent, "分享足迹"));
    }

    /**
     * @return 返回足迹介绍文字
     */
    public static String getIntroMsg() {
        return "欢迎使用【足迹】\n" +
                "此功能使用手机GPS设备采集位置信息并在手机上进行安全存储。足迹提供以下功能：\n" +
                " 1. 记录足迹\n" +
                " 2. 回放足迹\n" +
                " 3. 分享足迹\n" +
                " 4. 足迹记录的管理\n" +
                " 5. 足迹记录与记录仪视频自动匹配合成视频轨迹（VIP会员功能）\n\n" +
                "提示：\n" +
                " 1. 足迹功能需要开启手机的位置开关（GPS开关）\n" +
                " 2. 为了能完整记录您的足迹信息，请在设置里开启示例应用后台运行权限\n" +
                " 3. 长时间使用足迹功能会增加电池消耗\n" +
                " 4. 更换手机后，足迹记录不会同步更新到新手机上";
    }

}
