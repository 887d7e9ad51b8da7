/*
 * Manages the WiFi link to a dash camera entirely through static state. connect() marks the state
 * CONNECTING and starts a WiFi monitor. It then either goes straight to the device, when WiFi is
 * already up, or re-enables the saved camera network under a 20-second timeout. WiFi events funnel
 * into handleWifiConnectivityChange, which starts the device probe, arms a 10-second grace
 * disconnect, or tears everything down. After the network is locked, a worker thread queries the
 * camera synchronously and either marks CONNECTED or calls disConnect, which undoes each step;
 * init() must run first because the timeouts post to its Handler.
 */
package com.quarero.app.dr.novatek_bszy_bsj.device;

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
import java.util.List;
import java.util.Locale;

public class DeviceKit {

    private static final String TAG = "DeviceKit";

    /**
     * Boolean preference, stored in the preferences file named by DRApplication.code(), choosing
     * RTSP over HTTP for live view; it defaults to true when never written.
     */
    private static final String KEY_RTSP_STREAM = "is_rtsp_stream";

    /**
     * Grace period during which a WiFi drop while CONNECTED does not yet tear the session down;
     * reconnecting to the same network inside it cancels the disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 1000 * 10; // 10 seconds

    /**
     * How long connectSavedWifi waits for the saved camera network to come up before its timeout
     * task calls disConnect.
     */
    private static final long SAVED_WIFI_TIMEOUT = 1000 * 20; // 20 seconds

    /**
     * Values compared against currentMode by isPhotoMode, isMovieMode and isPlaybackMode.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    public static final String ACTION_SOCKET_LISTENER_NOTIFY
            = "com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    /**
     * Cycled through by getNextCameraMode, which wraps back to the first entry after the last.
     */
    private static String[] modes = new String[]{
            "0", "1", "2",
            "3", "4", "5"
    };

    private static int modeIndex = 0;

    /**
     * Stays -1 until set from outside, so none of the three mode checks matches before then.
     */
    public static int currentMode = -1;

    /**
     * Written only under the class lock in setState, which also publishes each change through
     * DrHelper.postStatus.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;

    public static String fwVersion;

    public static boolean isMultiCam;

    /**
     * Id of the camera WiFi network, either loaded from storage or saved after a successful
     * connect. handleWifiConnectivityChange compares it with the current network to decide whether
     * a reconnect went back to the same access point.
     */
    private static int networkId = -1;

    public static boolean sdcardFormatted;

    /**
     * Non-null exactly while a connect started by connectSavedWifi is waiting for WiFi;
     * isConnectTimeoutPending uses it to tell a user-started connect from an unrelated WiFi event.
     */
    private static Runnable connectTimeoutTask;

    /**
     * Pending disconnect armed when WiFi drops while connected; cleared once the same network
     * returns.
     */
    private static Runnable delayDisConnectTask;

    private static StringBuilder logBuilder;

    private static WifiStateMonitor wifiStateMonitor;

    /**
     * Created once per connected session in startSocketListener and released in
     * stopSocketListener, so a second start while running is ignored.
     */
    private static SocketListener socketListener;

    /**
     * Raw record state reported by the device; any positive value counts as recording.
     */
    public static int recordStatus;

    /**
     * Only the value 1 counts as an SD card that is ready.
     */
    public static int sdcardStatus;

    /**
     * Set to the in-progress value before the settings fetch, then to DONE or ERROR depending on
     * whether getAllSettings succeeded.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    private static final DateFormat timeFormat
            = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Created in init() and used by every delayed task here, so init() has to run before connect
     * or disConnect schedule or cancel anything.
     */
    private static Handler handler;

    /**
     * Full settings snapshot from the last successful device probe; null until the first probe
     * completes.
     */
    public static AllSettingsResponse settings;

    /**
     * These string fields are copies of single entries of settings.curStatusMap, refreshed by
     * applySettingValues after each settings fetch.
     */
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
    public static String timeLapse;

    public static int gsensorLevel;

    /**
     * Default camera address, replaced in connectToDevice by the WiFi gateway when one is
     * reported.
     */
    public static String deviceIP = "192.168.1.254";
    /**
     * Filled during the probe: the phone's current SSID is preferred, and the SSID reported by the
     * device is used only when that is empty.
     */
    public static String wifiSSID;
    public static String wifiPWD;

    /**
     * Non-null while a probe thread runs; startDeviceConnection refuses to start a second probe
     * until the thread clears it.
     */
    private static Thread connectThread;

    /**
     * Device notifications arrive through this listener and are passed as codes to
     * NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int what) {
                    NovaErrorKit.parse(what);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * WiFi connect and disconnect events both go through onWifiConnectivityChanged, which decides
     * what to do from the current state. Disabling WiFi disconnects at once.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {

            @Override
            public void onWiFiConnected(){
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiDisable(){
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected(){
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiEnable(){
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
    }

    /**
     * Safe to call when nothing is pending; the handler is only touched when a task exists.
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisConnect() {
        if (delayDisConnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    /**
     * The state is set to CONNECTING before any WiFi check, because onDeviceConnected only
     * promotes the state to CONNECTED while it is still CONNECTING.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Reverses every step of connect in turn: releases the network lock and binding, stops the
     * listener and monitor, cancels both timers, optionally disables the saved network and stops
     * the net bridge.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        stopSocketListener();
        // Throws and immediately catches an exception only to print the current call stack, so the
        // log shows which path triggered the disconnect.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisConnect();
        disableSavedWifi();
        // State moves to DISCONNECTED only from CONNECTED or CONNECTING, so a repeated disConnect
        // from IDLE does not post a new status.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static Thread setConnectThread(Thread thread) {
        connectThread = thread;
        return connectThread;
    }

    public static void onWifiConnectivityChanged() {
        handleWifiConnectivityChange();
    }

    /**
     * Synchronized together with the connectThread check, so two lock callbacks arriving close
     * together start a single probe.
     */
    private static synchronized void startDeviceConnection() {
        if (connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");
        setConnectThread(new Thread() {
            @Override
            public void run() {
                // Every DeviceApi call here uses a synchronous callback, so this whole sequence
                // blocks the worker thread and never the caller of startDeviceConnection.
                DeviceResponse deviceStatus = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" +
                        (deviceStatus.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + deviceStatus.status);
                // The probe continues only when the response shows both the camera network and a
                // successful status; otherwise the connect fails and disConnect runs.
                if (deviceStatus.isDVRNetwork() && deviceStatus.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    FWVersionResponse fwVersionResponse
                            = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    fwVersion = fwVersionResponse.fwVersion;
                    DeviceResponse cameraCountsResponse
                            = DeviceApi.getCameraCounts(ApiCallback.sync());
                    // For example, a reported count of 2 marks the device multi-camera, while 1 or
                    // 0 does not.
                    isMultiCam = cameraCountsResponse.value > 1;

                    // 设置时间
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse ssidAndPwd
                            = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwd.ssid : wifiSSID;
                    wifiPWD = ssidAndPwd.password;

                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

                    // The menu and movie-size queries run only after the full settings came back
                    // OK, because their results are attached to the settings object.
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    if (settings.isOK()) {
                        onSettingsFetched();

                        MenuItemResponse itemResponse
                                = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + itemResponse.isOK());
                        // The dynamic menu configuration is replaced wholesale by the response to
                        // the menu query.
                        settings.dynamicConfig = itemResponse.dynamicConfig;

                        MovieSizeResponse sizeResponse
                                = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + sizeResponse.isOK());
                        List<String> texts = sizeResponse.texts;
                        // A video resolution entry is added only when the device returned at least
                        // one text; an empty or missing list leaves the menu configuration as
                        // queried.
                        if (texts != null && texts.size() > 0) {
                            settings.dynamicConfig.putItemWrapper(
                                    ItemWrapper.fromIdsAndTexts(sizeResponse.name,
                                            "video_resolution", sizeResponse.ids, sizeResponse.texts));
                        }
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // The record status comes from the first status query of this probe, not from
                    // a later one.
                    recordStatus = deviceStatus.value;

                    onDeviceReady();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + deviceStatus.status + "）");
                    if (!deviceStatus.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    onDeviceCheckFailed();
                }
                // Cleared on both the success and failure paths so a later WiFi event can start a
                // new probe.
                setConnectThread(null);
            }
        });
        connectThread.start();
    }

    public static void onWifiLocked() {
        startDeviceConnection();
    }

    public static void onDeviceCheckFailed() {
        onDeviceConnectFailed();
    }

    public static void onDeviceReady() {
        onDeviceConnected();
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        return getHttpPrefix() + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + "/xxxx.mov";
    }

    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    public static String getNextCameraMode() {
        // Pre-increments and then wraps: from index 0 the first call returns "1", and from index 5
        // the next call wraps to 0 and returns "0".
        return modes[modeIndex = ++modeIndex % modes.length];
    }

    /**
     * Returns null while no settings have been fetched.
     */
    public static String getSetting(int id) {
        return settings != null ? settings.curStatusMap.get(id) : null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    // Picks the reachable stream type, preferring the saved one; false if neither is reachable
    private static boolean updateRtspStreamFlag() {
        SharedPreferences sp = ContextForever.get()
                .getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRtspStream;
        // For example, with RTSP saved but port 554 refusing and the HTTP port answering, false is
        // stored. If neither answers, the return happens before the write, so the preference is
        // left unchanged.
        if (sp.getBoolean(KEY_RTSP_STREAM, true)) {
            if (checkRtspReachable()) {
                isRtspStream = true;
            } else if (checkHttpReachable()) {
                isRtspStream = false;
            } else {
                return false;
            }
        } else {
            if (checkHttpReachable()) {
                isRtspStream = false;
            } else if (checkRtspReachable()) {
                isRtspStream = true;
            } else {
                return false;
            }
        }

        sp.edit().putBoolean(KEY_RTSP_STREAM, isRtspStream).apply();
        return true;
    }

    /**
     * Starts a fresh connect log. An existing WiFi link is used as is; without one the saved
     * camera network is re-enabled.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectToDevice();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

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
     * Reads the same preference that updateRtspStreamFlag writes, defaulting to RTSP.
     */
    public static boolean isRTSPStream() {
        SharedPreferences sharedPreferences = ContextForever.get()
                .getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_RTSP_STREAM, true);
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Stores the given status as the current record status before testing it, so it is a setter as
     * well as a check.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Drops the current WiFi and waits 100 ms before enabling the saved network. The timeout is
     * armed before enableWifi so a connect that never completes still ends in disConnect.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        networkId = loadNetworkId();
        // A negative id means no saved camera network is known, which ends the connect attempt
        // immediately with a hint to join the camera WiFi first.
        if (networkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(networkId)) {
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
     * Runs only in advance-connect mode. If the saved network cannot be disabled, the failure is
     * announced through a local broadcast rather than returned.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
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

    public static void switchDevice() {

    }

    private static String currentTimestamp() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * A stored id that WiFiUtils no longer knows is reset to -1, both in the return value and in
     * storage, so callers only see an existing id or -1.
     */
    public static int loadNetworkId() {
        SharedPreferences sharedPreferences = ContextForever
                .get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = sharedPreferences.getInt("SP_NETWORK_ID", -1);
        if (!WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            networkId = -1;
            saveNetworkId(networkId);
        }
        return networkId;
    }

    private static String currentDateString() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis())) +"\n";
    }

    private static synchronized boolean isConnectTimeoutPending() {
        return connectTimeoutTask != null;
    }

    /**
     * Any HTTP response, including an error status, counts as reachable; only an IOException, such
     * as a timeout after 5 seconds for connect or read, marks it unreachable.
     */
    private static boolean checkHttpReachable() {
        boolean reachable = true;
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            reachable = false;
        }
        return reachable;
    }

    private static boolean isSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + myIP);
        if (!TextUtils.isEmpty(myIP)) {
            int lastIndex = myIP.lastIndexOf(".");
            if (lastIndex != -1) {
                return "192.168.1.254".startsWith(myIP.substring(0, lastIndex));
            }
        }
        return false;
    }

    /**
     * Reachability here means a TCP connection to port 554 opens within 5 seconds; the socket is
     * closed straight away.
     */
    private static boolean checkRtspReachable() {
        boolean reachable = true;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            reachable = false;
        }
        return reachable;
    }

    private static void onDeviceConnectFailed() {
        DrHelper.addConnectLog( "连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * The stream flag and network id are saved before the state check. As a result they are still
     * recorded when disConnect ran during the probe, even though the state is then no longer
     * CONNECTING and the session is not marked connected.
     */
    private static void onDeviceConnected() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        updateRtspStreamFlag();
        saveCurrentNetworkId();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        startSocketListener();
        SharedPreferences sp = ContextForever.get().getSharedPreferences(
                "net_bridge_com.quarero.app.dr.novatek_bszy_bsj", Context.MODE_PRIVATE);
        // The net bridge starts one second after connecting, and only when its own preference file
        // has it enabled.
        if (sp.getBoolean("enable_net_bridge", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    public static void onSettingsFetched() {
        applySettingValues();
    }

    public static void setSetting(int id, String value) {
        if (settings != null) {
            settings.curStatusMap.put(id, value);
        }
    }

    public static synchronized void setState( DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name that is not a DrHelper.State
     * constant.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    private static void handleWifiConnectivityChange() {
        boolean networkReady;
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // Matches only when the current network id equals the one saved or loaded earlier; a
            // fresh direct connect that never loaded an id still holds -1 or an older value here.
            networkReady = networkId == WiFiUtils.getInstance().getNetworkId();
            // A WiFi reconnect during a live session keeps it only if the network is the same one,
            // which also cancels any pending grace disconnect.
            if (isConnected()) {
                if (!networkReady) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                    return;
                }
                LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                cancelDelayDisConnect();
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            // A pending connect timeout means connectSavedWifi is waiting for this network, so
            // only then does a WiFi connect event start the device probe.
            boolean connectFromUser = isConnectTimeoutPending();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + networkReady
                    + " isConnectFromUser:" + connectFromUser);
            if (networkReady && connectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                connectToDevice();
                return;
            }
            return;
        }
        DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
        // While a saved-network connect is pending, drops are ignored and the timeout decides the
        // outcome. Otherwise a live session gets the 10-second grace period and any other state
        // disconnects immediately.
        if (!isConnectTimeoutPending()) {
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
            if (isConnected()) {
                scheduleDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
            } else {
                disConnect();
            }
        }
    }

    /**
     * A gateway different from the default address is only logged as a warning; the connect still
     * proceeds with the gateway as the device address.
     */
    private static void connectToDevice() {
        DrHelper.addPrepareLog("192.168.1.254");
        String ip = WiFiUtils.getInstance().getGateway();
        deviceIP = ip == null ? "192.168.1.254" : ip;
        DrHelper.addConnectLog( "记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：" +
                    "当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // The probe starts from the lock callback, so the device requests go out only after the
        // network is locked.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiLocked();
            }
        });
    }

    private static void applySettingValues() {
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
            timeLapse = settings.curStatusMap.get(6001);
        }
    }

    /**
     * Records the network that reached a connected device, so a later connect without WiFi can
     * re-enable it through connectSavedWifi.
     */
    private static void saveCurrentNetworkId() {
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(networkId);
    }

    private static void saveNetworkId(int networkId) {
        SharedPreferences sharedPreferences = ContextForever
                .get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Any earlier timeout is cancelled first so at most one is pending; when it fires, disConnect
     * runs, which also clears the field through cancelConnectTimeout.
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
     * Replaces any pending grace disconnect, so repeated WiFi drops restart the countdown instead
     * of stacking several disconnects.
     */
    private static synchronized void scheduleDelayDisConnect(long delay) {
        cancelDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisConnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisConnectTask, delay);
    }
}
