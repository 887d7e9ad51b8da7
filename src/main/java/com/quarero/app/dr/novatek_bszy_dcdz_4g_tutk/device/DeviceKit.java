/*
 * Keeps one static connection to a dashcam reachable over WiFi and caches what it reports.
 * connect() moves the state to CONNECTING, starts a WiFi monitor, and either uses the current WiFi
 * or re-enables the stored network id and waits up to 20 s for it. Once WiFi is up, runConnectFlow
 * queries the device on a background thread, fills the static settings fields, and
 * onDeviceCheckSucceeded switches to CONNECTED and starts the heartbeat and the socket listener.
 * disConnect undoes each of these steps. init() must run first, because the timeout tasks post to
 * its Handler.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device;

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
     * 系统保持Connected的时间,当WiFi断开时.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;

    /**
     * Values compared with currentMode, which starts at -1, so isPhotoMode, isMovieMode and
     * isPlaybackMode all return false until currentMode is assigned.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    private static final long CONNECT_TIMEOUT_MS = 20 * 1000;//自动连接记录仪WiFi的超时时间
    /**
     * 设备默认IP地址,连接时会用WiFi网关地址更新此字段.
     */
    public static String deviceIP = "192.168.1.254";
    public static int sdcardStatus;
    /**
     * Cycled in order by getNextCameraMode; modeIndex points at the entry returned last.
     */
    private static String[] cameraModes = {
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
    };
    private static int modeIndex = 0;
    public static int currentMode = -1;
    public static int recordStatus;//当前录影状态
    public static boolean sdcardFormatted;
    /**
     * Read and written through the synchronized getState and setState; setState also posts every
     * change through DrHelper.postStatus.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;//当前连接状态
    private static int savedNetworkId = -1;//保存的最近一次连接的network, 即上次连接的WiFi
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private static final String IS_RTSP_STREAM_KEY = "is_rtsp_stream";
    public static String wifiSSID;
    public static String wifiPWD;
    //非空表示正在等待连接已保存的记录仪WiFi, 超时后断开.
    private static Runnable connectTimeoutTask;
    private static StringBuilder logBuilder;
    public static AllSettingsResponse settings;//最近的一次获取设备所有设置的结果.
    /**
     * 连接设备时获取所有设置的状态
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    public static String fwVersion;
    public static String version;
    public static int gsensorLevel;
    public static String recordMode;
    public static String upgradeCheck;
    public static String malfunctionRemind;
    /**
     * Created by init() and used for every delayed task in this class, so init() must run before
     * any connect or timeout code.
     */
    private static Handler handler;
    /**
     * Non-null only while a grace-period disconnect is pending after WiFi dropped in the CONNECTED
     * state.
     */
    private static Runnable delayDisconnectTask;
    /**
     * A new monitor is created on each connect() and stopped and cleared by disConnect.
     */
    private static WifiStateMonitor wifiMonitor;
    /**
     * Non-null while a connect flow runs; it acts as the guard that keeps a second flow from
     * starting.
     */
    private static Thread connectThread;
    /**
     * Held so only one listener runs; cleared in stopSocketListener.
     */
    private static SocketListener socketListener;

    /**
     * Clearing the field also ends the "connecting from user" state that isConnectingFromUser
     * reports.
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
     * Starts a fresh connect log, then branches: with WiFi already up it goes straight to the
     * gateway step, otherwise it tries the stored network and waits for the monitor to report the
     * connection.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            bindDeviceGateway();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Uses the WiFi gateway as the device address, so every URL built later points at whatever
     * network the phone is on.
     */
    private static void bindDeviceGateway() {
        DrHelper.addPrepareLog("192.168.1.254");
        String gateway = WiFiUtils.getInstance().getGateway();
        // A null gateway falls back to the default address.
        deviceIP = gateway == null ? "192.168.1.254" : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        // A differing address only adds a warning to the log; the connect flow still continues.
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // The device queries run only after the WiFi network lock callback fires.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(() -> {
            runConnectFlow();
        });
    }

    /**
     * Runs the device checks on a new thread, so none of the blocking sync calls touch the
     * caller's thread.
     */
    private static synchronized void runConnectFlow() {
        // A flow already in progress makes later calls return at once; the field is cleared only
        // at the end of run().
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {

            public void run() {
                // The record-status query doubles as the probe that tells whether this network
                // belongs to the device.
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (response.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                // Both conditions are needed; a reply that is OK but not from the device's network
                // still counts as a failure.
                if (response.isDVRNetwork() && response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    FWVersionResponse fwVersionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    fwVersion = fwVersionResponse.fwVersion;
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    // The SSID the phone reports takes priority; the device-reported SSID is used
                    // only when that is empty, while the password always comes from the device.
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResponse.ssid : wifiSSID;
                    wifiPWD = ssidAndPwdResponse.password;
                    // Marked in progress before the fetch so readers can tell an ongoing fetch
                    // apart from a finished one.
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    if (settings.isOK()) {
                        loadSettingValues();
                        MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
                        // The menu query's dynamic config replaces whatever config came with the
                        // settings response.
                        settings.dynamicConfig = menuItemResponse.dynamicConfig;
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
                        List<String> ids = movieSizeResponse.texts;
                        // The resolution item is added only when the returned texts list is
                        // non-empty.
                        if (ids != null && ids.size() > 0) {
                            ItemWrapper wrapper = ItemWrapper.fromIdsAndTexts(movieSizeResponse.name, "video_resolution", movieSizeResponse.ids, movieSizeResponse.texts);
                            settings.dynamicConfig.putItemWrapper(wrapper);
                        }
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        // A failed settings fetch is recorded here but does not stop the
                        // connection.
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // The record status from the first probe is stored; for example a value of 1
                    // makes isRecording() true.
                    recordStatus = response.value;
                    // Reached even when the settings fetch failed, so CONNECTED does not mean the
                    // settings are loaded.
                    onDeviceCheckSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + response.status + "）");
                    if (!response.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                        DrHelper.addResultLog("黑剑K90用户：使用WiFi直连功能时，请先长按记录仪上的“锁”按钮，切换到WiFi直连模式");
                    }
                    onDeviceCheckFailed();
                }
                connectThread = null;
            }
        };
        connectThread.start();
    }

    /**
     * Plain HTTP base built from the current deviceIP, so it changes after bindDeviceGateway runs.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    /**
     * HTTP live-view URL on port 8192; canReachLiveHttp probes exactly this URL.
     */
    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    /**
     * RTSP live-view URL on the default RTSP port; canReachRtsp probes port 554 on the same host.
     */
    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + "/xxxx.mov";
    }

    /**
     * Chooses the scheme from the preference saved by detectStreamMode, which defaults to RTSP.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Advances before reading, so starting from index 0 the first call returns "1"; from index 5,
     * (5 + 1) % 6 = 0 wraps back to "0".
     */
    public static String getNextCameraMode() {
        modeIndex = (modeIndex + 1) % cameraModes.length;
        return cameraModes[modeIndex];
    }

    /**
     * Returns null until a settings response has been stored, and null for keys the device did not
     * report.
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
     * new Handler() binds to the Looper of the calling thread, so this must be called on a thread
     * that has one, such as the main thread.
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
     * The preference file is named after DRApplication.code(); with no stored value, RTSP is
     * assumed.
     */
    public static boolean isRTSPStream() {
        return ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE)
                .getBoolean(IS_RTSP_STREAM_KEY, true);
    }

    /**
     * Any positive status counts as recording; 0 or negative means idle.
     */
    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Only status 1 counts as ready; every other value, including the initial 0, means not ready.
     */
    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Copies fixed keys of curStatusMap into the static fields below; any key missing from the map
     * leaves its field null.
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
     * Filled only by loadSettingValues after a successful settings fetch; null before that.
     */
    public static String soundIndicator;
    public static String parkingMode;
    public static String detectBattery;
    public static String collisionAlarm;//碰撞检测
    public static String videoRes;
    public static String imageRes;
    public static String wDR;
    public static String watermark;
    public static String gSensor;
    public static String loopingVideo;
    public static String moviePark;
    public static String moveObserve;
    public static String parkGSensor;

    /**
     * Changes only the local cache and sends nothing to the device; it does nothing while settings
     * is null.
     */
    public static void setSetting(int key, String value) {
        if (settings != null) {
            settings.curStatusMap.put(key, value);
        }
    }

    /**
     * The name must match a DrHelper.State constant, otherwise valueOf throws.
     */
    public static synchronized void setState(String stateName) {
        setState(DrHelper.State.valueOf(stateName));
    }

    /**
     * Passes the SSID and password captured by the connect flow, which are null before the first
     * successful device check.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Device notifications are handed to NovaErrorKit.parse; a second call while a listener exists
     * does nothing.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int type) {
                    NovaErrorKit.parse(type);
                }
            });
            socketListener.startListener();
        }
    }

    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    /**
     * A pending connect timeout is the only marker that a connect to the stored network is under
     * way.
     */
    private static synchronized boolean isConnectingFromUser() {
        return DeviceKit.connectTimeoutTask != null;
    }

    /**
     * Any earlier timeout is cancelled first, so at most one is pending; when it fires after 20 s
     * it logs a range hint and calls disConnect.
     */
    private static synchronized void startConnectTimeout() {
        DeviceKit.cancelConnectTimeout();
        DeviceKit.connectTimeoutTask = new Runnable() {
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(DeviceKit.connectTimeoutTask, CONNECT_TIMEOUT_MS);
    }

    /**
     * Replaces any pending grace task, so each WiFi drop restarts the full delay instead of adding
     * a second task.
     */
    private static synchronized void startDelayDisconnect(long delay) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, delay);
    }

    /**
     * loadNetworkId returns -1 when nothing is stored or the stored id no longer exists, so any
     * id from 0 up is tried. The current WiFi is dropped first, then the calling thread sleeps 100
     * ms.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        // Any timeout left from an earlier attempt is cleared before a new one may start.
        cancelConnectTimeout();
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout starts before enableWifi, so isConnectingFromUser is already true when
            // the monitor reports the reconnect.
            startConnectTimeout();
            boolean result = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (result) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // A failed enable ends the attempt at once, without waiting for the 20 s timeout.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Probes the preferred transport first and falls back to the other, saving whichever responds;
     * for example, with RTSP preferred but port 554 closed and HTTP answering, it stores false. If
     * neither responds, it returns false and leaves the preference unchanged.
     */
    private static boolean detectStreamMode() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean defaultRtspStream = sp.getBoolean(IS_RTSP_STREAM_KEY, true);
        boolean isRtspStream;
        if (defaultRtspStream) {
            if (canReachRtsp()) {
                isRtspStream = true;
            } else {
                if (canReachLiveHttp()) {
                    isRtspStream = false;
                } else {
                    return false;
                }
            }
        } else {
            if (canReachLiveHttp()) {
                isRtspStream = false;
            } else {
                if (canReachRtsp()) {
                    isRtspStream = true;
                } else {
                    return false;
                }
            }
        }
        // Saved so that isRTSPStream and getLiveStreamURL pick the transport that worked.
        sp.edit().putBoolean(IS_RTSP_STREAM_KEY, isRtspStream).apply();
        return true;
    }

    /**
     * Runs only when DrHelper.isAdvanceConnect() is true; if disabling the stored network fails, a
     * local broadcast reports it.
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
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Any HTTP response code, including an error status, counts as reachable; only an IOException
     * within the 5 s timeouts counts as unreachable.
     */
    private static boolean canReachLiveHttp() {
        try {
            URL url = new URL(DeviceKit.getLiveHttpUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isInDeviceSubnet() {
        String subnet = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + subnet);
        if (!TextUtils.isEmpty(subnet)) {
            int dotPos = subnet.lastIndexOf(".");
            if (dotPos != -1) {
                subnet = subnet.substring(0, dotPos);
                if ("192.168.1.254".startsWith(subnet)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only opens and closes a TCP connection to port 554 within 5 s; no RTSP request is sent.
     */
    private static boolean canReachRtsp() {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, 554), 5 * 1000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The stored id is returned only if WiFiUtils still knows that network.
     */
    public static int loadNetworkId() {
        int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        // A stale id is erased from storage so later calls do not check it again.
        saveNetworkId(-1);
        return -1;
    }

    /**
     * Gives the local date as year-month-day with a trailing newline.
     */
    private static String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * Shares one static formatter, producing a string such as 14:05:09.123.
     */
    private static String getTimeString() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Every failed device check ends in a full disConnect, which also releases the WiFi lock and
     * the monitor.
     */
    private static void onDeviceCheckFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static void onDeviceCheckSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // The result is not checked; if neither transport answers, the last saved preference
        // stays.
        detectStreamMode();
        // The network id is saved before the state check below, so it is stored even if the
        // attempt was cancelled during the flow.
        saveCurrentWifi();
        // A disConnect during the flow has already left CONNECTING, which stops a late result from
        // turning the state back to CONNECTED.
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
        SharedPreferences spNetBridgeSettings = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk", Context.MODE_PRIVATE);
        boolean enableNetBridge = spNetBridgeSettings.getBoolean("enable_net_bridge", false);
        // The net bridge starts only if its own preference is enabled, and then 1 s after
        // CONNECTED.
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
     * Stores the status before testing it; for example, 1 returns true and 0 returns false, and
     * both become the new recordStatus.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    /**
     * Updates savedNetworkId in memory as well as in storage, so onWifiStateChanged compares
     * against this network from now on.
     */
    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * CONNECTING is set before the monitor starts, so WiFi events that arrive during the attempt
     * see the right state.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Safe to repeat: each teardown step checks its own field, and the order ends the heartbeat,
     * listener, monitor and pending tasks before the state changes.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        new RuntimeException("disConnect trace").printStackTrace();
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        // Only CONNECTED or CONNECTING move to DISCONNECTED; IDLE or DISCONNECTING stay as they
        // are.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * Decides from the WiFi state, the connection state and the stored network id whether to keep,
     * resume or drop the connection.
     */
    private static void onWifiStateChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // A stored id of -1 never equals a real network id, so this stays false until an id is
            // saved.
            boolean isCorrectNetworkId = (savedNetworkId == WiFiUtils.getInstance().getNetworkId());
            // When already connected, a reconnect to a different network drops the device at once,
            // and a reconnect to the same one cancels the grace disconnect.
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isConnectingFromUser();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                // Only a connect started by connectSavedWifi and landing on the stored network
                // goes on to the gateway step.
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelConnectTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    bindDeviceGateway();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // During a stored-network connect, WiFi drops are expected and ignored; the 20 s
            // timeout covers that case.
            if (!isConnectingFromUser()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    // A connected device gets a 10 s grace period to come back; in any other state
                    // the connection is dropped right away.
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Every state change goes through here, so listeners get each state once via
     * DrHelper.postStatus.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    /**
     * Connected and disconnected events both go to onWifiStateChanged; turning WiFi off
     * disconnects at once, and turning it on only logs.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiStateChanged();
            }

            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Sets the field to null so a later connect() builds a fresh monitor.
     */
    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }
}
