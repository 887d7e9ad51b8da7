/*
 * Manages the connection to a dash camera reached over its own WiFi network, keeping all state in
 * static fields shared by every caller. connect() marks the state CONNECTING, starts a WiFi
 * monitor, and either goes straight to the device if WiFi is up or re-enables the saved camera
 * network and waits for the monitor's callback. connectToRecorder then runs a background check
 * thread that queries record status, firmware, date/time, SSID and settings, ending in
 * onDeviceConnected (CONNECTED, heartbeat, socket listener) or disConnect. Timeouts and delayed
 * disconnects run on the Handler, so init() must run before any connection call.
 */
package com.quarero.app.dr.novatek_jxw_4g.device;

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
 * Every member is static; the class is used without instances and its fields form one
 * connection-wide state.
 */
public class DeviceKit {

    /*
     * 模式
     */
    public static final int MODE_PHOTO = 0;
    /**
     * Together with MODE_PHOTO these are the values currentMode is compared against in the
     * is...Mode checks.
     */
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    /**
     * Grace period, in milliseconds, given to a dropped WiFi link while CONNECTED before
     * handleWifiConnectivityChanged tears the session down.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
    private static final String TAG = "DeviceKit";

    /**
     * Non-null exactly while a reconnect to the saved network is awaiting its timeout;
     * isReconnectPending reads it to tell a reconnect started by connectSavedWifi from any other
     * WiFi change.
     */
    private static Runnable reconnectTimeoutTask;
    /**
     * Twenty seconds allowed for the saved network to come up before scheduleReconnectTimeout
     * gives up and disconnects.
     */
    private static final long WIFI_CONNECT_TIMEOUT = 20 * 1000;
    /**
     * Pending disconnect posted by scheduleDelayDisconnect; cancelled if the same network returns
     * within the grace period.
     */
    private static Runnable delayDisconnectTask;
    public static String autoPowerOff;

    /**
     * Overwritten with the WiFi gateway in connectToRecorder; the URL builders and the RTSP port
     * probe all read it.
     */
    public static String deviceIP = "192.168.1.254";
    public static int gsensorLevel;
    public static String fwVersion;
    public static int sdcardStatus;
    public static int recordStatus;
    public static boolean sdcardFormatted;
    private static SocketListener socketListener;
    private static WifiStateMonitor wifiMonitor;
    private static Handler handler;
    private static final int NOTIFY_REFRESH_CODE = 8;
    public static AllSettingsResponse settings;
    /**
     * Written by the check thread: ING before the fetch, then DONE or ERROR depending on
     * fetchAllSettings.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    private static String[] cameraModes = {"0", "1"};
    /**
     * Index into cameraModes advanced by getNextCameraMode.
     */
    private static int modeIndex = 0;

    /**
     * -1 matches none of the MODE_ constants, so all three is...Mode checks return false until a
     * mode is assigned.
     */
    public static int currentMode = -1;
    /* 标记是否是多镜头摄像机 */
    public static boolean multCam = false;

    /* 摄像机状态 */
    private static DrHelper.State state = DrHelper.State.IDLE;

    /**
     * Non-null while a device check runs; startConnectThread refuses to start a second one and the
     * thread clears this at its end.
     */
    private static Thread connectThread;

    /* SSID */
    public static String wifiSSID;
    public static String wifiPWD;

    /* 设置项 */
    public static String soundIndicator;
    public static String videoRes;
    public static String loopingVideo;
    public static String language;
    public static String gSensor;
    public static String parkingGuard;
    public static String parkingMonitor;
    public static String speakerVolume;
    /**
     * Network id the phone last used for the camera, -1 when none; handleWifiConnectivityChanged
     * compares the current id against it.
     */
    private static int savedNetworkId = -1;
    private static StringBuilder logBuffer;
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    public static String version;

    /**
     * Needs handler from init(); synchronized with scheduleReconnectTimeout so the task field and
     * the posted callback stay in step.
     */
    private static synchronized void cancelReconnectTimeout() {
        if (reconnectTimeoutTask != null) {
            handler.removeCallbacks(reconnectTimeoutTask);
            reconnectTimeoutTask = null;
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
     * Stops and drops the listener so a later startSocketListener creates a fresh one.
     */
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
     * Blocks on synchronous requests, so it must run off the main thread. Replaces settings,
     * copies the known values into the static fields, then swaps in the menu's dynamic config and
     * adds a movie_size item only when the size query returned texts. A failed first request
     * returns false before any menu or size query is made.
     */
    private static boolean fetchAllSettings() {
        settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
        if(settings.isOK()){
            applyCachedSettings();

            MenuItemResponse menuResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
            DrHelper.addConnectLog("3031执行结果：" + menuResponse.isOK());
            settings.dynamicConfig = menuResponse.dynamicConfig;

            MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
            DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
            if (movieSizeResponse.texts != null && movieSizeResponse.texts.size() > 0) {
                ItemWrapper item = ItemWrapper.fromIdsAndTexts(movieSizeResponse.name, "movie_size", movieSizeResponse.ids, movieSizeResponse.texts);
                settings.dynamicConfig.putItemWrapper(item);
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Entry point used once the WiFi network is locked; a check already running makes this a
     * no-op.
     */
    public static void startDeviceCheck() {
        startConnectThread();
    }

    public static boolean fetchAllSettingsSync() {
        return fetchAllSettings();
    }

    public static void notifyDeviceConnected() {
        onDeviceConnected();
    }

    /**
     * State becomes CONNECTING first because onDeviceConnected only finishes the connection while
     * that state still holds.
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
     * Tears everything down in one pass and can be called repeatedly; each stop or cancel helper
     * checks for null first.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // 打印调用栈，便于排查断开来源
        try {
            throw new RuntimeException("disConnect trace");
        }catch (Exception e){
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelReconnectTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        // An IDLE or already DISCONNECTED state is left as is, so repeated disconnects post no
        // extra status change.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * Returns the thread it was given; the check thread passes null to release the single-check
     * guard.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void onWifiChanged() {
        handleWifiConnectivityChanged();
    }

    /**
     * Synchronized so that two quick calls cannot both see a null connectThread and start two
     * checks.
     */
    private static synchronized void startConnectThread() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                // Runs on the new thread, so every synchronous request below blocks only this
                // thread.
                DeviceResponse recordStatusResponse = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (recordStatusResponse.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + recordStatusResponse.status);
                if (recordStatusResponse.isDVRNetwork() && recordStatusResponse.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    FWVersionResponse fwVersionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    DeviceKit.fwVersion = fwVersionResponse.fwVersion;
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    // The SSID the phone reports is preferred; the camera's own answer is used
                    // only when that comes back empty.
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    DeviceKit.wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResponse.ssid : wifiSSID;
                    DeviceKit.wifiPWD = ssidAndPwdResponse.password;
                    DeviceKit.fetchAllSettingStatus =  DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    if (DeviceKit.fetchAllSettingsSync()) {
                        DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    }else{
                        DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // The record status is stored after the settings fetch, from the first
                    // response of this check.
                    recordStatus = recordStatusResponse.value;
                    notifyDeviceConnected();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（"+recordStatusResponse.status+"）");
                    if (!recordStatusResponse.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                        DrHelper.addResultLog("黑剑K90用户：使用WiFi直连功能时，请先长按记录仪上的“锁”按钮，切换到WiFi直连模式");
                    }
                    notifyDeviceConnectFailed();
                }
                // Reached on both outcomes, so a later startDeviceCheck can run again.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        // HTTP live stream URL on port 8192 of the current deviceIP.
        return "http://" + deviceIP + ":8192";
    }

    public static String getLiveRtspUrl() {
        // RTSP URL on the default port of the current deviceIP.
        return "rtsp://" + deviceIP + "/xxxx.mov";
    }

    /**
     * Chooses between the two by the stored preference that detectStreamProtocol keeps up to date.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /*切换模式*/
    public static String getNextCameraMode() {
        // Wraps around the array: starting from index 0, the first call returns "1", the next "0",
        // and so on.
        modeIndex = (modeIndex + 1) % cameraModes.length;
        return cameraModes[modeIndex];
    }

    /**
     * Returns null both before any settings were fetched and for an id the camera did not report.
     */
    public static String getSetting(int itemID) {
        if (settings != null) {
            return settings.curStatusMap.get(itemID);
        }
        return null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    /**
     * Probes the preferred protocol first and falls back to the other one. For example, with RTSP
     * stored and port 554 closed but the HTTP URL answering, false is saved. When neither answers,
     * it returns false and keeps the stored value. Each probe can block up to ten seconds, so it
     * must not run on the main thread.
     */
    private static boolean detectStreamProtocol() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSPStream = sp.getBoolean(RTSP_STREAM_KEY, true);
        if (isRTSPStream) {
            if (!isRtspPortOpen()) {
                if (!isHttpReachable()) {
                    return false;
                } else {
                    isRTSPStream = false;
                }
            } else {
                isRTSPStream = true;
            }
        } else {
            if (!isHttpReachable()) {
                if (!isRtspPortOpen()) {
                    return false;
                } else {
                    isRTSPStream = true;
                }
            } else {
                isRTSPStream = false;
            }
        }
        sp.edit().putBoolean(RTSP_STREAM_KEY, isRTSPStream).apply();
        return true;
    }

    /**
     * Only the refresh code is handled: it reloads the settings and record status synchronously
     * and then asks the playback UI to reload. Any other code returns false and triggers no
     * reload.
     */
    public static boolean handleCustomNotify(int what) {
        boolean handled = true;
        switch (what) {
            case NOTIFY_REFRESH_CODE: {
                fetchAllSettings();
                DeviceResponse recordStatusResponse = DeviceApi.getRecordStatus(ApiCallback.sync());
                recordStatus = recordStatusResponse.value;
                break;
            }
            default:
                handled = false;
                break;
        }
        if (handled) {
            NotifyKit.reloadPlayActUI();
        }
        return handled;
    }

    /**
     * Starts a new connect log for each attempt; an existing WiFi link is assumed to be the
     * camera's and is checked directly.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectToRecorder();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread, before any timeout is scheduled.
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

    public static boolean isRTSPStream() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        return sp.getBoolean(RTSP_STREAM_KEY, true);
    }

    /**
     * Any positive status counts as recording; zero or a negative value does not.
     */
    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Stores the given status before testing it, so later isRecording() calls see the same value.
     */
    public static boolean isRecording(int recordStatus) {
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    /**
     * Only status 1 counts as ready; every other value reads as not ready.
     */
    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Runs when WiFi is down. The timeout is scheduled before the network is enabled, so the
     * connectivity callback finds a pending reconnect and treats the change as this attempt. The
     * 100 ms sleep blocks the caller between disconnecting and enabling.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelReconnectTimeout();
        savedNetworkId = loadNetworkId();
        // The -1 stored when none is known counts as no saved network.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称："+(WiFiUtils.getInstance().getSSID(savedNetworkId)));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleReconnectTimeout();
            boolean enabled = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (enabled) {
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
     * Acts only in advance-connect mode. A failure to disable the saved network is reported by a
     * local broadcast instead of stopping the disconnect.
     */
    private static void disableSavedWifi() {
        if(!DrHelper.isAdvanceConnect()){
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean disabled = WiFiUtils.getInstance().disableWifi(networkId);
            if (!disabled) {
                Intent intent = new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ContextForever.get());
                localBroadcastManager.sendBroadcast(intent);
            }
        }

    }

    private static String getTimestamp() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * An id that no longer exists in the phone's WiFi configuration is reset to -1 and saved that
     * way, so callers only see a live id or -1.
     */
    public static int loadNetworkId() {
        Context ctx = ContextForever.get();
        int networkId = ctx.getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (!WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            saveNetworkId(-1);
            networkId = -1;
        }
        return networkId;
    }

    private static String todayDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean isReconnectPending() {
        return reconnectTimeoutTask != null;
    }

    /**
     * Any HTTP response, error codes included, counts as reachable; only an IOException, such as a
     * timeout after 5 s, returns false.
     */
    private static boolean isHttpReachable() {
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + myIP);
        if (!TextUtils.isEmpty(myIP)) {
            int index = myIP.lastIndexOf(".");
            if (index != -1) {
                myIP = myIP.substring(0, index);
                return "192.168.1.254".startsWith(myIP);
            }
        }
        return false;
    }

    /**
     * A plain TCP connect to port 554 with a 5 s limit; the socket is closed at once, so no RTSP
     * exchange takes place.
     */
    private static boolean isRtspPortOpen() {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from the check thread, so the whole teardown in disConnect runs on that thread.
     */
    private static void onDeviceConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Stream detection and saving the network id run before the state check, so they happen even
     * if a disconnect arrived meanwhile. Only a state still CONNECTING goes on to the heartbeat
     * and the listener. The optional net bridge starts one second later on the handler's thread.
     */
    private static void onDeviceConnected() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectStreamProtocol();
        saveCurrentWifi();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();

        SharedPreferences spBridge = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_jxw_4g", Context.MODE_PRIVATE);
        boolean isEnableBridge=spBridge.getBoolean("enable_net_bridge", false);
        if(isEnableBridge){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Records the phone's current network as the camera network, both in memory and in
     * preferences, for later reconnects.
     */
    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int networkId) {
        Context ctx = ContextForever.get();
        ctx.getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * No-op until the first settings fetch has produced a settings object.
     */
    public static void setSetting(int itemID, String item) {
        if (settings != null) {
            settings.curStatusMap.put(itemID, item);
        }
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name that is not a State constant.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Decides what a WiFi change means from the current state: while CONNECTED it checks whether
     * the network changed, during a reconnect it continues the connection, and on loss it chooses
     * between waiting and disconnecting.
     */
    private static void handleWifiConnectivityChanged() {
        boolean isWifiConnected = WiFiUtils.getInstance().isWifiConnected();
        if (isWifiConnected) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                // A different network id while connected means the phone joined another network,
                // so the session ends at once.
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                }else{
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                }
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isReconnectPending();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            // Proceeds only when this is the saved network and connectSavedWifi is waiting for it;
            // other WiFi changes during CONNECTING are ignored.
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelReconnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                DeviceKit.connectToRecorder();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // With a reconnect pending, its own timeout decides the outcome; otherwise a connected
            // session gets the RECONNECT_WIFI_TIMEOUT grace and any other state disconnects at
            // once.
            if (!isReconnectPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if(isConnected()){
                    scheduleDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                }else {
                    DeviceKit.disConnect();
                }
            }
        }
    }

    /**
     * The gateway becomes the device address, and the fixed default is used only when none is
     * reported. A mismatch is logged but does not stop the attempt. The check starts from the
     * callback of lockWiFiNetworkIfNeeded.
     */
    private static void connectToRecorder(){
        DrHelper.addPrepareLog("192.168.1.254");
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway==null?"192.168.1.254":gateway;
        DrHelper.addConnectLog("记录仪当前IP："+deviceIP);
        if(!deviceIP.equals("192.168.1.254")){
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                DeviceKit.startDeviceCheck();
            }
        });
    }

    /**
     * multCam is true whenever that key is present at all, whatever its value; the other fields
     * are null for keys the camera did not report.
     */
    private static void applyCachedSettings() {
        if (settings != null) {
            // 是否多镜头
            multCam = (settings.curStatusMap.get(3028) != null);
            //视频分辨率
            videoRes = settings.curStatusMap.get(2002);
            //录像循环录制模式
            loopingVideo = settings.curStatusMap.get(2003);
            //接口语言设置
            language = settings.curStatusMap.get(3008);
            //重力感应灵敏度
            gSensor = settings.curStatusMap.get(2011);
            //停车守卫
            parkingGuard = settings.curStatusMap.get(3101);
            //停车监控
            parkingMonitor = settings.curStatusMap.get(9968);
            //扬声器音量
            speakerVolume = settings.curStatusMap.get(9952);
            //语音提示
            soundIndicator = settings.curStatusMap.get(2007);
            //自动关机
            autoPowerOff = settings.curStatusMap.get(9993);
        }
    }

    /**
     * Cancels any earlier task first, so at most one reconnect timeout is ever pending.
     */
    private static synchronized void scheduleReconnectTimeout() {
        cancelReconnectTimeout();
        reconnectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(reconnectTimeoutTask, WIFI_CONNECT_TIMEOUT);
    }

    /**
     * Same single-pending rule as the reconnect timeout; the task ends in a full disConnect.
     */
    private static synchronized void scheduleDelayDisconnect(long disconnectTimeout) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, disconnectTimeout);
    }

    /**
     * Created only once per session; stopSocketListener clears it so the next connection builds a
     * new one. Every notification code is passed to NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int notify) {
                    NovaErrorKit.parse(notify);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * Connect and disconnect events both go to handleWifiConnectivityChanged, turning WiFi off
     * disconnects at once, and turning it on is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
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
        wifiMonitor.start();
    }

    /**
     * Each change is logged and posted through DrHelper.postStatus, so listeners see transitions
     * in the order they are set.
     */
    public static synchronized void setState(DrHelper.State newState) {
        LogUtils.d(DeviceKit.TAG, "setState:" + newState);
        DeviceKit.state = newState;
        DrHelper.postStatus(newState);
    }

}
