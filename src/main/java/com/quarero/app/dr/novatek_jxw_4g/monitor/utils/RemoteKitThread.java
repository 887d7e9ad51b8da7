/*
 * Polls the car's remote location every 10 seconds while its Activity is alive. Each result is
 * converted through MapUtils and resolved to an address, first from LocationCacheShort and then by
 * reverse geocoding, and is sent as a local broadcast with lat, lng, time and address. At most
 * once a minute it also checks the payment package and the device's online status. Other screens
 * talk to it through LocalBroadcastManager: REQUEST_UPDATE_MAP_LOCATION makes it re-send the last
 * location, and it sends out intents for location, need-bind and need-payment. The loop ends on
 * release or when the activity is finishing.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.map.model.MapUtils;
import com.quarero.lib.dr.res.utils.LocationCacheShort;
import com.quarero.location.TimaMapKit;

public class RemoteKitThread extends Thread {
    private Activity activity;
    /**
     * Cleared by release; the loop tests it after each wait, and release also wakes that wait so
     * the exit comes promptly.
     */
    private boolean running;
    private String vehicleTime, address;
    /**
     * Starts at 0, so the first loop pass always runs the status checks.
     */
    private long lastCheck;
    private TimaMapKit mapKit;
    /**
     * Monitor for the 10-second sleep between polls; release notifies it to cut the sleep short.
     */
    private final byte[] lock = new byte[0];
    private long lastUpdate;
    private double latitude, longitude;
    private static final long CHECK_INTERVAL = 60 * 1000L;

    /**
     * Actions are prefixed with the fully qualified class name to keep them distinct from other
     * local broadcast actions.
     */
    public static final String REQUEST_UPDATE_MAP_LOCATION = RemoteKitThread.class.getName() +
            ".REQUEST_UPDATE_MAP_LOCATION";
    public static final String RESPONSE_UPDATE_MAP_LOCATION = RemoteKitThread.class.getName() +
            ".RESPONSE_UPDATE_MAP_LOCATION";
    public static final String RESPONSE_NEED_LOGIN = RemoteKitThread.class.getName() +
            ".RESPONSE_NEED_LOGIN";
    public static final String RESPONSE_NEED_BIND = RemoteKitThread.class.getName() +
            ".RESPONSE_NEED_BIND";
    public static final String RESPONSE_DEVICE_UNBIND = RemoteKitThread.class.getName()+
            ".RESPONSE_DEVICE_UNBIND";
    public static final String RESPONSE_DEVICE_STATUS = RemoteKitThread.class.getName()+
            ".RESPONSE_DEVICE_STATUS";
    public static final String RESPONSE_NEED_PAYMENT =RemoteKitThread.class.getName() +
            ".RESPONSE_NEED_PAYMENT";

    private static final String TAG = "RemoteKitThread";

    /**
     * Nothing runs until the caller starts the thread; running starts true so the loop is entered.
     */
    public RemoteKitThread(Activity activity) {
        this.activity = activity;
        mapKit = TimaMapKit.getInstance(activity);
        running = true;
    }

    public static void triggerBroadcast(RemoteKitThread remoteKitThread) {
        remoteKitThread.broadcastLocation();
    }

    public static double getLatitude(RemoteKitThread remoteKitThread) {
        return remoteKitThread.latitude;
    }

    public static double getLongitude(RemoteKitThread remoteKitThread) {
        return remoteKitThread.longitude;
    }

    /**
     * Looks up the cache by the current coordinates. On a miss, it asks mapKit for a reverse
     * geocode and blocks on the address array for up to 30 seconds until the callback notifies.
     * The one-element arrays let the anonymous callback write results into effectively final
     * locals. If the callback already ran synchronously, success is true and the wait is skipped.
     * After a timeout, whatever address[0] holds is returned, possibly empty.
     */
    private String resolveAddress() {
        String tmp = LocationCacheShort.getInstance().get(latitude, longitude);
        final String[] address = new String[]{tmp};
        if (TextUtils.isEmpty(address[0])) {
            final boolean[] success = new boolean[1];
            success[0] = false;
            mapKit.getRegeoAddress(latitude, longitude, new TimaMapKit.RegeocodeListener() {
                @Override
                public void onRegeoCodeGet(String resolvedAddress) {
                    address[0] = resolvedAddress;
                    // Caching under the current coordinates lets a later poll at the same spot
                    // skip the geocode.
                    LocationCacheShort.getInstance().put(getLatitude(RemoteKitThread.this),
                            getLongitude(RemoteKitThread.this), resolvedAddress);
                    synchronized (address) {
                        address.notifyAll();
                    }
                    success[0] = true;
                }
            });
            if (!success[0]) {
                synchronized (address) {
                    try {
                        address.wait(30 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return address[0];
    }

    private void fetchCarLocation() {
        ApiRequest.RemoteLocation remoteLocationRequest = new ApiRequest.RemoteLocation();
        ApiNewConcurrent apiConcurrent = Api.getInstance().remoteLocation(remoteLocationRequest, null);
        // await blocks this polling thread until the request completes, so each loop pass lasts as
        // long as its calls plus the 10-second wait.
        apiConcurrent.await();
        if (apiConcurrent.isSuccessful()) {
            ApiResponse.RemoteLocation remoteLocationResponse = (ApiResponse.RemoteLocation) apiConcurrent.response;
            if (remoteLocationResponse != null) {
                if (remoteLocationResponse.returnSuccess) {
                    // Latitude and longitude arrive as strings, are parsed with Utils.parseDouble,
                    // and are converted before being stored.
                    Location location = MapUtils.convertCoordinate(Utils.parseDouble(
                            remoteLocationResponse.latitude), Utils.parseDouble(remoteLocationResponse.longitude));

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    long locUtc = Utils.parseLong(remoteLocationResponse.uploadTime);
                    vehicleTime = Utils.getVehicleTime(locUtc);
                    address = resolveAddress();
                    broadcastLocation();
                } else {
                    String errCode = remoteLocationResponse.returnErrCode;
                    // Only the code in the case label triggers RESPONSE_NEED_BIND; any other error
                    // code is ignored here.
                    switch (errCode) {
                        case "填写正确的ErrCode":
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_BIND));
                            break;
                    }
                }
            }

        } else {
            LogUtils.d(TAG, "fetchCarLocationSync failed: Netowrk error?");
            // Transport failures are passed to ApiErrorKit with the raw response; nothing is
            // broadcast for them.
            ApiErrorKit.handleError((ApiResponse.BaseResponse) apiConcurrent.response, null);
        }
    }

    /**
     * Checks whether the device is online and records the result.
     */
    private void fetchDeviceOnline() {
        LogUtils.d(TAG, "fetchDeviceOnline...");
        ApiNewConcurrent concurrent = Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            if (concurrent.response != null) {
                if (((ApiResponse.CheckOnlineStatus) concurrent.response).returnSuccess) {
                    LogUtils.d(TAG, "fetchDeviceOnline:" + ((ApiResponse.CheckOnlineStatus) concurrent.response).online);
                    // A successful check hands the online flag to WakeupKit; error replies are
                    // only logged and transport failures are ignored.
                    WakeupKit.setLastOnline(((ApiResponse.CheckOnlineStatus) concurrent.response).online);
                } else {
                    LogUtils.d(TAG, "fetchDeviceOnline error:" + ((ApiResponse.CheckOnlineStatus) concurrent.response).returnErrMsg);
                }
            }
        }
    }

    private void fetchPayment() {
        LogUtils.d(TAG, "fetchPayment...");
        ApiNewConcurrent concurrent = Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            if (concurrent.response != null) {
                if (((ApiResponse.CheckPayment) concurrent.response).returnSuccess) {
                    LogUtils.d(TAG, "fetchPayment: vailPackage:" + ((ApiResponse.CheckPayment) concurrent.response).params.vailPackage);
                    // Only a false vailPackage sends RESPONSE_NEED_PAYMENT, so while unpaid it is
                    // sent again on every check, about once a minute.
                    if (!((ApiResponse.CheckPayment) concurrent.response).params.vailPackage)
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_PAYMENT));
                } else {
                    LogUtils.d(TAG, "fetchPayment error:" + ((ApiResponse.CheckPayment) concurrent.response).returnErrMsg);
                }
            }
        }
    }

    /**
     * Checks payment and online status at most once per CHECK_INTERVAL.
     */
    private void checkStatusPeriodically() {
        if (System.currentTimeMillis() - lastCheck < CHECK_INTERVAL) {
            return;
        }
        fetchPayment();
        fetchDeviceOnline();
        // lastCheck is taken after both calls, so the minute counts from when they finished; with
        // 10-second polls, a check lands 60 to 70 seconds after the previous one ended.
        lastCheck = System.currentTimeMillis();
    }

    private void waitForInterval(long interval) {
        synchronized (lock) {
            try {
                // Timed wait that returns early on release's notifyAll; an interrupt is only
                // printed, and the loop then re-checks running.
                lock.wait(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also called from the receiver registered in run, so it re-sends whatever the last fetch
     * stored; before any fetch, latitude and longitude are 0 and the time is null.
     */
    private void broadcastLocation() {
        lastUpdate = System.currentTimeMillis();
        Intent intent = new Intent(RESPONSE_UPDATE_MAP_LOCATION);
        // An empty address is replaced with a fixed unknown-location text, and that text stays
        // stored in the field.
        if (TextUtils.isEmpty(address)) address = "未知位置";
        intent.putExtra("lat", latitude)
                .putExtra("lng", longitude)
                .putExtra("time", vehicleTime)
                .putExtra("address", address);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Stops the loop after the current pass; it does not cut short an API await or the 30-second
     * geocode wait already in progress.
     */
    public void release() {
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        // The address cache is loaded when the thread starts and saved after the loop, so cached
        // addresses carry over between runs.
        LocationCacheShort.getInstance().load(activity);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                triggerBroadcast(RemoteKitThread.this);
            }
        };

        // The receiver is registered inside run, so location requests are answered only while this
        // thread is running.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, new IntentFilter(REQUEST_UPDATE_MAP_LOCATION));

        // Each pass fetches the location first, then the periodic status checks, then sleeps 10
        // seconds.
        while (running && !activity.isFinishing()) {
            fetchCarLocation();
            checkStatusPeriodically();
            waitForInterval(10 * 1000L);
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
        LocationCacheShort.getInstance().save(activity);
    }
}
