/*
 * A background loop for one Activity that polls the vehicle's remote location every 10 seconds and
 * broadcasts it locally with a reverse-geocoded address. About once a minute it also checks the
 * payment package and the device's online state. run loads the address cache and registers a
 * receiver that rebroadcasts the last known location on request. It loops until release() is
 * called or the activity finishes, then unregisters the receiver and saves the cache. latitude,
 * longitude, time and address are written by the loop and read again whenever a rebroadcast is
 * requested.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model.MapUtils;
import com.quarero.lib.dr.res.utils.LocationCacheShort;
import com.quarero.location.TimaMapKit;

public class RemoteKitThread extends Thread {
    private static final String TAG = "RemoteKitThread";
    public static final String REQUEST_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION";
    public static final String RESPONSE_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION";
    public static final String RESPONSE_NEED_BIND = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND";
    public static final String RESPONSE_NEED_LOGIN = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN";
    public static final String RESPONSE_DEVICE_UNBIND = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND";
    public static final String RESPONSE_DEVICE_STATUS = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS";
    public static final String RESPONSE_NEED_PAYMENT = "com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT";
    private static final long REFRESH_INTERVAL = 60000L;
    /**
     * Monitor for the 10-second sleep in pause. release notifies it to end the wait early.
     */
    private final byte[] lock = new byte[0];
    private Activity activity;
    private boolean running;
    private double latitude;
    private double longitude;
    private String time;
    private String address;
    private long lastUpdateTime;
    private long lastOnlineCheck;
    private TimaMapKit mapKit;

    /**
     * Static accessors that let the anonymous callbacks reach this instance's fields and methods.
     */
    public static void requestLocationUpdate(RemoteKitThread thread) {
        thread.broadcastLocation();
    }

    public static double latitudeOf(RemoteKitThread thread) {
        return thread.latitude;
    }

    public static double longitudeOf(RemoteKitThread thread) {
        return thread.longitude;
    }

    /**
     * running starts true, so release() must be called to end the loop even while the activity
     * stays open.
     */
    public RemoteKitThread(Activity activity) {
        this.activity = activity;
        mapKit = TimaMapKit.getInstance(activity);
        running = true;
    }

    /**
     * Returns the cached address for the current coordinates. On a cache miss it asks the map kit
     * and blocks up to 30 s for the callback, which fills the array slot, caches the result and
     * notifies. The array wrappers let the callback write values this method reads.
     */
    private String resolveAddress() {
        final boolean[] condition = new boolean[1];
        final String[] address = new String[]{LocationCacheShort.getInstance().get(latitude, longitude)};
        if (TextUtils.isEmpty(address[0])) {
            condition[0] = false;
            mapKit.getRegeoAddress(latitude, longitude, new TimaMapKit.RegeocodeListener() {
                @Override
                public void onRegeoCodeGet(String result) {
                    address[0] = result;
                    LocationCacheShort.getInstance().put(
                            RemoteKitThread.latitudeOf(RemoteKitThread.this),
                            RemoteKitThread.longitudeOf(RemoteKitThread.this),
                            result);
                    synchronized (address) {
                        address.notifyAll();
                    }
                    condition[0] = true;
                }
            });
            // Wait up to 30 s for the reverse geocode callback
            if (!condition[0]) {
                synchronized (address) {
                    try {
                        address.wait(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return address[0];
    }

    private void fetchCarLocation() {
        // await() blocks this worker thread until the request completes, so each loop pass is
        // paced by the network.
        ApiNewConcurrent concurrent = Api.getInstance().remoteLocation(new ApiRequest.RemoteLocation(), null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            ApiResponse.RemoteLocation response = (ApiResponse.RemoteLocation) concurrent.response;
            if (response != null) {
                if (response.returnSuccess) {
                    // The raw coordinates are converted through MapUtils before use. These
                    // converted values are what get broadcast and used as cache keys.
                    Location newLocation = MapUtils.convertCoordinate(
                            Utils.parseDouble(response.latitude),
                            Utils.parseDouble(response.longitude)
                    );
                    latitude = newLocation.getLatitude();
                    longitude = newLocation.getLongitude();
                    time = Utils.getVehicleTime(Utils.parseLong(response.uploadTime));
                    // This may block up to 30 s on a cache miss before the broadcast goes out.
                    address = resolveAddress();
                    broadcastLocation();
                } else {
                    switch (response.returnErrCode) {
                        case "填写正确的ErrCode":
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(new Intent(RESPONSE_NEED_BIND));
                            break;
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "fetchCarLocationSync failed: Netowrk error?");
            // On a failed request the raw response goes to ApiErrorKit with no callback.
            ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, null);
        }
    }


    private void fetchDeviceOnline() {
        LogUtils.d(TAG, "fetchDeviceOnline...");
        ApiNewConcurrent concurrent = Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            ApiResponse.CheckOnlineStatus response = (ApiResponse.CheckOnlineStatus) concurrent.response;
            if (response != null) {
                if (response.returnSuccess) {
                    LogUtils.d(TAG, "fetchDeviceOnline:" + response.online);
                    // Hands the online flag to WakeupKit. An error reply is only logged.
                    WakeupKit.setLastOnline(response.online);
                } else {
                    LogUtils.d(TAG, "fetchDeviceOnline error:" + response.returnErrMsg);
                }
            }
        }
    }

    private void fetchPayment() {
        LogUtils.d(TAG, "fetchPayment...");
        ApiNewConcurrent concurrent = Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            ApiResponse.CheckPayment response = (ApiResponse.CheckPayment) concurrent.response;
            if (response != null) {
                if (response.returnSuccess) {
                    LogUtils.d(TAG, "fetchPayment: vailPackage:" + response.params.vailPackage);
                    // A false vailPackage sends RESPONSE_NEED_PAYMENT on every due check until the
                    // reply changes.
                    if (!response.params.vailPackage) { //未选择服务
                        LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(new Intent(RESPONSE_NEED_PAYMENT));
                    }
                } else {
                    LogUtils.d(TAG, "fetchPayment error:" + response.returnErrMsg);
                }
            }
        }
    }

    private void checkStatusIfDue() {
        // lastOnlineCheck starts at 0, so the first pass always checks. After that, with the 10 s
        // pause, checks come about every sixth pass.
        if (System.currentTimeMillis() - lastOnlineCheck < REFRESH_INTERVAL) {
            return;
        }

        fetchPayment();
        fetchDeviceOnline();
        // The stamp is taken after both calls, so the 60 s interval counts from the end of the
        // last check.
        lastOnlineCheck = System.currentTimeMillis();
    }

    /**
     * A timed wait, not sleep, so release can wake it. An interrupt is printed and the loop
     * carries on.
     */
    private void pause(long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also serves rebroadcast requests, which resend the last stored values without a new fetch.
     * An empty address is replaced by a fixed label before sending.
     */
    private void broadcastLocation() {
        lastUpdateTime = System.currentTimeMillis();
        Intent intent = new Intent(RESPONSE_UPDATE_MAP_LOCATION);
        if (TextUtils.isEmpty(address))
            address = "未知位置";
        intent.putExtra("lat", latitude)
                .putExtra("lng", longitude)
                .putExtra("time", time)
                .putExtra("address", address);
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(intent);
    }

    /**
     * The notify wakes a pending pause so the loop sees running false without waiting out the 10
     * s.
     */
    public void release() {
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        LocationCacheShort.getInstance().load(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RemoteKitThread.requestLocationUpdate(RemoteKitThread.this);
            }
        };
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, new IntentFilter(REQUEST_UPDATE_MAP_LOCATION));
        // Each pass fetches the location first, then any due status checks, then sleeps 10 s
        // unless release wakes it.
        while (running && !activity.isFinishing()) {
            fetchCarLocation();

            checkStatusIfDue();

            pause(10000);
        }
        // Unregistering and saving happen only after the loop exits, so cache entries gathered
        // this run persist.
        LocalBroadcastManager.getInstance(activity)
                .unregisterReceiver(receiver);
        LocationCacheShort.getInstance().save(activity);
    }
}
