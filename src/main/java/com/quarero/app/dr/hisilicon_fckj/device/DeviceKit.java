/*
 * Manages one dash-cam connection over the camera's Wi-Fi, with all state kept in static fields.
 * connect() marks the state CONNECTING, starts a Wi-Fi monitor and checks the phone's Wi-Fi. If
 * Wi-Fi is already up, it reads the gateway and, after the network lock callback, registers on a
 * background thread. Otherwise it re-enables the saved camera network under a 20-second timeout
 * and waits for the monitor's connected callback. Registration queries device info and settings
 * synchronously, then sets CONNECTED and starts the heartbeat; failures, timeouts and Wi-Fi loss
 * end in disConnect. init() must run before connect, because every timeout and delayed task is
 * posted on its handler.
 */
package com.quarero.app.dr.hisilicon_fckj.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.SocketListener;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamNumResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceAttrResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.ParamCapabilityResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.ParamResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.PreviewCamIdResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.WiFiInfoResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 设备连接以及操作业务类
 */


public class DeviceKit {
    /**
     * Values of workMode as reported by the device's work-state query during registration and
     * compared by isMovieMode, isPhotoMode and isPlaybackMode.
     */
    public static final String MODE_MOVIE = "NORM_REC";
    public static final String MODE_PHOTO = "PHOTO";
    public static final String MODE_PLAYBACK = "PLAYBACK";
    /**
     * Grace period after Wi-Fi drops while CONNECTED; if the same network returns within it, the
     * pending disconnect is cancelled.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 1000 * 10;//10秒
    private final static String TAG = "DeviceKit";
    /**
     * Key in the preferences file named by DRApplication.code(); when it is absent, RTSP is
     * assumed (default true).
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * How long connectSavedWifi waits for a matching Wi-Fi connected callback before the timeout
     * task calls disConnect.
     */
    private static final long CONNECT_TIMEOUT_MS = 20000;
    private static String[] cameraModes = new String[]{"0", "1", "2", "3", "4", "5"};
    /**
     * Index into cameraModes, advanced before each read by getNextCameraMode.
     */
    private static int cameraModeIndex = 0;
    /**
     * -1 until registration stores the device's camera count; isMultiCam is false for -1, 0 and 1.
     */
    private static int camCount = -1;
    /**
     * Default gateway of the camera hotspot; updateDeviceIp replaces it with the real gateway, and
     * every HTTP, RTSP and probe address is built from it.
     */
    public static String deviceIP = "192.168.11.1";
    public static String wifiSSID;
    public static String wifiPWD;
    public static String fwVersion;
    public static String sdcardStatus;
    public static boolean sdcardFormatted;
    /**
     * Null until loadAllSettings runs; getSetting and setSetting check for null.
     */
    public static AllSettingsResponse settings;
    public static String camId;
    public static String camChnl;
    public static List<String> capabilities;
    public static boolean disablePWD;
    public static int gsensorLevel;
    /**
     * 1 while the device reports it is recording, 0 otherwise.
     */
    public static int recordStatus;
    /**
     * Starts as in-progress; loadAllSettings sets DONE only after its last query returns, and
     * nothing here resets it.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    public static String workMode = "";
    private static StringBuilder logBuilder;
    /**
     * Changed only through setState, which also posts the change.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Id of the camera's saved Wi-Fi network, -1 when none; onWifiConnectivityChanged compares it
     * with the current network to detect an SSID switch.
     */
    private static int networkId = -1;
    /**
     * Non-null while a registration thread runs, which blocks a second registration until the
     * thread clears it.
     */
    private static Thread connectThread;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Created by init() with the no-argument Handler constructor, so it binds to the calling
     * thread's Looper and all posted tasks run on that thread.
     */
    private static Handler handler;
    /**
     * Non-null only while a saved-network connect is waiting; isConnectPending reads it to tell a
     * requested connect from an unrelated Wi-Fi change.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private static SocketListener socketListener;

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
        return MODE_MOVIE.equals(workMode);
    }

    public static boolean isMultiCam() {
        return camCount > 1;
    }

    public static boolean isPhotoMode() {
        return MODE_PHOTO.equals(workMode);
    }

    public static boolean isPlaybackMode() {
        return MODE_PLAYBACK.equals(workMode);
    }

    /**
     * Reads the preference on every call, so a value written by detectStreamProtocol takes effect
     * at once.
     */
    public static boolean isRTSPStream() {
        return ContextForever.get()
                .getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE)
                .getBoolean(RTSP_STREAM_KEY, true);
    }

    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * Stores the status and then tests it, e.g. isRecording(1) sets recordStatus to 1 and returns
     * true.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    /**
     * Only the exact string "1" counts as ready; null or any other value gives false.
     */
    public static boolean isSDReady() {
        return "1".equals(sdcardStatus);
    }

    public static void ensureSocketListener() {
        startSocketListener();
    }

    public static int camCount(int count) {
        camCount = count;
        return camCount;
    }

    /**
     * The state is set before anything else because onConnectSucceeded drops a success that
     * arrives when the state is not CONNECTING; the monitor starts before the check so Wi-Fi
     * changes during a saved-network connect are seen.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void fetchSettings() {
        loadAllSettings();
    }

    /**
     * Tears everything down. The null checks in the stop and cancel helpers let the repeated calls
     * from timeouts, monitor callbacks and failures skip parts already stopped.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // 打印调用栈，便于排查断开来源
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayedDisconnect();
        DeviceApi.unregisterClient(ApiCallback.async());
        disableSavedWifi();
        // The state changes only from CONNECTED or CONNECTING, so IDLE and DISCONNECTING stay as
        // they are.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void notifyConnectSuccess() {
        onConnectSucceeded();
    }

    public static void notifyConnectFailure() {
        onConnectFailed();
    }

    /**
     * The registration thread passes null when it finishes, which lets registerDeviceAndLoadInfo
     * start a new thread.
     */
    public static Thread setConnectThread(Thread thread) {
        DeviceKit.connectThread = thread;
        return DeviceKit.connectThread;
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + ":554/livestream/" + camChnl;
    }

    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Pre-increments, so the first call returns "1"; at index 5 the next step gives 6 % 6 = 0,
     * returning "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex++;
        cameraModeIndex %= cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    /**
     * Returns null while no settings are loaded.
     */
    public static String getSetting(String key) {
        return settings == null ? null : settings.settings.get(key);
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    public static void onWifiStateChanged() {
        onWifiConnectivityChanged();
    }

    public static void switchDevice() {
    }

    /**
     * Pairs arguments as key, value, e.g. ("type", "AUDIO") gives {type=AUDIO}. An odd count such
     * as three arguments gives an empty map, and so does no argument at all.
     */
    private static HashMap<String, String> buildParamMap(String... kvs) {
        HashMap<String, String> paramMap = new HashMap<>();
        if ((kvs.length % 2) != 1) {
            for (int i = 0; i < kvs.length; i += 2) {
                paramMap.put(kvs[i], kvs[i + 1]);
            }
        }
        return paramMap;
    }

    /**
     * Records the id of the network the phone is on now, so a later connect without Wi-Fi can
     * re-enable it through connectSavedWifi.
     */
    private static void cacheCurrentNetworkId() {
        networkId = WiFiUtils.getInstance().getNetworkId();
        persistNetworkId(networkId);
    }

    /**
     * Wi-Fi already up means the phone is taken to be on the camera network, so no timeout is
     * armed; otherwise the saved camera network is tried.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            updateDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    public static void connectDeviceAfterLock() {
        registerDeviceAndLoadInfo();
    }

    /**
     * Loads the saved id, drops the current Wi-Fi, pauses briefly, arms the timeout and then
     * enables the saved network. Registration continues only from onWifiConnectivityChanged once
     * the phone joins that network. A missing id or a failed enable ends in disConnect.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        boolean isAdvanceConnect = DrHelper.isAdvanceConnect();
        LogUtils.d("DeviceKit", "connectSavedWifi");
        cancelConnectTimeout();
        networkId = loadNetworkId();
        // -1 means "none"; loadNetworkId() already returns -1 and
        // clears the stored value when the saved id no longer exists on the phone.
        if (networkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
            WiFiUtils.getInstance().disconnect();
            try {
                // Short pause between dropping the current network and enabling the saved one; an
                // interrupt is only printed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Armed before enableWifi so that even a quick connected callback already sees
            // isConnectPending() as true, which onWifiConnectivityChanged requires before it
            // registers.
            startConnectTimeout();
            boolean isEnable = WiFiUtils.getInstance().enableWifi(networkId);
            if (isEnable) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Nulling the field after removal makes isConnectPending false, so later Wi-Fi changes are no
     * longer treated as part of a requested connect.
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayedDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static String currentDateLine() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static String currentTimeText() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Runs only in advance-connect mode: it drops the current Wi-Fi and disables the saved camera
     * network, and sends a local broadcast when disabling fails.
     */
    private static void disableSavedWifi() {
        boolean isAdvanceConnect = DrHelper.isAdvanceConnect();
        if (!isAdvanceConnect) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean isDisable = WiFiUtils.getInstance().disableWifi(networkId);
            if (!isDisable) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Probes the stored protocol first and the other as a fallback, then stores the one that
     * answered. If RTSP is stored but only HTTP answers, false is stored. If neither answers, it
     * returns false and leaves the preference unchanged. Each probe can block up to about ten
     * seconds, so it needs a background thread.
     */
    private static boolean detectStreamProtocol() {
        boolean isRTSPStream = false;
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        if (sp.getBoolean(RTSP_STREAM_KEY, true)) {
            if (probeRtspSocket()) {
                isRTSPStream = true;
            } else if (!probeHttpStream()) {
                return false;
            }
        } else {
            if (probeHttpStream()) {
                isRTSPStream = false;
            } else if (probeRtspSocket()) {
                isRTSPStream = true;
            } else {
                return false;
            }
        }
        sp.edit().putBoolean(RTSP_STREAM_KEY, isRTSPStream).apply();
        return true;
    }

    /**
     * Replaces any pending delayed disconnect, so only the newest grace period can fire.
     */
    private static synchronized void startDelayedDisconnect(long timeout) {
        cancelDelayedDisconnect();
        LogUtils.d("DeviceKit", "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("DeviceKit", "startDelayDisConnect timeout, Now disconnect");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, timeout);

    }

    private static synchronized boolean isConnectPending() {
        return connectTimeoutTask != null;
    }

    /**
     * Reached when the register command reports a non-OK status; the connect is ended through
     * disConnect.
     */
    private static void onConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d("DeviceKit", "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Ignores a late success when the state is no longer CONNECTING, e.g. after a timeout or
     * disConnect during registration, and stops the socket listener that registration started.
     * Otherwise it saves the network id, sets CONNECTED and starts the heartbeat. If enabled in a
     * separate preferences file, it starts the net bridge one second later on the handler thread.
     */
    private static void onConnectSucceeded() {
        if (!isConnecting()) {
            stopSocketListener();
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d("DeviceKit", "onCheckAPISucceeded");
        cacheCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        final boolean enable = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.hisilicon_fckj", Context.MODE_PRIVATE)
                .getBoolean("enable_net_bridge", false);
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Any HTTP response code counts as reachable; only an IOException, such as a timeout after 5
     * seconds connect or 5 seconds read, gives false.
     */
    private static boolean probeHttpStream() {
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.getResponseCode();
            con.disconnect();
            return true;
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    /**
     * Succeeds if a TCP connection to port 554 opens within 5 seconds; the socket is closed at
     * once.
     */
    private static boolean probeRtspSocket() {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(DeviceKit.deviceIP, 554), 5000);
            socket.close();
            return true;
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    /**
     * The capability list serves as both ids and display texts of the setting item, so the options
     * shown are the raw values the device returned.
     */
    private static void putItemWithCamParams(DynamicConfig config, String key, String title, String... params) {
        List<String> values = queryCamCapability(params);
        ItemWrapper itemWrapper = ItemWrapper.fromIdsAndTexts(key, title, values, values);
        config.putItemWrapper(itemWrapper);
    }

    private static void putItemWithCommParams(DynamicConfig config, String key, String title, String... params) {
        List<String> values = queryCommCapability(params);
        ItemWrapper itemWrapper = ItemWrapper.fromIdsAndTexts(key, title, values, values);
        config.putItemWrapper(itemWrapper);
    }

    /**
     * Blocking request built from key/value pairs. Here it is reached only from the registration
     * thread through fetchSettings.
     */
    private static String queryCamParam(String... params) {
        return DeviceApi.getCamParam(ApiCallback.sync(ParamResponse.class), buildParamMap(params)).value;
    }

    private static List<String> queryCamCapability(String... params) {
        return DeviceApi.getCamParamCapability(ApiCallback.sync(ParamCapabilityResponse.class), buildParamMap(params)).capability;
    }

    private static String queryCommParam(String... params) {
        return DeviceApi.getCommParam(ApiCallback.sync(ParamResponse.class), buildParamMap(params)).value;
    }

    private static List<String> queryCommCapability(String... params) {
        return DeviceApi.getCommParamCapability(ApiCallback.sync(ParamCapabilityResponse.class), buildParamMap(params)).capability;
    }

    /**
     * Returns the stored id only if the phone still has that network configured; otherwise it
     * stores -1 and returns -1. E.g. stored 7 but removed from the phone gives -1, and later calls
     * skip the check.
     */
    public static int loadNetworkId() {
        int id = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
            return id;
        } else {
            persistNetworkId(-1);
            return -1;
        }

    }

    /**
     * When Wi-Fi comes up while CONNECTED, the same network cancels the grace-period disconnect
     * and a different one disconnects at once. When Wi-Fi comes up while not connected, it
     * registers only if the network matches and a requested connect is pending. A Wi-Fi drop is
     * ignored while that connect is pending; when CONNECTED it starts the 10-second grace period,
     * otherwise it disconnects.
     */
    private static void onWifiConnectivityChanged() {
        boolean isConnected = WiFiUtils.getInstance().isWifiConnected();
        if (isConnected) {//WiFi已连接状态
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = networkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {//已经连接上设备
                if (isCorrectNetworkId) {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayedDisconnect();
                } else {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isConnectPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    // Cancelled before registration so the 20-second timeout cannot fire
                    // disConnect while the device is being queried.
                    cancelConnectTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    updateDeviceIp();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!isConnectPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayedDisconnect(DeviceKit.RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * The connectThread check makes repeated calls during a running registration return at once.
     * The thread runs every device query in order and blocks on each. Only a failed register
     * status leads to failure; the camera id, channel and capability results merely skip their
     * assignments when not OK.
     */
    private synchronized static void registerDeviceAndLoadInfo() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                DeviceResponse registerResult = DeviceApi.registerClient(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态：" + registerResult.status);
                if (registerResult.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    ensureSocketListener();
                    WorkStateResponse modeResult = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
                    // Only the exact string "true" counts as recording.
                    recordStatus = "true".equals(modeResult.running) ? 1 : 0;
                    workMode = modeResult.workMode;
                    // 1. 获取设备信息
                    DeviceAttrResponse deviceAttrResult = DeviceApi.getDeviceAttr(ApiCallback.sync(DeviceAttrResponse.class));
                    fwVersion = deviceAttrResult.softVersion;
                    // 2. 获取Wifi信息
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    WiFiInfoResponse getWifiResult = DeviceApi.getWiFiInfo(ApiCallback.sync(WiFiInfoResponse.class));
                    // The SSID the phone reports wins; the device-reported SSID is used only when
                    // the phone gives none.
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? getWifiResult.wifissid : wifiSSID;
                    wifiPWD = getWifiResult.wifikey;
                    // A missing or empty password marks the network as having no password.
                    disablePWD = TextUtils.isEmpty(wifiPWD);
                    // 3. 获取摄像头数量
                    CamNumResponse countResult = DeviceApi.getCamNum(ApiCallback.sync(CamNumResponse.class));
                    camCount(StorageUtil.safeParseInt(countResult.camNum));
                    // 4. 获取camId及ChannelId
                    PreviewCamIdResponse getCamIdResult = DeviceApi.getPreviewCamId(ApiCallback.sync(PreviewCamIdResponse.class));
                    // The channel is queried only after a valid camera id; on failure, earlier
                    // camId and camChnl values remain.
                    if (getCamIdResult.isOK()) {
                        camId = getCamIdResult.previewCamId;
                        CamChnlResponse getChnlResult = DeviceApi.getCamChnl(camId, ApiCallback.sync(CamChnlResponse.class));
                        if (getChnlResult.isOK()) {
                            camChnl = getChnlResult.camChnl;
                        }
                    }
                    ParamCapabilityResponse getCapabilities = DeviceApi.getDirCapability(ApiCallback.sync(ParamCapabilityResponse.class));
                    if (getCapabilities.isOK()) {
                        capabilities = getCapabilities.capability;
                    }
                    // 5. 同步时间
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    // Settings load before the success notice, so the state becomes CONNECTED only
                    // after every setting query has returned.
                    fetchSettings();
                    notifyConnectSuccess();
                } else {
                    notifyConnectFailure();
                }
                // Cleared on success and failure alike, so a later connect can register again.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Falls back to the default address when there is no gateway, and logs a mismatch warning for
     * any other address, e.g. 192.168.1.1. Registration starts only from the network lock
     * callback.
     */
    private static void updateDeviceIp() {
        DrHelper.addPrepareLog("192.168.11.1");
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = (gateway == null) ? "192.168.11.1" : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.11.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                connectDeviceAfterLock();
            }
        });
    }

    /**
     * Builds a new settings object each call. For most keys it stores the current value and then
     * adds the option list; AUDIO, OSD, BOOTSOUND and SPEECH get only a value. Camera parameters
     * are scoped to workMode, so registration must set it first.
     */
    private static void loadAllSettings() {
        settings = new AllSettingsResponse();
        //摄像机参数
        settings.videoRes = queryCamParam("workmode", workMode, "type", "MEDIAMODE");
        putItemWithCamParams(settings.dynamicConfig, "MEDIAMODE", "video_resolution", "workmode", workMode, "type", "MEDIAMODE");
        settings.videoCodec = queryCamParam("workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        putItemWithCamParams(settings.dynamicConfig, "ENC_PAYLOAD_TYPE", "video_codec", "workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        settings.soundIndicator = queryCommParam("type", "AUDIO");
        settings.loopingVideo = queryCamParam("workmode", workMode, "type", "REC_SPLIT_TIME");
        putItemWithCamParams(settings.dynamicConfig, "REC_SPLIT_TIME", "looping_video", "workmode", workMode, "type", "REC_SPLIT_TIME");
        settings.screenOff = queryCommParam("type", "SCREEN_DORMANT");
        putItemWithCommParams(settings.dynamicConfig, "SCREEN_DORMANT", "screen_off", "type", "SCREEN_DORMANT");
        settings.gSensor = queryCommParam("type", "GSR_SENSITIVITY");
        putItemWithCommParams(settings.dynamicConfig, "GSR_SENSITIVITY", "gsensor", "type", "GSR_SENSITIVITY");
        settings.timeLapse = queryCamParam("workmode", workMode, "type", "REC_TYPE");
        putItemWithCamParams(settings.dynamicConfig, "REC_TYPE", "timeLapse", "workmode", workMode, "type", "REC_TYPE");
        settings.lapseInterval = queryCamParam("workmode", workMode, "type", "LAPSE_INTERVAL");
        putItemWithCamParams(settings.dynamicConfig, "LAPSE_INTERVAL", "LapseInterval", "workmode", workMode, "type", "LAPSE_INTERVAL");
        settings.moviePark = queryCommParam("type", "GSR_PARKING");
        putItemWithCommParams(settings.dynamicConfig, "GSR_PARKING", "movie_park", "type", "GSR_PARKING");
        settings.lapseRecord = queryCommParam("type", "LAPSERECORD");
        putItemWithCommParams(settings.dynamicConfig, "LAPSERECORD", "lapse_record", "type", "LAPSERECORD");
        settings.watermark = queryCamParam("workmode", workMode, "type", "OSD");
        settings.antiFlicker = queryCamParam("workmode", workMode, "type", "ANTIFLICKER");
        putItemWithCamParams(settings.dynamicConfig, "ANTIFLICKER", "antiFlicker", "workmode", workMode, "type", "ANTIFLICKER");
        //设备参数
        settings.soundVolume = queryCommParam("type", "VOLUME");
        putItemWithCommParams(settings.dynamicConfig, "VOLUME", "sound_volume", "type", "VOLUME");
        settings.bootSound = queryCommParam("type", "BOOTSOUND");
        settings.speech = queryCommParam("type", "SPEECH");
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
    }

    /**
     * apply() writes the preference in the background.
     */
    private static void persistNetworkId(int networkID) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit().putInt("SP_NETWORK_ID", networkID).apply();
    }

    /**
     * Stores the SSID and password collected during registration under this app's code.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Has no effect until settings have been loaded.
     */
    public static void setSetting(String key, String val) {
        if (settings != null) {
            settings.settings.put(key, val);
        }
    }

    /**
     * The string must match an enum constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Posts every call, even when the state does not change.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    /**
     * Any earlier timeout is removed first, so only one is pending. When it fires, it logs the
     * timeout and calls disConnect.
     */
    private synchronized static void startConnectTimeout() {
        cancelConnectTimeout();
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT_MS);
    }

    /**
     * Keeps at most one listener; registration reaches this through ensureSocketListener after a
     * successful register.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener();
            socketListener.startListener();
        }
    }

    /**
     * Creates a new monitor on each connect. Connected and disconnected events both go to
     * onWifiConnectivityChanged, which reads the current Wi-Fi state. Turning Wi-Fi off
     * disconnects at once; turning it on is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Nulling the reference lets startSocketListener create a fresh listener on the next
     * registration.
     */
    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    /**
     * Nulling the reference makes repeated disConnect calls skip the stop.
     */
    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

}
