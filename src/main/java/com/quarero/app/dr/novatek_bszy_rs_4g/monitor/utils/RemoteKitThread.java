/*
 * A background thread tied to an Activity. It polls the vehicle's location every 10 seconds and
 * checks payment and online status at most once a minute, sending results as local broadcasts.
 * Each location fetch waits for the request, converts the coordinates with MapUtils, formats the
 * upload time, and gets an address from LocationCacheShort or a reverse geocode through
 * TimaMapKit. It then broadcasts RESPONSE_UPDATE_MAP_LOCATION. A receiver for
 * REQUEST_UPDATE_MAP_LOCATION rebroadcasts the last known values when asked. run loads the address
 * cache at start and saves it at exit. The loop ends once release is called or the activity is
 * finishing.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model.MapUtils;
import com.quarero.lib.dr.res.utils.LocationCacheShort;
import com.quarero.location.TimaMapKit;

public class RemoteKitThread extends Thread {

    private static final String LOG_TAG = "RemoteKitThread";

    public static final String REQUEST_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION";

    public static final String RESPONSE_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION";
    public static final String RESPONSE_NEED_BIND = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND";
    public static final String RESPONSE_NEED_PAYMENT = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT";
    public static final String RESPONSE_NEED_LOGIN = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN";

    public static final String RESPONSE_DEVICE_UNBIND = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND";

    public static final String RESPONSE_DEVICE_STATUS = "com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS";

    private Activity activity;
    private TimaMapKit mapKit;

    /**
     * Used as the monitor for the sleep between polls. release notifies it so the thread wakes at
     * once instead of finishing the 10-second wait.
     */
    private final byte[] lock = new byte[0];

    // 经纬度是经过转换后的
    private double latitude;
    private double longitude;
    private long lastUpdate;
    private String vehicleTime;
    private String address;

    /**
     * Cleared by release. The loop checks it only between iterations, so a poll already running
     * still completes.
     */
    private boolean running;
    private long lastCheck;
    /**
     * 60,000 ms. lastCheck starts at 0, so the first loop always runs the status checks.
     */
    private static final long CHECK_INTERVAL = 1000 * 60L;


    public RemoteKitThread(Activity activity) {
        this.activity = activity;
        this.mapKit = TimaMapKit.getInstance(activity);
        this.running = true;
    }


    /**
     * These static accessors let the anonymous receiver and the geocode callback reach this
     * instance's state.
     */
    public static void broadcastLocationOf(RemoteKitThread thread) {
        thread.broadcastLocation();
    }

    public static double latitudeOf(RemoteKitThread thread) {
        return thread.latitude;
    }

    public static double longitudeOf(RemoteKitThread thread) {
        return thread.longitude;
    }


    /**
     * Looks in the cache first, using the current converted coordinates. On a miss it asks mapKit
     * for a reverse geocode and waits on the value array for up to 30 s. The callback stores the
     * result, adds it to the cache and notifies. If the callback has already run by the time the
     * request call returns, success is set and the wait is skipped. A result that arrives after
     * the timeout is still cached, but this call returns whatever value[0] holds by then.
     */
    private String resolveAddress() {


        // One-element arrays let the anonymous callback write results, because captured locals
        // must be effectively final in Java.
        final boolean[] success = {false};
        final String[] value = new String[1];

        value[0] = LocationCacheShort.getInstance().get(latitude, longitude);
        if (TextUtils.isEmpty(value[0])) {
            success[0] = false;
            mapKit.getRegeoAddress(this.latitude, this.longitude, new TimaMapKit.RegeocodeListener() {
                @Override
                public void onRegeoCodeGet(String result) {
                    value[0] = result;
                    LocationCacheShort.getInstance().put(latitudeOf(RemoteKitThread.this), longitudeOf(RemoteKitThread.this), result);
                    synchronized (value) {
                        value.notifyAll();
                    }
                    success[0] = true;
                }
            });
            if (!success[0]) {
                synchronized (value) {
                    try {
                        value.wait(1000 * 30L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return value[0];
    }

    private void fetchCarLocation() {

        ApiRequest.RemoteLocation request = new ApiRequest.RemoteLocation();

        ApiNewConcurrent task = Api.getInstance().remoteLocation(request, null);
        // The task is awaited before its outcome is read, which makes this method run in order on
        // this thread.
        task.await();
        if (task.isSuccessful()) {
            ApiResponse.RemoteLocation response = (ApiResponse.RemoteLocation) task.response;
            if (response != null) {
                if (response.returnSuccess) {
                    // The response carries coordinates as strings, which are parsed with
                    // Utils.parseDouble before the conversion.
                    Location location = MapUtils.convertCoordinate(Utils.parseDouble(response.latitude), Utils.parseDouble(response.longitude));

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    long time = Utils.parseLong(response.uploadTime);
                    vehicleTime = Utils.getVehicleTime(time);
                    address = resolveAddress();

                    // Broadcasts only after the address step finishes, so the intent carries
                    // either the resolved address or the fallback.
                    broadcastLocation();
                } else {
                    // Only the single listed error code triggers RESPONSE_NEED_BIND. Every other
                    // error code is ignored.
                    switch (response.returnErrCode) {
                        case "填写正确的ErrCode":
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_BIND));
                            break;
                    }
                }
            }
        } else {
            LogUtils.d(LOG_TAG, "fetchCarLocationSync failed: Netowrk error?");
            // For failed requests, the response, possibly null, is passed to ApiErrorKit to
            // handle.
            ApiErrorKit.handleError((ApiResponse.BaseResponse) task.response, null);
        }
    }

    /**
     * 设备是否在线
     */
    private void fetchDeviceOnline() {
        LogUtils.d(LOG_TAG,"fetchDeviceOnline...");
        ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
        ApiNewConcurrent task = Api.getInstance().checkOnlineStatus(request, null);
        task.await();
        if (task.isSuccessful()) {
            if(null != task.response){
                if( ((ApiResponse.CheckOnlineStatus)task.response).returnSuccess){
                    LogUtils.d(LOG_TAG,"fetchDeviceOnline:"+((ApiResponse.CheckOnlineStatus)task.response).online);
                    // Only a successful check updates the stored online flag. Errors are logged
                    // and leave it as it was.
                    WakeupKit.setLastOnline(((ApiResponse.CheckOnlineStatus)task.response).online);
                }else{
                    LogUtils.d(LOG_TAG,"fetchDeviceOnline error:"+((ApiResponse.CheckOnlineStatus)task.response).returnErrMsg);
                }
            }
        }
    }

    private void fetchPayment() {
        LogUtils.d(LOG_TAG,"fetchPayment...");
        ApiRequest.CheckPayment request = new ApiRequest.CheckPayment();
        ApiNewConcurrent task = Api.getInstance().checkPayment(request, null);
        task.await();
        if (task.isSuccessful()) {
            if(null != task.response){
                if( ((ApiResponse.CheckPayment)task.response).returnSuccess){
                    LogUtils.d(LOG_TAG,"fetchPayment: vailPackage:"+((ApiResponse.CheckPayment)task.response).params.vailPackage);
                    // RESPONSE_NEED_PAYMENT is broadcast only when the package is reported not
                    // valid. A valid package sends nothing.
                    if(!((ApiResponse.CheckPayment)task.response).params.vailPackage) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_PAYMENT));
                    }
                }else{
                    LogUtils.d(LOG_TAG,"fetchPayment error:"+((ApiResponse.CheckPayment)task.response).returnErrMsg);
                }
            }
        }
    }

    private void refreshStatus(){
        // lastCheck is set after both checks run, even if they fail, so a failed check waits a
        // full interval before it is tried again.
        if(System.currentTimeMillis() - lastCheck < CHECK_INTERVAL){
            return;
        }
        fetchPayment();
        fetchDeviceOnline();
        lastCheck = System.currentTimeMillis();
    }


    /**
     * Returns after the timeout or when release notifies. An interrupt is logged, and the loop
     * goes on.
     */
    private void pause(long time) {
        synchronized (lock) {
            try {
                lock.wait(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void broadcastLocation() {
        lastUpdate = System.currentTimeMillis();
        Intent intent = new Intent(RESPONSE_UPDATE_MAP_LOCATION);
        // The fallback is written into the field itself, so later rebroadcasts also use it until
        // the next fetch.
        if (TextUtils.isEmpty(address)) {
            address = "未知位置";
        }
        intent.putExtra("lat", latitude)
                .putExtra("lng", longitude)
                .putExtra("time", vehicleTime)
                .putExtra("address", address);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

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
                broadcastLocationOf(RemoteKitThread.this);
            }
        };

        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(REQUEST_UPDATE_MAP_LOCATION));

        // Each pass fetches the location, checks status if the minute has passed, and then sleeps
        // 10 s.
        while (running && !activity.isFinishing()) {
            fetchCarLocation();
            refreshStatus();
            pause(10 * 1000);
        }
        // The receiver is unregistered and the cache saved only after the loop ends, so both
        // depend on run reaching its exit.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        LocationCacheShort.getInstance().save(activity);
    }
}
