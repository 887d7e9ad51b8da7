/*
 * Tracks the link to a camera device reached over its Wi-Fi hotspot, and keeps the device's
 * last-read settings in static fields shared by the app. connect() sets CONNECTING and starts a
 * Wi-Fi monitor. It then either probes the gateway at once or enables the saved camera network and
 * waits for the monitor to report it, under a 20-second timeout. The probe runs a background
 * thread of blocking DeviceApi calls and ends in handleConnectSuccess or handleConnectFailure;
 * success starts the heartbeat and socket listener, and disConnect() stops them again. init() must
 * run before connect, because every delayed task goes through its Handler.
 */
package com.quarero.app.dr.novatek_mxsx.device;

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
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 管理设备连接状态的管理器
 */
public class DeviceKit {

	/**
	 * Key in the app-code preferences recording whether live view uses RTSP; a missing value reads
	 * as true.
	 */
	private static final String KEY_RTSP_STREAM = "is_rtsp_stream";
	/**
	 * Device notify codes that handleCustomNotify maps to urgencyState 1 and 0.
	 */
	private static final int CODE_URGENCY_ON = 8;
	private static final int CODE_URGENCY_OFF = 9;

	public static final int MODE_PHOTO = 0;
	public static final int MODE_MOVIE = 1;
	public static final int MODE_PLAYBACK = 2;
	/**
	 * Milliseconds connectSavedWifi waits for the saved network before giving up through
	 * disConnect.
	 */
	private static final long SAVED_WIFI_TIMEOUT = 20000;
	private static final String TAG = "DeviceKit";

	/**
	 * Grace period in ms after Wi-Fi drops while CONNECTED; rejoining the same network within it
	 * cancels the pending disconnect.
	 */
	public static final long RECONNECT_WIFI_TIMEOUT = 10000;


	public static String imageRes;
	public static String videoRes;
	/**
	 * Default device address; connectViaGateway replaces it with the Wi-Fi gateway whenever one is
	 * reported.
	 */
	public static String deviceIP = "192.168.1.254";
	public static String wifiSSID;
	public static String wifiPWD;
	/**
	 * Meant to hold MODE_PHOTO, MODE_MOVIE or MODE_PLAYBACK; at -1 every mode check returns false.
	 */
	public static int currentMode = -1;
	// ///////// Parameters /////////////////
	public static String motionDetect;
	public static String watermark;
	public static String gSensor;
	public static int gsensorLevel;
	public static String loopingVideo;
	public static String wDR;
	public static String movieEV;
	public static String moviePark;
	public static String rotate;
	public static String voice;
	public static int sdcardStatus;
	public static String guardFPS;
	public static String guardDuration;
	public static int recordStatus;
	public static int urgencyState;
	public static String fwVersion;
	public static AllSettingsResponse settings;
	/**
	 * Progress of the settings fetch in the connect thread: set to ING before the request, then
	 * DONE or ERROR.
	 */
	public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
	private static StringBuilder logBuilder;
	public static String soundIndicator;
	public static String recordMode;
	private static String[] cameraModes = new String[]{"0", "1", "2", "3", "4", "5"};

	/**
	 * getNextCameraMode increments before reading, so its first call returns "1", not "0".
	 */
	private static int cameraModeIndex = 0;
	/**
	 * Each task field is non-null only while its task is pending; cancel methods null it again.
	 */
	private static Runnable delayDisconnectTask;
	private static Runnable connectTimeoutTask;
	/**
	 * Written only through the synchronized setState; the is... checks read it without taking the
	 * lock.
	 */
	private static DrHelper.State state = DrHelper.State.IDLE;
	/**
	 * Non-null while a device fetch thread runs, which blocks a second fetch from starting.
	 */
	private static Thread connectThread;
	/**
	 * System network id of the camera Wi-Fi, or -1; handleWifiStateChange compares the current
	 * network against it.
	 */
	private static int savedNetworkId = -1;
	private static WifiStateMonitor wifiMonitor;
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
	private static Handler handler;
	private static SocketListener socketListener;

	/**
	 * Nulling the field matters beyond cleanup: isConnectFromUser reports false from then on.
	 */
	private static synchronized void cancelConnectTimeout() {
		if (connectTimeoutTask != null) {
			handler.removeCallbacks(connectTimeoutTask);
			connectTimeoutTask = null;
		}
	}

	private static synchronized void cancelDelayDisconnect() {
		if (delayDisconnectTask != null) {
			LogUtils.d(TAG, "stopDelayDisConnect");
			handler.removeCallbacks(delayDisconnectTask);
			delayDisconnectTask = null;
		}
	}

	/**
	 * Any connected Wi-Fi is probed directly as the device network; only with no Wi-Fi does it
	 * fall back to joining the saved camera network.
	 */
	private static void checkWifiAndConnect() {
		DrHelper.newConnectLog();
		DrHelper.addConnectLog("开始检查WiFi连接");
		if (WiFiUtils.getInstance().isWifiConnected()) {
			DrHelper.addConnectLog("WiFi已连接");
			//检查一次API
			connectViaGateway();
		} else { //WiFi未连接
			DrHelper.addConnectLog("WiFi未连接");
			connectSavedWifi();
		}
	}

	/**
	 * Tries the stream type stored last time first, then the other, and stores whichever answered.
	 * Returns false, leaving the stored value alone, only when neither answers. Example: stored
	 * true, port 554 refuses, HTTP answers, so false is stored and true returned.
	 */
	private static boolean detectStreamType() {
		SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
		boolean nowIsRTSPStream = sharedPreferences.getBoolean(KEY_RTSP_STREAM, true);
		boolean isRtspStream;
		if (nowIsRTSPStream) {
			isRtspStream = isRtspPortReachable();
			if (!isRtspStream) { // RTSP 不可连接
				if (isHttpReachable()) {
					isRtspStream = false;
				} else {
					return false;
				}
			}
		} else {
			if (isHttpReachable()) {
				isRtspStream = false;
			} else {
				isRtspStream = isRtspPortReachable();
				if (!isRtspStream) return false;
			}
		}
		sharedPreferences.edit().putBoolean(KEY_RTSP_STREAM, isRtspStream).apply();
		return true;
	}

	/**
	 * Tears down heartbeat, socket listener, monitor, pending timers and the saved network. The
	 * listener, monitor and timer steps check for null first, so repeat calls skip them.
	 */
	public static void disConnect() {
		DrHelper.addConnectLog("断开连接");
		WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
		DrHelper.get().stopHeartBeat();
		stopSocketListener();
		// Throwing and catching here only prints the current call stack, showing which path
		// triggered the disconnect.
		try {
			throw new RuntimeException("disConnect trace");
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopWifiMonitor();
		cancelConnectTimeout();
		cancelDelayDisconnect();
		disableSavedWifi();
		// Only CONNECTED or CONNECTING move to DISCONNECTED, so an IDLE kit stays IDLE and no
		// extra status is posted.
		if (isConnected() || isConnecting()) {
			setState(DrHelper.State.DISCONNECTED);
		}
		WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
		NetBridgeManager.getInstance().stop();
	}


	/**
	 * Public entry points forwarding to private handlers; the connect thread and Wi-Fi monitor
	 * call these.
	 */
	public static void onDeviceConnected() {
		handleConnectSuccess();
	}

	public static void onDeviceConnectFailed() {
		handleConnectFailure();
	}

	public static void onWifiStateChanged() {
		handleWifiStateChange();
	}

	public static void startDeviceConnect() {
		startFetchingDeviceInfo();
	}

	/**
	 * 加载设置字段
	 */
	public static void loadSettingsFields() {
		loadSettingValues();
	}

	/**
	 * 连接设备
	 **/
	public static void connect() {
		// Must come first: handleConnectSuccess only finishes while the state is still CONNECTING.
		setState(DrHelper.State.CONNECTING);
		// Started before the Wi-Fi check, so events from joining the saved network reach
		// handleWifiStateChange.
		startWifiMonitor();
		checkWifiAndConnect();
	}

	/**
	 * Drops the current Wi-Fi, arms the timeout and asks the system to enable the saved camera
	 * network. Completion arrives through the Wi-Fi monitor, which probes the gateway only while
	 * this timeout is pending. A missing or stale saved id, or a failed enable, disconnects at
	 * once.
	 */
	private static void connectSavedWifi() {
		DrHelper.addConnectLog("连接已经保存的WiFi");
		DrHelper.isAdvanceConnect();
		LogUtils.d(TAG, "connectSavedWifi");
		cancelConnectTimeout();
		savedNetworkId = loadNetworkId();
		if (savedNetworkId >= 0) {
			String ssid = WiFiUtils.getInstance().getSSID(savedNetworkId);
			DrHelper.addConnectLog("已保存的WiFi名称：" + ssid);
			WiFiUtils.getInstance().disconnect();
			try {
				// Short pause between dropping the current network and enabling the saved one.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Armed before enableWifi, so a monitor callback firing right after already sees
			// connectTimeoutTask set.
			scheduleConnectTimeout();
			if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
				DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
				//做超时处理
			} else {
				DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
				disConnect();
			}
		} else { //未找到已连接过的WiFi
			DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
			DrHelper.addResultLog("请先连接记录仪WiFi");
			disConnect();
		}
	}


	/**
	 * Runs only in advance-connect mode; it drops and disables the saved camera network and
	 * broadcasts locally when disabling fails.
	 */
	private static void disableSavedWifi() {
		if (!DrHelper.isAdvanceConnect()) {
			LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
			return;
		}
		int networkId = loadNetworkId();
		if (networkId >= 0) {
			WiFiUtils.getInstance().disconnect();
			boolean result = WiFiUtils.getInstance().disableWifi(networkId);
			if (!result) {
				LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
			}
		}
	}

	private static String currentTimeText() {
		return timeFormat.format(new Date(System.currentTimeMillis()));
	}

	private static String currentDateText() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
	}


	/**
	 * These URLs are built from the current deviceIP, so they point at the gateway found by the
	 * last probe.
	 */
	public static String getHttpPrefix() {
		return "http://" + deviceIP;
	}

	public static String getLiveHttpUrl() {
		return "http://" + deviceIP + ":8192";
	}


	public static String getLiveRtspUrl() {
		return "rtsp://" + deviceIP + "/xxxx.mov";
	}

	/**
	 * Reads the stored flag only; detectStreamType is what refreshes it during connection.
	 */
	public static String getLiveStreamURL() {
		if (DeviceKit.isRTSPStream()) {
			return getLiveRtspUrl();
		}
		return getLiveHttpUrl();
	}

	/**
	 * Wraps with modulo: index 5 becomes 6 % 6 = 0, returning "0".
	 */
	public static String getNextCameraMode() {
		cameraModeIndex++;
		cameraModeIndex %= cameraModes.length;
		return cameraModes[cameraModeIndex];
	}

	/**
	 * Returns null when no settings have been fetched or the id has no entry.
	 */
	public static String getSetting(int key) {
		if (settings != null) {
			return settings.curStatusMap.get(key);
		}
		return null;
	}

	public static synchronized DrHelper.State getState() {
		return state;
	}

	/**
	 * Only codes 8 and 9 change urgencyState and refresh the play UI; others return false so the
	 * caller can handle them.
	 */
	public static boolean handleCustomNotify(int code) {
		boolean handled = false;
		if (code == CODE_URGENCY_ON) {
			urgencyState = 1;
			handled = true;
		} else if (code == CODE_URGENCY_OFF) {
			urgencyState = 0;
			handled = true;
		}
		if (handled) {
			NotifyKit.refreshPlayActUI();
		}
		return handled;
	}


	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
	 * thread such as the main thread.
	 */
	public static void init() {
		handler = new Handler();
	}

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

	public static boolean isMovieMode() {
		return currentMode == MODE_MOVIE;
	}

	public static boolean isPhotoMode() {
		return currentMode == MODE_PHOTO;
	}

	public static boolean isPlaybackMode() {
		return currentMode == MODE_PLAYBACK;
	}

	/**
	 * True only while a saved-Wi-Fi join is pending; that is the only case in which a new Wi-Fi
	 * connection starts the gateway probe.
	 */
	private static synchronized boolean isConnectFromUser() {
		return connectTimeoutTask != null;
	}

	/**
	 * Any HTTP response code counts as reachable; only an IOException, including the 5-second
	 * connect or read timeout, counts as unreachable.
	 */
	private static boolean isHttpReachable() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(DeviceKit.getLiveHttpUrl()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.getResponseCode();
			connection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean isRTSPStream() {
		SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(KEY_RTSP_STREAM, true);
	}

	public static boolean isRecording() {
		return recordStatus > 0;
	}

	/**
	 * Stores the given status as a side effect before testing it.
	 */
	public static boolean isRecording(int recordStatus) {
		DeviceKit.recordStatus = recordStatus;
		return isRecording();
	}

	public static boolean isSDReady() {
		return sdcardStatus == 1;
	}

	public static boolean isUrgencyRecording() {
		return urgencyState == 1; //1处于紧急录状态
	}

	/**
	 * Compares the phone's prefix against the fixed default address, not against deviceIP.
	 */
	private static boolean isSameSubnet() {
		String myIP = WiFiUtils.getInstance().getWifiIP();
		LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + myIP);
		if (!TextUtils.isEmpty(myIP)) {
			//我的手机连接IP：192.168.1.12  记录仪IP：192.168.1.254 属于同一网络子网
			int dot = myIP.lastIndexOf(".");
			if (dot != -1) {
				String myPrefix = myIP.substring(0, dot); //192.168.1
				return "192.168.1.254".startsWith(myPrefix);
			}
		}
		return false;
	}

	/**
	 * A stored id that no longer exists in the system Wi-Fi list is overwritten with -1, and -1 is
	 * returned.
	 */
	public static int loadNetworkId() {
		int id = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
		if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
			return id;
		}
		DeviceKit.saveNetworkId(-1);
		return -1;
	}

	public static void saveNetworkId(int networkId) {
		ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
	}

	/**
	 * Only a TCP connect to port 554 within 5 seconds; no RTSP request is sent.
	 */
	private static boolean isRtspPortReachable() {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static void handleConnectFailure() {
		DrHelper.addConnectLog("连接设备失败");
		LogUtils.d(TAG, "onCheckAPIFailed");
		disConnect();
	}

	/**
	 * Stream detection and saving the network run before the state check, so they happen even if
	 * disConnect ran while the thread worked. Only a kit still CONNECTING moves on to CONNECTED.
	 */
	private static void handleConnectSuccess() {
		DrHelper.addConnectLog("连接设备成功");
		LogUtils.d(TAG, "onCheckAPISucceeded");
		detectStreamType();
		saveCurrentWifi();
		if (!isConnecting()) {
			return;
		}
		setState(DrHelper.State.CONNECTED);
		DrHelper.get().startHeartBeat();
		startSocketListener();
		boolean enableNetBridge = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_mxsx", Context.MODE_PRIVATE).
				getBoolean("enable_net_bridge", false);
		// Per-plugin preference, off by default; the bridge starts one second after connecting.
		if (enableNetBridge) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NetBridgeManager.getInstance().start();
				}
			}, 1000);
		}
	}

	/**
	 * Records the current network as the camera network for later joins and for the same-network
	 * check in handleWifiStateChange.
	 */
	public static void saveCurrentWifi() {
		savedNetworkId = WiFiUtils.getInstance().getNetworkId();
		saveNetworkId(savedNetworkId);
	}

	public static void saveSsidAndPwdToSync() {
		DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
	}

	/**
	 * Ignored while settings is null.
	 */
	public static void setSetting(int settingId, String value) {
		if (settings != null) {
			settings.curStatusMap.put(settingId, value);
		}
	}


	private static void stopSocketListener() {
		if (socketListener != null) {
			socketListener.stopListener();
			socketListener = null;
		}
	}

	private static void stopWifiMonitor() {
		if (wifiMonitor != null) {
			wifiMonitor.stop();
			wifiMonitor = null;
		}
	}

	/**
	 * Checks the SD card before sending start. If the status query fails, it still sends start
	 * with the caller's callback, so recordStatus stays unchanged. A value of 0 or less fails with
	 * -2001 without sending start.
	 */
	public static void startRecordSafe(final ApiCallback<DeviceResponse> callback) {
		DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				DeviceApi.startRecord(callback);
				LogUtils.d(TAG, "GetSdCardStatus Failed:" + errorMsg);

			}

			@Override
			public void onSuccess(DeviceResponse response) {
				boolean sdReady = response.value > 0;
				if (sdReady) {
					DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
						@Override
						public void onFailure(int errorCode, String errorMsg) {
							callback.onFailure(errorCode, errorMsg);

						}

						@Override
						public void onSuccess(DeviceResponse response) {
							// Marks recording locally before the caller hears of success.
							isRecording(1);
							callback.onSuccess(response);
						}
					});
				} else {
					NovaErrorKit.parse(-100);
					callback.onFailure(-2001, "开启录像失败");
				}
			}
		});

	}

	/**
	 * 尝试连接网关
	 */
	private static void connectViaGateway() {
		DrHelper.addPrepareLog("192.168.1.254");
		String gateway = WiFiUtils.getInstance().getGateway();
		deviceIP = gateway == null ? "192.168.1.254" : gateway;
		DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
		if (!deviceIP.equals("192.168.1.254")) {
			DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
		}
		WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
			@Override
			public void run() {
				startDeviceConnect();
			}
		});

	}

	/**
	 * The text must match a State constant name exactly; anything else makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static synchronized void setState(String stateText) {
		setState(DrHelper.State.valueOf(stateText));
	}


	/**
	 * Copies selected entries of curStatusMap by numeric id; absent ids leave the matching field
	 * null.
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
			rotate = settings.curStatusMap.get(2023);
			voice = settings.curStatusMap.get(8038);
			guardFPS = settings.curStatusMap.get(3040);
			guardDuration = settings.curStatusMap.get(3041);
			motionDetect = settings.curStatusMap.get(2006);
			movieEV = settings.curStatusMap.get(2005);
		}
	}

	/**
	 * Replaces any pending timeout; when it fires after SAVED_WIFI_TIMEOUT it logs the failure and
	 * disconnects.
	 */
	private static synchronized void scheduleConnectTimeout() {
		cancelConnectTimeout();
		connectTimeoutTask = new Runnable() {
			@Override
			public void run() {
				DrHelper.addConnectLog("自动连接记录仪WiFi超时");
				DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
				disConnect();
			}
		};
		handler.postDelayed(connectTimeoutTask, SAVED_WIFI_TIMEOUT);
	}

	/**
	 * Replaces any pending delayed disconnect, so only the latest Wi-Fi drop counts toward the
	 * delay.
	 */
	private static synchronized void scheduleDelayDisconnect(long delay) {
		cancelDelayDisconnect();
		LogUtils.d(TAG, "startDelayDisConnect");
		delayDisconnectTask = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
				disConnect();
			}
		};
		handler.postDelayed(delayDisconnectTask, delay);
	}

	/**
	 * Returns its argument; passing null marks the fetch as finished so a new one may start.
	 */
	public static Thread setConnectThread(Thread thread) {
		connectThread = thread;
		return thread;
	}

	/**
	 * Every call posts the state through DrHelper.postStatus, even when it equals the current
	 * state.
	 */
	public static synchronized void setState(DrHelper.State state) {
		LogUtils.d(TAG, "setState:" + state);
		DeviceKit.state = state;
		DrHelper.postStatus(state);
	}

	/**
	 * At most one listener exists; device notify codes go to NovaErrorKit.parse.
	 */
	private static void startSocketListener() {
		if (socketListener == null) {
			socketListener = new SocketListener(new SocketListener.Callback() {
				@Override
				public void onNotify(int code) {
					NovaErrorKit.parse(code);
				}
			});
			socketListener.startListener();
		}
	}

	/**
	 * The record-status request doubles as the probe. Only a DVR network that answers OK goes on
	 * to firmware, date and time, credentials and settings, all blocking calls made in order on
	 * this thread.
	 */
	private static synchronized void startFetchingDeviceInfo() {
		if (connectThread != null) {
			return; //已经在连接中
		}
		DrHelper.addConnectLog("开始连接设备");
		connectThread = new Thread() {
			@Override
			public void run() {
				DeviceResponse status = DeviceApi.getRecordStatus(ApiCallback.sync());
				DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (status.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
				DrHelper.addConnectLog("检查指令执行状态：" + status.status);
				if (status.isDVRNetwork() && status.isOK()) { //连通了网关, 且记录仪连接OK
					DrHelper.addConnectLog("检查指令执行成功");
					FWVersionResponse versionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
					fwVersion = versionResponse.fwVersion;
					DeviceApi.setDeviceDate(ApiCallback.sync());
					DeviceApi.setDeviceTime(ApiCallback.sync());
					wifiSSID = WiFiUtils.getInstance().getSafeSSID();
					SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
					// The phone's SSID wins; the device-reported one is used only when the phone
					// gives an empty name.
					wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResponse.ssid : wifiSSID;
					wifiPWD = ssidAndPwdResponse.password;
					fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
					settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
					// Menu and movie-size queries run only after settings succeed; a non-empty
					// size list is added to the dynamic config as "video_resolution".
					if (settings.isOK()) {
						loadSettingsFields();
						MenuItemResponse menus = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
						DrHelper.addConnectLog("3031执行结果：" + menus.isOK());
						settings.dynamicConfig = menus.dynamicConfig;
						MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
						DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
						List<String> texts = movieSizeResponse.texts;
						if (texts != null && texts.size() > 0) {
							ItemWrapper movieSize = ItemWrapper.fromIdsAndTexts(movieSizeResponse.name, "video_resolution", movieSizeResponse.ids, movieSizeResponse.texts);
							settings.dynamicConfig.putItemWrapper(movieSize);
						}
						fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
					} else {
						fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
					}
					// Set before onDeviceConnected, so listeners see the device's record status
					// once CONNECTED is posted.
					recordStatus = status.value;
					DeviceKit.onDeviceConnected();
				} else {
					DrHelper.addConnectLog("连接返回错误数据（" + status.status + "）");
					if (!status.isDVRNetwork()) {
						DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
					}
					DeviceKit.onDeviceConnectFailed();
				}
				// Cleared on both paths, so a later connect can start a new fetch thread.
				DeviceKit.setConnectThread(null);
			}
		};
		connectThread.start();
	}

	/**
	 * Connect and disconnect events go to handleWifiStateChange; Wi-Fi being turned off
	 * disconnects at once; being turned on is only logged.
	 */
	private static void startWifiMonitor() {
		wifiMonitor = WifiStateMonitor.create();
		wifiMonitor.addListener(new WifiStateMonitor.Listener() {
			@Override
			public void onWiFiConnected() {
				LogUtils.d(TAG, "onWiFiConnected");
				DeviceKit.onWifiStateChanged();
			}

			@Override
			public void onWiFiDisable() {
				LogUtils.d(TAG, "onWiFiDisable");
				DeviceKit.disConnect();
			}

			@Override
			public void onWiFiDisconnected() {
				LogUtils.d(TAG, "onWiFiDisconnected");
				DeviceKit.onWifiStateChanged();
			}

			@Override
			public void onWiFiEnable() {
				LogUtils.d(TAG, "onWifiEnable");
			}
		});
		wifiMonitor.start();
	}

	/**
	 * Connected while CONNECTED: another network disconnects, the saved one cancels a pending
	 * delayed disconnect. Connected otherwise: it probes only on the saved network during a
	 * pending join. Disconnected: it is ignored during a pending join, whose own disconnect causes
	 * it. Otherwise CONNECTED gets the 10-second grace and any other state disconnects at once.
	 */
	private static void handleWifiStateChange() {
		if (WiFiUtils.getInstance().isWifiConnected()) {
			DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
			boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
			if (isConnected()) {
				if (!isCorrectNetworkId) {
					LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
					disConnect();
					return;
				}
				LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
				cancelDelayDisconnect();
			} else {
				boolean isConnectFromUser = DeviceKit.isConnectFromUser();
				DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接" + ", isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
				if (isCorrectNetworkId && isConnectFromUser) {
					cancelConnectTimeout();
					connectViaGateway();
				}
			}
		} else { //断开了的情况下
			DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
			if (!DeviceKit.isConnectFromUser()) {
				LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
				if (DeviceKit.isConnected()) {
					scheduleDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
				} else {
					disConnect();
				}
			}
		}
	}


}
