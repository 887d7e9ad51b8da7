/*
 * Background thread that polls the server for the vehicle's position while its activity is alive
 * and publishes it through local broadcasts. Each pass fetches the location, converts the
 * coordinates, resolves an address from the short location cache or by reverse geocoding, and
 * broadcasts latitude, longitude, time and address. At most once per 60 seconds it also checks
 * payment and device online state. A REQUEST_UPDATE_MAP_LOCATION broadcast makes it resend the
 * last location at once, and release ends the loop and wakes its wait.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model.MapUtils;
import com.quarero.lib.dr.res.utils.LocationCacheShort;
import com.quarero.location.TimaMapKit;

public class RemoteKitThread extends Thread {

    /**
     * Action strings for local broadcasts: the thread listens for the request action and sends
     * response actions from its fetch methods.
     */
    public final static String REQUEST_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION";
    public final static String RESPONSE_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION";
    public final static String RESPONSE_NEED_BIND = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND";
    public final static String RESPONSE_NEED_PAYMENT = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT";
    public final static String RESPONSE_DEVICE_STATUS = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS";
    public final static String RESPONSE_DEVICE_UNBIND = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND";
    public final static String RESPONSE_NEED_LOGIN = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN";
    /**
     * Minimum gap between payment and online checks; the location is polled on every pass
     * regardless.
     */
    private static final long refreshIntervalMs = 60 * 1000;
    /**
     * Monitor for the wait between passes; release notifies it so the thread stops without sitting
     * out the rest of the interval.
     */
    private final byte[] lock = new byte[0];
    private boolean running;
    private Activity activity;
    private TimaMapKit mapKit;
    private double latitude;
    private double longitude;
    private String address;
    private String vehicleTime;
    /**
     * Starts at zero, so the first pass always runs the status checks.
     */
    private long lastCheck;
    private long lastUpdate;

    private static final String TAG = "RemoteKitThread";

    /**
     * Returns the cached address for the current coordinates, or else asks the map kit and blocks
     * up to 30 seconds for its callback. Returns null if nothing arrives in time. The
     * single-element arrays let the anonymous callback write values the enclosing method then
     * reads.
     */
    private String resolveAddress() {
        final String[] result = {null};
        final boolean[] resolved = {false};

        result[0] = LocationCacheShort.getInstance().get(latitude, longitude);

        if (TextUtils.isEmpty(result[0])) {
            resolved[0] = false;
            mapKit.getRegeoAddress(latitude, longitude, new TimaMapKit.RegeocodeListener() {

                @Override
                public void onRegeoCodeGet(String address) {
                    result[0] = address;

                    // Caching here lets a later pass at the same coordinates skip the geocoding
                    // request.
                    LocationCacheShort.getInstance().put(latitude, longitude, address);

                    synchronized (result) {
                        result.notifyAll();
                    }
                    resolved[0] = true;
                }
            });

            // Wait for the asynchronous reverse-geocoding result, at most 30 seconds.
            if (!resolved[0]) {
                synchronized (result) {
                    try {
                        result.wait(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result[0];
    }

    /**
     * Blocks on the location request. On success it updates coordinates, vehicle time and address
     * before broadcasting, so each broadcast carries either a newly resolved address or the
     * fallback text.
     */
    private void fetchCarLocation() {
        ApiRequest.RemoteLocation request = new ApiRequest.RemoteLocation();
        ApiNewConcurrent concurrent = Api.getInstance().remoteLocation(request, null);
        concurrent.await();

        if (concurrent.isSuccessful()) {
            ApiResponse.RemoteLocation response = (ApiResponse.RemoteLocation) concurrent.response;
            if (response != null) {
                if (response.returnSuccess) {
                    Location newLocation = MapUtils.convertCoordinate(Utils.parseDouble(response.latitude),
                            Utils.parseDouble(response.longitude));
                    latitude = newLocation.getLatitude();
                    longitude = newLocation.getLongitude();
                    vehicleTime = Utils.getVehicleTime(Utils.parseLong(response.uploadTime));
                    address = resolveAddress();
                    sendLocationBroadcast();
                } else {
                    // Only the one code listed here gets a reaction, a RESPONSE_NEED_BIND
                    // broadcast; any other error response is ignored and the previous location
                    // stays.
                    switch (response.returnErrCode) {
                        case "填写正确的ErrCode":
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_BIND));
                            break;

                        default:
                            break;
                    }
                }
            }
        } else {
            // A failed request is logged and its response handed to ApiErrorKit; coordinates and
            // address keep their last values.
            LogUtils.d(TAG,"fetchCarLocationSync failed: Netowrk error?");
            //错误处理正常流程通知
            ApiErrorKit.handleError((ApiResponse.BaseResponse)concurrent.response, null);
        }
    }

    /**
     * Stores the server's online flag through WakeupKit.setLastOnline. Failed requests and error
     * responses are only logged and leave that value unchanged here.
     */
    private void fetchDeviceOnline() {
        LogUtils.d(TAG,"fetchDeviceOnline...");

        ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
        ApiNewConcurrent nc = Api.getInstance().checkOnlineStatus(request, null);
        nc.await();

        if (nc.isSuccessful()) {
            Object response = nc.response;
            if (response != null) {
                if (((ApiResponse.CheckOnlineStatus) nc.response).returnSuccess) {
                    LogUtils.d(TAG,"fetchDeviceOnline:" + ((ApiResponse.CheckOnlineStatus) nc.response).online);
                    WakeupKit.setLastOnline(((ApiResponse.CheckOnlineStatus) nc.response).online);
                } else {
                    LogUtils.d(TAG,"fetchDeviceOnline error:" + ((ApiResponse.CheckOnlineStatus) nc.response).returnErrMsg);
                }
            }

        }
    }

    /**
     * Broadcasts RESPONSE_NEED_PAYMENT only when the call succeeds and reports no valid package;
     * errors are logged and nothing is sent.
     */
    private void fetchPayment() {
        LogUtils.d(TAG,"fetchPayment...");

        ApiRequest.CheckPayment payment = new ApiRequest.CheckPayment();
        ApiNewConcurrent nc = Api.getInstance().checkPayment(payment, null);
        nc.await();

        if (nc.isSuccessful()) {
            Object rl2 = nc.response;
            if (rl2 != null) {
                if (((ApiResponse.CheckPayment) nc.response).returnSuccess) {
                    LogUtils.d(TAG,"fetchPayment: vailPackage:" + ((ApiResponse.CheckPayment) nc.response).params.vailPackage);
                    if (!((ApiResponse.CheckPayment) nc.response).params.vailPackage) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_PAYMENT));
                    }
                } else {
                    LogUtils.d(TAG,"fetchPayment error:" + ((ApiResponse.CheckPayment) nc.response).returnErrMsg);
                }
            }

        }
    }

    /**
     * Example: with lastCheck at 0 the first pass checks at once. After that, the checks rerun on
     * the first pass at least 60 s later, which with a 10 s wait plus request time is about every
     * sixth pass. lastCheck is set after both calls return, so their duration adds to the gap.
     */
    private void refreshStatusIfDue() {
        if (System.currentTimeMillis() - lastCheck < refreshIntervalMs) {
            return;  // Not due yet.
        }
        fetchPayment();
        fetchDeviceOnline();
        lastCheck = System.currentTimeMillis();
    }

    /**
     * Returns after the interval, on release, or on interrupt. An interrupt is only printed, and
     * the loop condition is then checked again.
     */
    private void waitInterval(long interval) {
        synchronized (lock) {
            try {
                lock.wait(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty address is replaced by a fixed unknown-location text and stored back, so later
     * resends carry it too. Before the first successful fetch the extras hold 0.0 coordinates and
     * a null time.
     */
    private void sendLocationBroadcast() {
        lastUpdate = System.currentTimeMillis();
        Intent intent = new Intent(RESPONSE_UPDATE_MAP_LOCATION);
        if (android.text.TextUtils.isEmpty(address)) {
            address = "未知位置";
        }
        intent.putExtra("lat", latitude).putExtra("lng", longitude).putExtra("time", vehicleTime)
                .putExtra("address", address);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        lbm.sendBroadcast(intent);
    }

    /**
     * Only prepares the thread; the caller must still call start. The activity is kept for
     * broadcasts, the finishing check and the cache load and save.
     */
    public RemoteKitThread(Activity activity) {
        this.activity = activity;
        mapKit = TimaMapKit.getInstance(activity);
        running = true;
    }

    /**
     * The loop exits once the pass in progress finishes, since a running fetch is not interrupted.
     */
    public void release() {
        running = false;

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {

        // The address cache is loaded before polling starts and saved once the loop ends.
        LocationCacheShort.getInstance().load(activity);

        BroadcastReceiver updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs when another component asks for a refresh, resending the last known values
                // without a new server request.
                broadcastLocation(RemoteKitThread.this);
            }

        };
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(updateReceiver, new IntentFilter(REQUEST_UPDATE_MAP_LOCATION));

        // The loop also stops once the activity is finishing, even if release is never called.
        while (running && !activity.isFinishing()) {
            fetchCarLocation();
            refreshStatusIfDue();
            waitInterval(10 * 1000);
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);

        LocationCacheShort.getInstance().save(activity);
    }

    public static void broadcastLocation(RemoteKitThread rkt) {
        rkt.sendLocationBroadcast();
    }

    /**
     * Returns the last converted latitude, 0.0 until a location fetch succeeds.
     */
    public static double getLatitude(RemoteKitThread rkt) {
        return rkt.latitude;
    }

    /**
     * Returns the last converted longitude, 0.0 until a location fetch succeeds.
     */
    public static double getLongitude(RemoteKitThread rkt) {
        return rkt.longitude;
    }
}
