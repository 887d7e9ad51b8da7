/*
 * A background thread that polls the vehicle's location about every ten seconds until release is
 * called or the activity is finishing. Each pass converts the coordinates through MapUtils,
 * resolves an address and reports the result to the activity by local broadcast. Payment and
 * online status are checked at most once a minute within the same loop. A receiver registered for
 * REQUEST_UPDATE_MAP_LOCATION rebroadcasts the last stored location on request; after the loop
 * ends, the receiver is unregistered and the address cache saved.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model.MapUtils;
import com.quarero.lib.dr.res.utils.LocationCacheShort;
import com.quarero.location.TimaMapKit;

public class RemoteKitThread extends Thread {

	/**
	 * lastCheckTime starts at 0, so the first pass always runs the status checks; after that they
	 * wait at least this long between runs.
	 */
	private static final long CHECK_INTERVAL_MS = 60000;
	private static final String LOG_TAG = "RemoteKitThread";
	public static final String REQUEST_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION";
	public static final String RESPONSE_DEVICE_STATUS = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS";
	public static final String RESPONSE_DEVICE_UNBIND = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND";
	public static final String RESPONSE_NEED_BIND = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND";
	public static final String RESPONSE_NEED_LOGIN = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN";
	public static final String RESPONSE_NEED_PAYMENT = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT";
	public static final String RESPONSE_UPDATE_MAP_LOCATION = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION";
	/**
	 * Called from the broadcast receiver in run; it rebroadcasts the stored fields without making
	 * a new request.
	 */
	public static void sendLocationUpdate(RemoteKitThread thread) {
		thread.broadcastLocation();
	}

	private Activity activity;
	private String address;
	private double latitude;
	private long lastCheckTime;
	private long lastUpdateTime;
	/**
	 * pause waits on this object and release notifies it, so a sleeping loop wakes at once instead
	 * of finishing its ten seconds.
	 */
	private final byte[] lock = new byte[0];
	private double longitude;
	private TimaMapKit mapKit;
	private boolean running;
	private String vehicleTime;

	public RemoteKitThread(Activity activity) {
		this.activity = activity;
		mapKit = TimaMapKit.getInstance(activity);
		running = true;
	}
	public static double getLatitude(RemoteKitThread thread) {
		return thread.latitude;
	}
	public static double getLongitude(RemoteKitThread thread) {
		return thread.longitude;
	}
	/**
	 * Tries the short-lived location cache first. On a miss, it asks TimaMapKit for reverse
	 * geocoding and waits up to 30 s on the array for the callback, which caches the answer and
	 * notifies. Single-element arrays let the anonymous callback write values this method then
	 * reads. If nothing arrives in time, the cached value (null or empty) is returned.
	 */
	private String resolveAddress() {
		final String[] address = {LocationCacheShort.getInstance().get(latitude, longitude)};
		if (TextUtils.isEmpty(address[0])) {
			final boolean[] result = new boolean[1];
			result[0] = false;
			mapKit.getRegeoAddress(latitude, longitude, new TimaMapKit.RegeocodeListener() {
				@Override
				public void onRegeoCodeGet(String formatAddress) {
					address[0] = formatAddress;
					LocationCacheShort.getInstance().put(getLatitude(RemoteKitThread.this), getLongitude(RemoteKitThread.this), formatAddress);
					synchronized (address) { address.notifyAll(); }
					result[0] = true;
				}
			});
			// Wait up to 30 seconds for the reverse geocoding callback
			if (!result[0]) {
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
	/**
	 * On success, it updates the latitude, longitude, vehicle time and address fields and
	 * broadcasts them. When the server returns an error, only the one code listed in the switch
	 * sends RESPONSE_NEED_BIND, and every other code is ignored. A failed call is passed to
	 * ApiErrorKit.
	 */
	private void fetchCarLocation() {
		ApiRequest.RemoteLocation request = new ApiRequest.RemoteLocation();
		ApiNewConcurrent concurrent = Api.getInstance().remoteLocation(request, null);
		// await blocks this thread until the request completes, so the location fetch and status
		// checks run one after another within a pass.
		concurrent.await();
		if (concurrent.isSuccessful()) {
			ApiResponse.RemoteLocation response = (ApiResponse.RemoteLocation) concurrent.response;
			if (response != null) {
				if (response.returnSuccess) {
					Location needConvert = MapUtils.convertCoordinate(Utils.parseDouble(response.latitude), Utils.parseDouble(response.longitude));
					latitude = needConvert.getLatitude();
					longitude = needConvert.getLongitude();
					vehicleTime = Utils.getVehicleTime(Utils.parseLong(response.uploadTime));
					address = resolveAddress();
					broadcastLocation();
				} else {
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
			LogUtils.d(LOG_TAG, "fetchCarLocationSync failed: Netowrk error?");
			ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, null);
		}
	}
	/**
	 * When the call succeeds and the server reports success, the online flag is stored through
	 * WakeupKit; a server error is only logged, and a failed call is dropped.
	 */
	private void fetchDeviceOnline() {
		LogUtils.d(LOG_TAG, "fetchDeviceOnline...");
		ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
		ApiNewConcurrent concurrent = Api.getInstance().checkOnlineStatus(request, null);
		concurrent.await();
		if (concurrent.isSuccessful()) {
			if (concurrent.response != null) {
				if (((ApiResponse.CheckOnlineStatus) concurrent.response).returnSuccess) {
					LogUtils.d(LOG_TAG, "fetchDeviceOnline:" + ((ApiResponse.CheckOnlineStatus) concurrent.response).online);
					WakeupKit.setLastOnline(((ApiResponse.CheckOnlineStatus) concurrent.response).online);
				} else {
					LogUtils.d(LOG_TAG, "fetchDeviceOnline error:" + ((ApiResponse.CheckOnlineStatus) concurrent.response).returnErrMsg);
				}
			}
		}
	}
	/**
	 * Sends RESPONSE_NEED_PAYMENT when the server reports success but vailPackage is false; server
	 * errors are logged and failed calls are ignored.
	 */
	private void fetchPayment() {
		LogUtils.d(LOG_TAG, "fetchPayment...");
		ApiRequest.CheckPayment request = new ApiRequest.CheckPayment();
		ApiNewConcurrent concurrent = Api.getInstance().checkPayment(request, null);
		concurrent.await();
		if (concurrent.isSuccessful()) {
			if (concurrent.response != null) {
				if (((ApiResponse.CheckPayment) concurrent.response).returnSuccess) {
					LogUtils.d(LOG_TAG, "fetchPayment: vailPackage:" + ((ApiResponse.CheckPayment) concurrent.response).params.vailPackage);
					if (!((ApiResponse.CheckPayment) concurrent.response).params.vailPackage) {
						LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RESPONSE_NEED_PAYMENT));
					}
				} else {
					LogUtils.d(LOG_TAG, "fetchPayment error:" + ((ApiResponse.CheckPayment) concurrent.response).returnErrMsg);
				}
			}
		}
	}
	/**
	 * If the last check finished 30 s ago, this returns at once; at 60 s or more, it runs both
	 * checks. lastCheckTime is read after both calls, so the minute counts from when they finish.
	 */
	private void checkStatusPeriodically() {
		long now = System.currentTimeMillis();
		if (now - lastCheckTime < CHECK_INTERVAL_MS) return;
		fetchPayment();
		fetchDeviceOnline();
		lastCheckTime = System.currentTimeMillis();
	}

	/**
	 * Waits up to interval milliseconds on lock, and release's notifyAll ends the wait early. An
	 * interrupt is printed and the loop carries on.
	 */
	private void pause(long interval) {
		synchronized (lock) {
			try {
				lock.wait(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * An empty address is replaced by a fixed placeholder and stored back, so later rebroadcasts
	 * reuse it. The extras go under the keys lat, lng, time and address.
	 */
	private void broadcastLocation() {
		lastUpdateTime = System.currentTimeMillis();
		Intent broadcast = new Intent(RESPONSE_UPDATE_MAP_LOCATION);
		if (TextUtils.isEmpty(address)) address = "未知位置";
		broadcast.putExtra("lat", latitude).putExtra("lng", longitude).putExtra("time", vehicleTime).putExtra("address", address);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
	}
	/**
	 * Clears the flag and wakes a pending pause, so the loop sees the flag without waiting out the
	 * ten seconds; a thread blocked in resolveAddress or in await is not woken here.
	 */
	public void release() {
		running = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	@Override
	public void run() {
		// The address cache is loaded before the receiver and the loop so lookups can hit it, and
		// it is saved once the loop exits.
		LocationCacheShort.getInstance().load(activity);
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sendLocationUpdate(RemoteKitThread.this);
			}
		};
		LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, new IntentFilter(REQUEST_UPDATE_MAP_LOCATION));
		// Each pass fetches the location, runs the status checks if they are due, and then pauses
		// for 10 s.
		while (running && !activity.isFinishing()) {
			fetchCarLocation();
			checkStatusPeriodically();
			pause(10000);
		}
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
		LocationCacheShort.getInstance().save(activity);
	}
}
