/*
 * Runs the connection to a networked device reached over the phone's WiFi, and keeps the
 * connection state and the device's settings in static fields. connect() marks the kit CONNECTING
 * and starts a WiFi monitor. If WiFi is already up, it goes straight to connectDeviceAtGateway;
 * otherwise it enables the stored network and waits for a monitor callback inside a timeout.
 * connectDeviceAtGateway starts a background thread that queries the device through DeviceApi. On
 * success, onCheckApiSucceeded moves to CONNECTED and starts the heartbeat and socket listener,
 * while disConnect tears the same pieces down. Handler callbacks and the connect thread share this
 * state, and init() must create the Handler before any timer or delayed task is posted.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.device;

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
import java.util.Locale;

/**
 * Has only static members, so every caller shares one connection, one state and one settings
 * snapshot.
 */
public class DeviceKit {

    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PHOTO = 0;
    public static final int MODE_PLAYBACK = 2;
    /**
     * In milliseconds, passed to startDelayDisconnect when WiFi drops while CONNECTED.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000; // disConnect WiFi 后的一段时间，如果重连成功则取消断开连接

    private static final String TAG = "DeviceKit";
    private static final String IS_RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * Milliseconds startWifiTimeout waits after enabling the stored network before it gives up
     * through disConnect.
     */
    private static final long SAVED_WIFI_TIMEOUT = 20000;
    /**
     * The only notify value that handleCustomNotify acts on.
     */
    private static final int CUSTOM_NOTIFY_CODE = 8;
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    public static String autoPowerOff;
    /**
     * -1 matches none of the MODE_ constants, so isMovieMode, isPhotoMode and isPlaybackMode all
     * return false until a mode is assigned.
     */
    public static int currentMode = -1;
    public static boolean multCam = false;
    /**
     * Default address, overwritten by connectDeviceAtGateway with the WiFi gateway; every URL
     * builder below reads it.
     */
    public static String deviceIP = "192.168.1.254";
    public static String fwVersion;
    public static String gSensor;
    public static int gsensorLevel;
    public static String language;
    public static String loopingVideo;
    public static String parkingGuard;
    public static String parkingMonitor;
    public static int recordStatus;
    public static boolean sdcardFormatted;
    public static int sdcardStatus;
    public static AllSettingsResponse settings;
    public static String soundIndicator;
    public static String videoRes;
    public static String wifiPWD;
    public static String wifiSSID;
    public static String version;
    /**
     * The connect thread sets this to SETTINGS_STATUS_ING while loading settings, then to DONE or
     * ERROR.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    private static String[] CAMERA_MODES = {"0", "1"};
    /**
     * Null until init(); the timeouts, the delayed disconnect and the delayed net bridge start are
     * all posted here.
     */
    private static Handler handler;

    /**
     * Starts at 0, so the first getNextCameraMode call returns "1".
     */
    private static int modeIndex = 0;
    private static SocketListener socketListener;
    /**
     * Non-null while a connect attempt runs; startConnectThread refuses to start a second one, and
     * the thread clears the field itself through setConnectThread(null).
     */
    private static Thread connectThread;
    /**
     * Besides holding the timer, a non-null value tells onWifiConnectivityChanged that
     * connectSavedWifi is waiting for the stored network.
     */
    private static Runnable wifiTimeoutTask;
    private static StringBuilder logBuilder;

    private static Runnable delayDisconnectTask;
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Network id recorded on the last success or loaded by connectSavedWifi; WiFi change events
     * compare the current network id against it.
     */
    private static int savedNetworkId = -1;
    private static WifiStateMonitor wifiStateMonitor;

    /**
     * The state is set first because onCheckApiSucceeded only finishes while the state is still
     * CONNECTING.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect(); // 开始连接流程
    }

    /**
     * Apart from the calls into other classes, each step clears a field or checks it before
     * acting, so calling this again while already torn down skips those steps.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // Prints the caller's stack without throwing, so the log shows which path asked for the
        // disconnect.
        new RuntimeException("disConnect trace").printStackTrace();
        stopWifiMonitor();
        cancelWifiTimeout();
        cancelDelayDisconnect();
        // Acts only when DrHelper.isAdvanceConnect() is true; it then disables the stored network.
        DeviceKit.disableSavedWifi();
        // The state changes only from CONNECTED or CONNECTING, so an IDLE kit stays IDLE and no
        // DISCONNECTED status is posted for it.
        if (isConnected() || isConnecting())
        {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * The stored choice defaults to RTSP and is rewritten by determineStreamMode after each
     * successful device check.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        return "http://" + DeviceKit.deviceIP + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + DeviceKit.deviceIP + "/xxxx.mov";
    }

    /**
     * Cycles through CAMERA_MODES: with two entries and modeIndex 0, the index becomes 1 and
     * returns "1"; the next call wraps to 0 and returns "0".
     */
    public static String getNextCameraMode() {
        modeIndex = (modeIndex + 1) % CAMERA_MODES.length;
        return CAMERA_MODES[modeIndex];
    }

    /**
     * Returns null both before settings have loaded and when the key is absent from the map.
     */
    public static String getSetting(int key) {
        return settings == null ? null : settings.curStatusMap.get(key);
    }

    /**
     * Locked like setState, but the isConnected-style checks below read the field without the
     * lock.
     */
    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, and before any method that posts a task.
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
     * Any positive status counts as recording.
     */
    public static boolean isRecording() {
        return recordStatus > 0;
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Keeps the id in memory for WiFi change checks and in preferences for the next
     * connectSavedWifi.
     */
    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        DeviceKit.saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK",
                Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), DeviceKit.wifiSSID, DeviceKit.wifiPWD);
    }

    public static void setSetting(int key, String value) {
        if (settings != null) {
            settings.curStatusMap.put(key, value);
        }
    }

    public static synchronized void setState(DrHelper.State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        DeviceKit.state = newState;
        DrHelper.postStatus(newState);
    }

    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Stores the given status as a side effect before testing it.
     */
    public static boolean isRecording(int recordStatus) {
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    /**
     * Returns true when no choice has been stored yet.
     */
    public static boolean isRTSPStream() {
        return ContextForever.get().getSharedPreferences(DRApplication.code(),
                Context.MODE_PRIVATE).getBoolean(IS_RTSP_STREAM_KEY, true);
    }

    /**
     * Copies selected map entries into the public fields. multCam becomes true whenever key 3028
     * is present, whatever its value. The fields keep their old values when settings is null.
     */
    private static void applySettingsToFields() {
        if (settings != null) {
            multCam = settings.curStatusMap.get(3028) != null;
            videoRes = settings.curStatusMap.get(2002);
            loopingVideo = settings.curStatusMap.get(2003);
            language = settings.curStatusMap.get(3008);
            gSensor = settings.curStatusMap.get(2011);
            parkingGuard = settings.curStatusMap.get(9991);
            parkingMonitor = settings.curStatusMap.get(9992);
            soundIndicator = settings.curStatusMap.get(2007);
            autoPowerOff = settings.curStatusMap.get(9993);
        }
    }

    /**
     * Synchronized with startDelayDisconnect, so the field and the posted callback are cleared
     * together.
     */
    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static synchronized void cancelWifiTimeout() {
        if (wifiTimeoutTask != null) {
            handler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    /**
     * Each attempt begins a new connect log, and every later step appends to it.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectDeviceAtGateway();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Falls back to the default address when the gateway is null. The device thread is started
     * from the callback given to lockWiFiNetworkIfNeeded, not directly.
     */
    private static void connectDeviceAtGateway() {
        DrHelper.addPrepareLog("192.168.1.254");
        String connectedDeviceIP = WiFiUtils.getInstance().getGateway();
        if (connectedDeviceIP == null) {
            connectedDeviceIP = "192.168.1.254";
        }
        DeviceKit.deviceIP = connectedDeviceIP;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        // 网关地址与默认设备 IP 不同时提示用户检查连接
        if (deviceIP.compareTo("192.168.1.254") != 0) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                DeviceKit.startDeviceConnect();
            }
        });
    }

    /**
     * Any stored id from 0 up is used. loadNetworkId has already reset an id whose network no
     * longer exists to -1.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        // Drops any timer left from an earlier attempt before starting a new one.
        cancelWifiTimeout();
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // The current network is dropped and the calling thread sleeps 100 ms before the
            // stored network is enabled.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timer is armed before enableWifi, so the connected event that enableWifi may
            // cause already finds isWifiTimeoutPending() true.
            startWifiTimeout();
            boolean success = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (success) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // A refused enable tears down at once instead of waiting for the timeout.
                DeviceKit.disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            DeviceKit.disConnect();
        }
    }

    /**
     * Undoes the network enable done by connectSavedWifi; it broadcasts a failure intent when the
     * network cannot be disabled.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean success = WiFiUtils.getInstance().disableWifi(networkId);
            if (!success) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    private static String currentTimeString() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Probes the preferred transport first and the other one only as a fallback. Traces:
     * preference true and port 554 open gives true; port closed but HTTP reachable gives false;
     * preference false and HTTP reachable gives false without probing RTSP; HTTP down but port
     * open gives true. When neither answers, the method returns false and the preference is left
     * unchanged.
     */
    private static boolean determineStreamMode() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(),
                Context.MODE_PRIVATE);
        boolean rtspPortAvailable = false;
        boolean rtspStream = sp.getBoolean(IS_RTSP_STREAM_KEY, true); // Default RTSP
        if (rtspStream) {
            rtspPortAvailable = isRtspPortOpen();
            if (!rtspPortAvailable) {
                if (!isHttpReachable()) {
                    return false;
                }
            }
        } else {
            boolean httpReachable = isHttpReachable();
            if (!httpReachable) {
                rtspPortAvailable = isRtspPortOpen();
                if (!rtspPortAvailable) {
                    return false;
                }
            }
        }
        sp.edit().putBoolean(IS_RTSP_STREAM_KEY, rtspPortAvailable).apply();
        return true;
    }

    /**
     * Makes blocking calls on the calling thread. settings is replaced even when the first
     * response fails. The result depends only on that first response, not on the menu or movie
     * size queries. The movie size item is added only when the response carries texts.
     */
    private static boolean fetchAllSettings() {
        settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
        if (settings.isOK()) {
            DeviceKit.applySettingsToFields();
            MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
            DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
            settings.dynamicConfig = menuItemResponse.dynamicConfig;

            MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
            DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
            if (movieSizeResponse.texts != null && movieSizeResponse.texts.size() > 0) {
                settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(movieSizeResponse.name, "movie_size", movieSizeResponse.ids, movieSizeResponse.texts));
            }
            return true;
        }
        return false;
    }

    public static boolean loadAllSettings() {
        return fetchAllSettings();
    }

    /**
     * A true result means connectSavedWifi is still waiting for the stored network.
     */
    private static synchronized boolean isWifiTimeoutPending() {
        return wifiTimeoutTask != null;
    }

    /**
     * Any HTTP response, including an error status, counts as reachable. The connect and read
     * timeouts are set, at 5 s each.
     */
    private static boolean isHttpReachable() {
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            // Reading the status code sends the request; any IOException, including either 5 s
            // timeout, makes the method return false.
            httpURLConnection.getResponseCode();
            httpURLConnection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isSameSubnet() {
        String deviceIp = "192.168.1.254";
        String myIp = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + deviceIp + ", My IP:" + myIp);
        if (!TextUtils.isEmpty(myIp)) {
            int index = myIp.lastIndexOf(".");
            if (index == -1) {
                return false;
            }
            String networkPrefix = myIp.substring(0, index);
            return deviceIp.startsWith(networkPrefix);
        }
        return false;
    }

    /**
     * Only a TCP connect to port 554 within 5 s is tried; no RTSP request is sent.
     */
    private static boolean isRtspPortOpen() {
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

    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        DeviceKit.disConnect();
    }

    /**
     * The stream probe and the network id save run before the state check, so they happen even if
     * the state left CONNECTING while the connect thread ran. In that case, the method stops
     * without posting CONNECTED. When the preference is on, the net bridge starts 1 s later on the
     * handler.
     */
    private static void onCheckApiSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        determineStreamMode();
        saveCurrentWifi();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_jxw_mkx_4g", Context.MODE_PRIVATE);
        if (sp.getBoolean("enable_net_bridge", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    public static void onDeviceConnected() {
        onCheckApiSucceeded();
    }

    /**
     * While CONNECTED, reconnecting to the same network cancels a pending delayed disconnect, and
     * landing on a different network disconnects at once. Before CONNECTED, a connected event
     * proceeds only when the network id matches and connectSavedWifi's timer is still pending.
     * Otherwise, the event is logged and ignored.
     */
    private static void onWifiConnectivityChanged() {
        boolean wifiConnected = WiFiUtils.getInstance().isWifiConnected();
        if (wifiConnected) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = DeviceKit.savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (isCorrectNetworkId) {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                } else {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isWifiTimeoutPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelWifiTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    connectDeviceAtGateway();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // Drop events are ignored while the stored-network timer runs, such as the one caused
            // by connectSavedWifi dropping the current network. A drop while CONNECTED gets a
            // grace period, and any other drop disconnects at once.
            if (!isWifiTimeoutPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {  // 已连接时延迟断开，期间重新连上同一 WiFi 则取消断开
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    DeviceKit.disConnect();
                }
            }
        }
    }

    public static void onDeviceConnectFailed() {
        onCheckApiFailed();
    }

    public static void onWifiChanged() {
        onWifiConnectivityChanged();
    }

    /**
     * An id the WiFi layer no longer knows is replaced by -1, both in the return value and in
     * preferences.
     */
    public static int loadNetworkId() {
        int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK",
                Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    /**
     * The date string ends with a newline.
     */
    private static String todayDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis())) + '\n';
    }

    /**
     * Replaces any pending timer. After SAVED_WIFI_TIMEOUT it logs the failure and calls
     * disConnect, unless onWifiConnectivityChanged or connectSavedWifi cancels it first.
     */
    private static synchronized void startWifiTimeout() {
        cancelWifiTimeout();
        wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(wifiTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    /**
     * Replaces any pending delayed disconnect, so only the latest drop's timer runs.
     */
    private static synchronized void startDelayDisconnect(long timeout) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, timeout);
    }

    public static void startDeviceConnect() {
        startConnectThread();
    }

    /**
     * Creates a listener only when none exists and forwards each notify code to
     * NovaErrorKit.parse; stopSocketListener clears the field, so the next connection creates a
     * fresh one.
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
     * Both connect and drop events route to onWifiChanged, a disabled radio disconnects at once,
     * and an enabled radio is only logged.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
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
     * Used by the connect thread to clear its own reference, which lets a later startConnectThread
     * run again.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * Synchronized with the null check, so two callers cannot start two threads. The thread makes
     * blocking calls in a fixed order: record status check, firmware version, date and time, SSID
     * and password, then settings.
     */
    private static synchronized void startConnectThread() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                DeviceResponse recordStatusResponse = DeviceApi.getRecordStatus(ApiCallback.sync());

                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (recordStatusResponse.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + recordStatusResponse.status);
                // Fails when the response is not from the expected network or its status is not
                // OK; the extra advice is logged only in the first case.
                if (!recordStatusResponse.isDVRNetwork() || !recordStatusResponse.isOK()) {
                    DrHelper.addConnectLog("连接返回错误数据（" + recordStatusResponse.status + "）");
                    if (!recordStatusResponse.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                        DrHelper.addResultLog("黑剑K90用户：使用WiFi直连功能时，请先长按记录仪上的“锁”按钮，切换到WiFi直连模式");
                    }
                    DeviceKit.onDeviceConnectFailed();
                    // Cleared after the failure callback, so a new attempt can start.
                    DeviceKit.setConnectThread(null);
                    return;
                }
                DrHelper.addConnectLog("检查指令执行成功");
                FWVersionResponse fwVersionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                DeviceKit.fwVersion = fwVersionResponse.fwVersion;

                DeviceApi.setDeviceDate(ApiCallback.sync());
                DeviceApi.setDeviceTime(ApiCallback.sync());

                // The SSID reported by the phone is kept; the device's SSID is used only when that
                // is empty.
                wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                // 手机端取不到 SSID 时使用记录仪返回的 SSID
                wifiSSID = (TextUtils.isEmpty(wifiSSID)) ? ssidAndPwdResponse.ssid : wifiSSID;
                wifiPWD = ssidAndPwdResponse.password;


                // Settings failure does not stop the connection; it only marks
                // fetchAllSettingStatus as ERROR.
                DrHelper.SettingsStatus settingsStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                if (!DeviceKit.loadAllSettings()) {
                    settingsStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                }
                DeviceKit.fetchAllSettingStatus = settingsStatus;

                // Uses the record status from the first check, taken before the settings load.
                DeviceKit.recordStatus = recordStatusResponse.value;
                DeviceKit.onDeviceConnected();
                DeviceKit.setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /** 处理记录仪发来的自定义通知码，必要时重新读取设置和录像状态
     * @return 返回是否需要刷新播放界面
     */
    public static boolean handleCustomNotify(int value){
        // Only CUSTOM_NOTIFY_CODE triggers work: a blocking settings reload and a record status
        // query on the calling thread. Any other value returns false and changes nothing.
        boolean result = false;
        switch (value){
            case CUSTOM_NOTIFY_CODE:{
                fetchAllSettings();
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                recordStatus = response.value;
                result = true;
                break;
            }
        }
        // The play screen is reloaded only when a code was handled.
        if(result){
            NotifyKit.reloadPlayActUI();
        }
        return result;
    }

}
