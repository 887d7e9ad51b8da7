/*
 * Drives the phone's link to the recorder device over the device's WiFi hotspot and keeps the
 * device's state in static fields. connect() marks the state CONNECTING, starts a WiFi monitor,
 * then either uses the WiFi already joined or re-enables the last saved device network. Once WiFi
 * is up, the gateway becomes the device address and the network is locked. A worker thread then
 * reads record status, firmware, WiFi credentials and settings before onDeviceConnected marks
 * CONNECTED and starts the heartbeat and socket listener. A connect timeout and a delayed
 * disconnect, both posted on the shared handler, guard these steps, and disConnect tears
 * everything down.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.SocketListener;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FWVersionResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MenuItemResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MovieSizeResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SsidAndPwdResponse;
import com.quarero.lib.dr.res.setting.config.ItemWrapper;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This is where all entry for:
 * connect
 * monitor wifi
 * disconnect
 */
public class DeviceKit {

	private static final String TAG = "DeviceKit";

	private static final String rtspStreamKey = "is_rtsp_stream";
	private static StringBuilder logBuilder;

	public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

	// <---- Constants ------->
	public static final int MODE_PHOTO = 0x00;
	public static final int MODE_MOVIE = 0x01;
	public static final int MODE_PLAYBACK = 0x02;
	/**
	 * Grace period a CONNECTED session gets after WiFi drops; rejoining the saved network within
	 * it cancels the pending disconnect.
	 */
	public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
	/**
	 * How long connectSavedWifi waits for the saved network; while that task is pending, a WiFi
	 * connect is treated as one this class started.
	 */
	private static final long CONNECT_TIMEOUT = 20 * 1000;

	// <---- Runtime ------->
	private static Runnable connectTimeoutTask;
	private static Runnable delayDisConnectTask;
	/**
	 * Non-null while the device check runs; connectDeviceAsync refuses to start a second one, and
	 * the thread clears it when it finishes.
	 */
	private static Thread connectThread;
	private static WifiStateMonitor wifiStateMonitor;
	private static SocketListener socketListener;

	/**
	 * Starts at the default address and is replaced by the WiFi gateway in useGatewayAsDeviceIp;
	 * the URL builders and the RTSP probe all read it.
	 */
	public static String deviceIP = "192.168.1.254";
	public static String fwVersion;
	public static String wifiSSID;
	public static String wifiPWD;
	/**
	 * Set to ING when the settings fetch starts and to DONE or ERROR from the all-settings result.
	 */
	public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
	public static AllSettingsResponse settings;

	private static String[] cameraModes = new String[]{"0", "1", "2", "3", "4", "5"};
	/**
	 * Index of the last mode returned by getNextCameraMode, so the first call returns the entry
	 * after index 0.
	 */
	private static int cameraModeIndex = 0;
	public static int currentMode = -1;
	public static boolean sdcardFormatted = false;
	public static int sdcardStatus = 0;
	public static int recordStatus;
	public static int gsensorLevel;

	// <---- Settings ------->
	public static String soundIndicator;
	public static String recordMode;
	public static String videoRes;
	public static String imageRes;
	public static String wDR;
	public static String watermark;
	public static String gSensor;
	public static String loopingVideo;
	public static String moviePark;
	public static String moveObserve;
	public static String parkGSensor;
	public static String parkingMode;
	public static String detectBattery;
	public static String collisionAlarm;
	public static String upgradeCheck;
	public static String malfunctionRemind;

	// <---- Logic ------->
	private static DrHelper.State state = DrHelper.State.IDLE;
	/**
	 * -1 means no saved device network; compared with the current network id to tell whether a
	 * WiFi reconnect landed on the device network.
	 */
	private static int savedNetworkId = -1;

	// <---- Statics ------->
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
	/**
	 * Created by init() on the calling thread; every timeout and delay task is posted here, so
	 * init() must run before connect().
	 */
	private static Handler handler;

	public static void notifyWifiConnectivityChanged() {
		onWifiConnectivityChanged();
	}

	private static void useGatewayAsDeviceIp() {
		DrHelper.addPrepareLog("192.168.1.254");
		String gateway = WiFiUtils.getInstance().getGateway();
		DeviceKit.deviceIP = gateway == null ? "192.168.1.254" : gateway;
		DrHelper.addConnectLog("记录仪当前IP：" + DeviceKit.deviceIP);
		if (!DeviceKit.deviceIP.equals("192.168.1.254")) {
			DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
		}

		// The device check starts only after the network lock calls back, so requests go out over
		// the device WiFi.
		WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
			@Override
			public void run() {
				onWifiLockedConnect();
			}
		});
	}

	/**
	 * Auto run connect, if WiFi is Connected
	 */
	private static void checkWifiAndConnect() {
		// Starts a fresh connect log; a connected WiFi goes straight to the device check,
		// otherwise the saved network is re-enabled and the check waits for a connectivity
		// callback.
		DrHelper.newConnectLog();
		DrHelper.addConnectLog("开始检查WiFi连接");
		if (WiFiUtils.getInstance().isWifiConnected()) {
			DrHelper.addConnectLog("WiFi已连接");
			useGatewayAsDeviceIp();
		} else {
			// WiFi Disconnected
			DrHelper.addConnectLog("WiFi未连接");
			connectSavedWifi();
		}
	}

	private static String currentDateString() {
		// Builds a new formatter per call and appends a newline.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
	}

	private static String currentTimeString() {
		return timeFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Any failed device check ends in a full disConnect, which also moves CONNECTING to
	 * DISCONNECTED.
	 */
	private static void onDeviceConnectFailed() {
		DrHelper.addConnectLog("连接设备失败");
		LogUtils.d(TAG, "onCheckAPIFailed");
		disConnect();
	}

	/**
	 * Runs on the connect worker thread, so the network probes below do not block the handler
	 * thread.
	 */
	private static void onDeviceConnected() {
		DrHelper.addConnectLog("连接设备成功");
		LogUtils.d(TAG, "onCheckAPISucceeded");
		detectStreamProtocol();
		// The network id is saved even when the state check below returns early, so the next
		// connectSavedWifi can find this network.
		saveCurrentWifi();
		// If a disconnect ran while the check was in flight, the state is no longer CONNECTING and
		// the session is not started.
		if (!isConnecting()) {
			return;
		}
		setState(DrHelper.State.CONNECTED);
		DrHelper.get().startHeartBeat();
		startSocketListener();

		// Start Net bridge
		SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_bszy_rs_4g", Context.MODE_PRIVATE);
		if (sp.getBoolean("enable_net_bridge", false)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NetBridgeManager.getInstance().start();
				}
			}, 1000);
		}
	}

	/**
	 * Probes the protocol stored last time first and stores whichever answers, so the live URL
	 * follows it; when neither answers the stored choice is kept and false is returned.
	 */
	private static boolean detectStreamProtocol() {
		Application context = ContextForever.get();
		String prefsName = DRApplication.code();
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (sp.getBoolean(rtspStreamKey, true)) {
			// detect rtsp, if failed detect http
			if (isRtspReachable()) {
				sp.edit().putBoolean(rtspStreamKey, true).apply();
				return true;
			} else if (isHttpReachable()) {
				sp.edit().putBoolean(rtspStreamKey, false).apply();
				return true;
			} else {
				return false;
			}
		} else {
			// detect http, if failed detect rtsp
			if (isHttpReachable()) {
				sp.edit().putBoolean(rtspStreamKey, false).apply();
				return true;
			} else if (isRtspReachable()) {
				sp.edit().putBoolean(rtspStreamKey, true).apply();
				return true;
			} else {
				return false;
			}
		}
	}

	private static boolean isSameSubnet() {
		String myWifiIP = WiFiUtils.getInstance().getWifiIP();
		LogUtils.d(TAG, "Device IP:" + "192.168.1.254" + ", My IP:" + myWifiIP);
		if (!TextUtils.isEmpty(myWifiIP)) {
			int lastDotIndex = myWifiIP.lastIndexOf(".");
			if (lastDotIndex != -1) {
				return "192.168.1.254".startsWith(myWifiIP.substring(0, lastDotIndex));
			}
		}
		return false;
	}

	private static boolean isHttpReachable() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(getLiveHttpUrl()).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			// Any HTTP status counts as reachable, because only an IOException marks the stream as
			// absent. Both the connect and the read are bounded.
			c.getResponseCode();
			c.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A plain TCP connect to port 554, the standard RTSP port, within 5 seconds; no RTSP request
	 * is sent.
	 */
	private static boolean isRtspReachable() {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
			socket.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies entries of the device status map into the named fields by setting id; with no
	 * settings the fields keep their previous values, and a missing id yields null.
	 */
	private static void loadSettingValues() {
		if (settings != null) {
			soundIndicator = settings.curStatusMap.get(2007);
			recordMode = settings.curStatusMap.get(2012);
			videoRes = settings.curStatusMap.get(2002);
			imageRes = settings.curStatusMap.get(1002);
			wDR = settings.curStatusMap.get(2004);
			watermark = settings.curStatusMap.get(2008);
			gSensor = settings.curStatusMap.get(2011);
			loopingVideo = settings.curStatusMap.get(2003);
			moviePark = settings.curStatusMap.get(3038);
			moveObserve = settings.curStatusMap.get(2006);
			parkGSensor = settings.curStatusMap.get(8071);
			parkingMode = settings.curStatusMap.get(6001);
			detectBattery = settings.curStatusMap.get(6002);
			collisionAlarm = settings.curStatusMap.get(8064);
			upgradeCheck = settings.curStatusMap.get(8061);
			malfunctionRemind = settings.curStatusMap.get(8062);
		}
	}

	/**
	 * A pending connect timeout marks a connection attempt started by connectSavedWifi.
	 */
	private static synchronized boolean isConnectTimeoutPending() {
		return connectTimeoutTask != null;
	}

	private static synchronized void stopDelayDisConnect() {
		if (delayDisConnectTask != null) {
			LogUtils.d(TAG, "stopDelayDisConnect");
			handler.removeCallbacks(delayDisConnectTask);
			delayDisConnectTask = null;
		}
	}

	/**
	 * Stores the status before testing it, so later calls to isRecording() see the same value.
	 */
	public static boolean isRecording(int status) {
		recordStatus = status;
		return isRecording();
	}

	public static void onSettingsLoaded() {
		loadSettingValues();
	}

	public static void notifyDeviceConnected() {
		onDeviceConnected();
	}

	/**
	 * State goes to CONNECTING first because the WiFi callbacks and onDeviceConnected check it.
	 */
	public static void connect() {
		setState(DrHelper.State.CONNECTING);
		startWifiMonitor();
		checkWifiAndConnect();
	}

	public static void notifyDeviceConnectFailed() {
		onDeviceConnectFailed();
	}

	/**
	 * Safe to call repeatedly: each helper checks its own reference before stopping it.
	 */
	public static void disConnect() {
		DrHelper.addConnectLog("断开连接");

		WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
		// Let heart beat stop
		DrHelper.get().stopHeartBeat();

		// Stop socket listener
		stopSocketListener();

		// Prints the caller's stack trace to the log without leaving this method.
		try {
			throw new RuntimeException("disConnect trace");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stop wifi monitor
		stopWifiMonitor();
		// Stop connecting Task
		cancelConnectTimeout();
		stopDelayDisConnect();
		disableSavedWifi();
		// Reset state
		if (isConnected() || isConnecting()) {
			setState(DrHelper.State.DISCONNECTED);
		}

		WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
		NetBridgeManager.getInstance().stop();

	}


	/**
	 * Connect to saved Wifi network.
	 */
	private static void connectSavedWifi() {
		DrHelper.addConnectLog("连接已经保存的WiFi");

		// Any previous timeout is cancelled first so only one attempt is timed.
		DrHelper.isAdvanceConnect();
		LogUtils.d(TAG, "connectSavedWifi");
		// Cancel previous check
		cancelConnectTimeout();
		// Load saved network
		savedNetworkId = loadNetworkId();
		// loadNetworkId returns -1 when nothing valid is stored.
		if (savedNetworkId >= 0) {
			// loadNetworkId has already checked that this id exists on the phone.
			DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
			// Disconnect any others if connected
			WiFiUtils.getInstance().disconnect();
			// Wait for disconnect
			try {
				// Blocks the calling thread briefly so the disconnect settles before the saved
				// network is enabled.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Connect to saved network
			startConnectTimeout();
			boolean isConnectSuccess = WiFiUtils.getInstance().enableWifi(savedNetworkId);
			if (isConnectSuccess) {
				DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
			} else {
				DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
				// If enabling fails, the timeout started above is cancelled inside disConnect.
				disConnect();
			}
		} else {
			DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
			DrHelper.addResultLog("请先连接记录仪WiFi");
			disConnect();
		}
	}

	public static boolean isRecording() {
		// Any positive status counts as recording; zero or negative does not.
		return recordStatus > 0;
	}

	private static synchronized void cancelConnectTimeout() {
		if (connectTimeoutTask != null) {
			handler.removeCallbacks(connectTimeoutTask);
			connectTimeoutTask = null;
		}
	}

	private static void stopSocketListener() {
		if (socketListener != null) {
			socketListener.stopListener();
			socketListener = null;
		}
	}

	private static void stopWifiMonitor() {
		if (wifiStateMonitor != null) {
			wifiStateMonitor.stop();
			wifiStateMonitor = null;
		}
	}

	/**
	 * Disable saved network when connecting in advance mode.
	 */
	private static void disableSavedWifi() {
		// Runs only in advance connect mode; otherwise the saved network stays enabled.
		if (!DrHelper.isAdvanceConnect()) {
			LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
			return;
		}
		int savedNetworkId = loadNetworkId();
		if (savedNetworkId >= 0) {
			WiFiUtils.getInstance().disconnect();

			boolean isDisableSuccess = WiFiUtils.getInstance().disableWifi(savedNetworkId);
			if (!isDisableSuccess) {
				// Failure is only reported through a local broadcast; the stored id is kept.
				LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
			}
		}
	}

	/**
	 * Called on both WiFi connect and WiFi loss; it must tell a reconnect during a live session
	 * from a connect this class started.
	 */
	private static void onWifiConnectivityChanged() {
		if (WiFiUtils.getInstance().isWifiConnected()) {
			DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
			// Connected
			boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
			// A live session that rejoined a different network is ended at once, because the
			// device address would be wrong.
			if (isConnected() && !isCorrectNetworkId) {
				// If connected, but network changed, disconnect
				LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
				disConnect();
				return;
			} else if (isConnected()) {
				LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
				stopDelayDisConnect();
				return;
			}

			// Check CGI if not connected
			LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
			boolean isConnectFromUser = isConnectTimeoutPending();
			DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
			// A connect is acted on only when it is the saved network and a connect timeout is
			// pending; other connects are ignored.
			if (isCorrectNetworkId && isConnectFromUser) {
				DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
				LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");

				cancelConnectTimeout();

				LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");

				useGatewayAsDeviceIp();
			}
		} else {
			DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
			// Disconnected
			LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
			// While the connect timeout is pending, a WiFi loss is ignored and the timeout
			// decides.
			if (!isConnectTimeoutPending()) {
				LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
				if (isConnected()) {
					// A live session waits RECONNECT_WIFI_TIMEOUT, 10 seconds, before
					// disconnecting; any other state disconnects now.
					startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
				} else {
					// Disconnect
					disConnect();
				}
			}
		}
	}

	public static void onWifiLockedConnect() {
		connectDeviceAsync();
	}

	/**
	 * Checks the device API on a worker thread and loads the device settings.
	 */
	private static synchronized void connectDeviceAsync() {
		// Only one device check runs at a time; a second request while one runs is dropped.
		if (connectThread != null) {
			return;
		}
		DrHelper.addConnectLog("开始连接设备");
		connectThread = new Thread() {
			@Override
			public void run() {
				// Device check CGI Begin >>
				DeviceResponse recordStatusResponse = DeviceApi.getRecordStatus(ApiCallback.sync());
				DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (recordStatusResponse.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
				DrHelper.addConnectLog("检查指令执行状态：" + recordStatusResponse.status);

				// The check goes on only when the reply comes from the device network and reports
				// success.
				if (recordStatusResponse.isDVRNetwork() && recordStatusResponse.isOK()) {
					DrHelper.addConnectLog("检查指令执行成功");
					// 1. get firmware version
					FWVersionResponse fwVersionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
					DeviceKit.fwVersion = fwVersionResponse.fwVersion;

					// 2. set device date/time
					DeviceApi.setDeviceDate(ApiCallback.sync());
					DeviceApi.setDeviceTime(ApiCallback.sync());

					// 3. read device wifi ssid and wifi password
					DeviceKit.wifiSSID = WiFiUtils.getInstance().getSafeSSID();
					SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
					// The SSID read from the phone wins; the one reported by the device is used
					// only when that is empty.
					DeviceKit.wifiSSID = TextUtils.isEmpty(DeviceKit.wifiSSID) ? ssidAndPwdResponse.ssid : DeviceKit.wifiSSID;
					DeviceKit.wifiPWD = ssidAndPwdResponse.password;

					// 4. get all settings
					DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
					AllSettingsResponse allSettingsResponse = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
					// Settings are stored even when the response failed, so getSetting may read a
					// failed response's map.
					DeviceKit.settings = allSettingsResponse;
					if (allSettingsResponse.isOK()) {
						onSettingsLoaded();

						MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
						DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
						// The menu result replaces the dynamic config before the movie size item
						// is added to it.
						settings.dynamicConfig = menuItemResponse.dynamicConfig;
						MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
						DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());

						// Resolution texts are added as a "video_resolution" item only when the
						// device returned at least one.
						if (movieSizeResponse.texts != null && movieSizeResponse.texts.size() > 0) {
							// SAVE TEXTS
							settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(movieSizeResponse.name,
									"video_resolution", movieSizeResponse.ids, movieSizeResponse.texts
							));
						}
						DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
					} else {
						DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
					}

					// Record status from the first check is stored only after settings are loaded.
					DeviceKit.recordStatus = recordStatusResponse.value;

					notifyDeviceConnected();
				} else {
					// Connect failed with response error
					DrHelper.addConnectLog("连接返回错误数据（" + recordStatusResponse.status +"）");
					if (!recordStatusResponse.isDVRNetwork()) {
						DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
					}
					notifyDeviceConnectFailed();
				}
				// Clears the guard so a later connect can start a new check.
				setConnectThread(null);
			}
		};
		connectThread.start();
	}

	public static Thread setConnectThread(Thread thread) {
		connectThread = thread;
		return thread;
	}

	/**
	 * Turning WiFi off ends the session; connects and disconnects go through the connectivity
	 * handler.
	 */
	private static void startWifiMonitor() {
		wifiStateMonitor = WifiStateMonitor.create();
		wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
			@Override
			public void onWiFiEnable() {
				LogUtils.d(TAG, "onWifiEnable");
			}

			@Override
			public void onWiFiDisable() {
				LogUtils.d(TAG, "onWiFiDisable");
				disConnect();
			}

			@Override
			public void onWiFiConnected() {
				LogUtils.d(TAG, "onWiFiConnected");
				notifyWifiConnectivityChanged();
			}

			@Override
			public void onWiFiDisconnected() {
				LogUtils.d(TAG, "onWiFiDisconnected");
				notifyWifiConnectivityChanged();
			}
		});
		wifiStateMonitor.start();
	}

	/**
	 * Returns the stored id only if that network still exists on the phone; otherwise it clears
	 * the stored value to -1 and returns -1.
	 */
	public static int loadNetworkId() {
		SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
		int savedNetworkId = sp.getInt("SP_NETWORK_ID", -1);
		if (WiFiUtils.getInstance().isNetworkIdExists(savedNetworkId)) {
			return savedNetworkId;
		} else {
			saveNetworkId(-1);
			return -1;
		}
	}

	/**
	 * Save current network id to preference
	 */
	public static void saveCurrentWifi() {
		// Updates the in-memory id too, which onWifiConnectivityChanged compares against.
		savedNetworkId = WiFiUtils.getInstance().getNetworkId();
		saveNetworkId(savedNetworkId);
	}

	public static void saveNetworkId(int networkId) {
		SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
		sp.edit().putInt("SP_NETWORK_ID", networkId).apply();
	}

	/**
	 * Save current wifi SSID and password for sync
	 */
	public static void saveSsidAndPwdToSync() {
		// Stores the SSID and password read during connect under this app's code.
		DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
	}

	public static void setSetting(int settingId, String value) {
		// Ignored when no settings have been fetched.
		if (settings != null) {
			settings.curStatusMap.put(settingId, value);
		}
	}

	public static String getSetting(int settingId) {
		if (settings != null) {
			return settings.curStatusMap.get(settingId);
		}
		// Null before settings are fetched or for an id the map lacks.
		return null;
	}

	/* <---- Mode ------> */
	public static boolean isMovieMode() {
		return currentMode == MODE_MOVIE;
	}

	public static boolean isPhotoMode() {
		return currentMode == MODE_PHOTO;
	}

	public static boolean isPlaybackMode() {
		return currentMode == MODE_PLAYBACK;
	}

	/* <---- WIFI ------> */
	public static String getHttpPrefix() {
		return "http://" + deviceIP;
	}

	public static String getLiveHttpUrl() {
		return "http://" + deviceIP + ":8192";
	}

	public static String getLiveRtspUrl() {
		return "rtsp://" + deviceIP + "/xxxx.mov";
	}

	public static String getLiveStreamURL() {
		// Follows the protocol stored by detectStreamProtocol, defaulting to RTSP.
		return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
	}

	public static boolean isRTSPStream() {
		Application context = ContextForever.get();
		String prefsName = DRApplication.code();
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getBoolean(rtspStreamKey, true);
	}

	public static boolean isSDReady() {
		return sdcardStatus == 1;
	}

	/* <---- State    ----> */
	public static boolean isConnected() {
		return state == DrHelper.State.CONNECTED;
	}

	public static boolean isConnecting() {
		return state == DrHelper.State.CONNECTING;
	}

	public static boolean isDisconnected() {
		return state == DrHelper.State.DISCONNECTED;
	}

	public static boolean isDisconnecting() {
		return state == DrHelper.State.DISCONNECTING;
	}

	public static boolean isIdle() {
		return state == DrHelper.State.IDLE;
	}

	public static synchronized DrHelper.State getState() {
		return state;
	}

	public static String getNextCameraMode() {
		// Advances before reading and wraps: index 5 becomes 6 % 6 = 0 and returns "0".
		cameraModeIndex += 1;
		cameraModeIndex = cameraModeIndex % cameraModes.length;
		return cameraModes[cameraModeIndex];
	}

	public static void init() {
		handler = new Handler();
	}

	private static synchronized void startDelayDisConnect(long delay) {
		// Replaces any pending delayed disconnect, so only the latest delay counts.
		stopDelayDisConnect();
		LogUtils.d(TAG, "startDelayDisConnect");
		delayDisConnectTask = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
				disConnect();
			}
		};
		// Runs on the handler's thread after the delay unless stopDelayDisConnect removes it
		// first.
		handler.postDelayed(delayDisConnectTask, delay);
	}

	/**
	 * Replaces any earlier timeout; when it fires after 20 seconds it logs a hint and disconnects.
	 */
	private static synchronized void startConnectTimeout() {
		cancelConnectTimeout();
		connectTimeoutTask = new Runnable() {
			@Override
			public void run() {
				DrHelper.addConnectLog("自动连接记录仪WiFi超时");
				DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
				disConnect();
			}
		};
		handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
	}

	private static void startSocketListener() {
		// Only one listener exists at a time; each notify id from the device is passed to
		// NovaErrorKit.parse.
		if (socketListener == null) {
			socketListener = new SocketListener(new SocketListener.Callback() {
				@Override
				public void onNotify(int notifyId) {
					NovaErrorKit.parse(notifyId);
				}
			});
			socketListener.startListener();
		}
	}

	public static synchronized void setState(String newState) {
		// Enum.valueOf throws for a name that is not a State constant.
		DrHelper.State state = DrHelper.State.valueOf(newState);
		setState(state);
	}

	/**
	 * Every call posts the state through DrHelper, even when it has not changed.
	 */
	public static synchronized void setState(DrHelper.State state) {
		LogUtils.d(TAG, "setState:" + state);
		DeviceKit.state = state;
		DrHelper.postStatus(state);
	}
}
