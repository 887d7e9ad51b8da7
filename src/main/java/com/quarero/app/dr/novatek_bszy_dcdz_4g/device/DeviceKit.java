/*
 * Drives the connection to a dash-cam device over its Wi-Fi hotspot and keeps the app-wide view of
 * that device in static fields. connect() moves the state to CONNECTING, starts a Wi-Fi monitor,
 * then either checks the gateway IP right away or re-enables a saved network and waits up to a
 * timeout for the monitor to report it. Once the network is in place, a single background thread
 * runs the device API checks, loads the settings, and ends in either onCheckAPISucceeded
 * (CONNECTED, heartbeat, socket listener) or disConnect. init() must run before anything that
 * schedules work on the shared handler, and every state change is posted through DrHelper.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.device;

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

public class DeviceKit {

    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PHOTO = 0;
    public static final int MODE_PLAYBACK = 2;

    private static final String TAG = "DeviceKit";
    private static final String KEY_IS_RTSP_STREAM = "is_rtsp_stream";
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    private static StringBuilder stringBuilder;
    private static String[] cameraModes = new String[]{"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * Starts at -1, which matches none of the MODE_* values, so isMovieMode, isPhotoMode and
     * isPlaybackMode all return false until a mode is assigned.
     */
    public static int currentMode = -1;
    /**
     * Fallback device address; checkIPAndConnect replaces it with the Wi-Fi gateway whenever one
     * is reported, and all stream URLs are built from it.
     */
    public static String deviceIP = "192.168.1.254";
    public static int recordStatus;
    public static int sdcardStatus;
    public static boolean sdcardFormatted;

    public static String wifiSSID;
    public static String wifiPWD;
    public static String version;
    public static AllSettingsResponse settings;
    public static String soundIndicator;
    public static String recordMode;
    public static String videoRes;
    public static String imageRes;
    public static String loopingVideo;
    public static String gSensor;
    public static int gsensorLevel;
    public static String moviePark;
    public static String wDR;
    public static String parkGSensor;
    public static String watermark;
    public static String parkingMode;
    public static String detectBattery;
    public static String collisionAlarm;
    public static String upgradeCheck;
    public static String malfunctionRemind;
    public static String moveObserve;
    public static String fwVersion;


    /**
     * Read and written under the class lock through getState and setState, which also post every
     * change via DrHelper.postStatus.
     */
    private static DrHelper.State currentState = DrHelper.State.IDLE;
    private static Handler handler;
    /**
     * Non-null only while an auto-connect timeout is pending; isConnectFromUser uses this as its
     * flag, so clearing it also changes how Wi-Fi events are handled.
     */
    private static Runnable autoConnectTimeoutRunnable;
    private static WifiStateMonitor wifiStateMonitor;
    private static final long AUTO_CONNECT_TIMEOUT = 20000;
    /**
     * Pending grace-period disconnect scheduled after the Wi-Fi drops while CONNECTED; cancelled
     * if the same network returns in time.
     */
    private static Runnable delayDisConnectRunnable;
    /**
     * Guards doConnectDevice so only one device check runs at a time; the worker thread resets it
     * to null when it finishes either branch.
     */
    private static Thread connectThread;

    private static SocketListener socketListener;
    /**
     * Id of the device network last saved or loaded; onWifiConnectivityChanged compares it with
     * the current network id to decide whether a reconnect is the same hotspot.
     */
    private static int networkId = -1;
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Set to the in-progress value before the settings fetch and to DONE or ERROR afterwards, so
     * readers can tell whether the settings are loaded.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    /**
     * Removes the pending timeout from the handler and clears the field, which also makes
     * isConnectFromUser false from then on.
     */
    private static synchronized void stopAutoConnectTimeout() {
        if (autoConnectTimeoutRunnable != null) {
            handler.removeCallbacks(autoConnectTimeoutRunnable);
            autoConnectTimeoutRunnable = null;
        }
    }

    private static synchronized void stopDelayDisConnect() {
        if (delayDisConnectRunnable != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectRunnable);
            delayDisConnectRunnable = null;
        }

    }

    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    private static void stopWifiStateMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    public static void connectDevice() {
        doConnectDevice();
    }

    public static void onSettingsLoaded() {

        parseSettings();
    }

    public static void notifyCheckAPISucceeded() {
        onCheckAPISucceeded();
    }

    /**
     * Entry point of a connection attempt: the state must already be CONNECTING here, because
     * onCheckAPISucceeded only promotes a CONNECTING state to CONNECTED.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiStateMonitor();
        checkWifiConnection();
    }

    public static void notifyCheckAPIFailed() {
        onCheckAPIFailed();
    }

    /**
     * Full teardown, used for user disconnects, failed checks, timeouts and Wi-Fi being disabled;
     * each stop helper checks for null, so calling it again is harmless.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // Throwing and catching at once prints the current call stack to the log so the caller of
        // the teardown can be traced; the teardown then continues.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();

        }
        stopWifiStateMonitor();
        stopAutoConnectTimeout();
        stopDelayDisConnect();
        disableSavedWifi();
        // Only an active or pending connection becomes DISCONNECTED, so a repeat call or a call
        // from IDLE does not post another status change.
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

    public static void notifyWifiConnectivityChanged() {
        onWifiConnectivityChanged();
    }

    /**
     * Synchronized with the null check on connectThread so two callers cannot start two workers; a
     * second call while one is running returns without doing anything.
     */
    private static synchronized void doConnectDevice() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            public void run() {
                // Each DeviceApi call with a sync callback returns its response object, which the
                // next step reads immediately, so these requests run one after another on this
                // thread.
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (response.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                // Fails if the reply does not come from the device network or the command status
                // is not OK; both cases end in disConnect through notifyCheckAPIFailed.
                if (!response.isDVRNetwork() || !response.isOK()) {
                    DrHelper.addConnectLog("连接返回错误数据（" + response.status + "）");
                    if (!response.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                        DrHelper.addResultLog("黑剑K90用户：使用WiFi直连功能时，请先长按记录仪上的“锁”按钮，切换到WiFi直连模式");
                    }
                    DeviceKit.notifyCheckAPIFailed();
                } else {
                    DrHelper.addConnectLog("检查指令执行成功");
                    DeviceKit.fwVersion = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class)).fwVersion;

                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    // The SSID the phone reports is preferred; the SSID returned by the device is
                    // used only when the phone gives an empty one, while the password always comes
                    // from the device.
                    DeviceKit.wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse result = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    DeviceKit.wifiSSID = TextUtils.isEmpty(DeviceKit.wifiSSID) ? result.ssid : DeviceKit.wifiSSID;
                    DeviceKit.wifiPWD = result.password;
                    DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    // Menu items and movie sizes are fetched only after the full settings load
                    // succeeds, because both are written into the loaded settings object.
                    if (settings.isOK()) {
                        onSettingsLoaded();
                        MenuItemResponse menuItems = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuItems.isOK());
                        settings.dynamicConfig = menuItems.dynamicConfig;
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
                        // Movie-size options are added under the video_resolution entry only when
                        // the device returned at least one text; an empty or missing list leaves
                        // the menu config as is.
                        if (movieSizeResponse.texts != null && movieSizeResponse.texts.size() > 0) {
                            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(movieSizeResponse.name, "video_resolution", movieSizeResponse.ids, movieSizeResponse.texts));
                        }
                        DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // The record status comes from the first check response, not from a later
                    // query.
                    DeviceKit.recordStatus = response.value;
                    DeviceKit.notifyCheckAPISucceeded();

                }
                // Cleared on both branches so the next connectDevice call can start a new worker.
                DeviceKit.setConnectThread(null);
            }
        };
        connectThread.start();
    }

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
     * Picks the stream by the stored preference, which defaults to RTSP until detectLiveStreamType
     * has stored a result.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Cycles through the six mode strings: the index starts at 0, so the first call returns "1",
     * and after "5" the modulo wraps it to "0" (5 + 1 = 6, 6 % 6 = 0).
     */
    public static String getNextCameraMode() {
        cameraModeIndex++;
        cameraModeIndex %= cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    /**
     * Returns null both when no settings are loaded and when the key is absent from the
     * current-status map.
     */
    public static String getSetting(int key) {
        if (settings != null) {
            return settings.curStatusMap.get(key);
        }
        return null;
    }

    public static synchronized DrHelper.State getState() {
        return currentState;
    }

    /**
     * Probes the live stream, trying the previously used type first, and stores whether RTSP works.
     */
    private static boolean detectLiveStreamType() {
        Application context = ContextForever.get();
        boolean useRtsp = false;
        SharedPreferences sp = context.getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        // Default is true, so the first probe tries RTSP first. Example: stored true, RTSP port
        // unreachable, HTTP answers, so false is stored and later URLs use HTTP.
        if (sp.getBoolean(KEY_IS_RTSP_STREAM, true)) {
            if (!isRtspStreamAvailable()) {
                if (!isHttpStreamAvailable()) {
                    // Neither stream answered: returns false and leaves the stored preference
                    // unchanged.
                    return false;
                }
            } else {
                useRtsp = true;
            }
        } else if (!isHttpStreamAvailable()) {
            if (!isRtspStreamAvailable()) {
                return false;
            }
            useRtsp = true;
        }
        sp.edit().putBoolean(KEY_IS_RTSP_STREAM, useRtsp).apply();
        return true;
    }

    /**
     * Starts a new connect log, then takes the direct path when Wi-Fi is already up, or the
     * saved-network path, which waits for the monitor to report the connection.
     */
    private static void checkWifiConnection() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            checkIPAndConnect();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Creates the handler used for the auto-connect timeout, the delayed disconnect and the
     * delayed net-bridge start, so it must run before connect.
     */
    public static void init() {
        handler = new Handler();
    }

    public static boolean isConnected() {
        return currentState == DrHelper.State.CONNECTED;
    }

    public static boolean isConnecting() {
        return currentState == DrHelper.State.CONNECTING;
    }

    public static boolean isDisconnected() {
        return currentState == DrHelper.State.DISCONNECTED;
    }

    public static boolean isDisconnecting() {
        return currentState == DrHelper.State.DISCONNECTING;
    }

    public static boolean isIdle() {
        return currentState == DrHelper.State.IDLE;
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
        return ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE).getBoolean(KEY_IS_RTSP_STREAM, true);
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Stores the given status and then reports it, so any value above zero counts as recording.
     */
    public static boolean isRecording(int state) {
        recordStatus = state;
        return isRecording();
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        stopAutoConnectTimeout();
        // loadNetworkId also resets the stored id when that network no longer exists on the phone.
        networkId = loadNetworkId();
        // loadNetworkId returns -1 for "none"; any id from zero up is a saved network.
        if (networkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
            WiFiUtils.getInstance().disconnect();
            try {

                // Short pause between dropping the current network and enabling the saved one.
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            // The timeout is armed before enabling, so the connect event for this network sees
            // isConnectFromUser true; if no event arrives within AUTO_CONNECT_TIMEOUT the attempt
            // is torn down.
            startAutoConnectTimeout();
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
     * Only acts in advance-connect mode; if the saved network cannot be disabled, a local
     * broadcast reports the failure instead of throwing.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(savedNetworkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    private static String getCurrentTime() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Reads the saved id with -1 as the default; an id that WiFiUtils no longer knows is
     * overwritten with -1 in storage and -1 is returned.
     */
    public static int loadNetworkId() {
        int savedNetworkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(savedNetworkId)) {
            return savedNetworkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static String getCurrentDate() {
        // Date in the device locale with a trailing newline appended.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * True only while an auto-connect timeout is pending, that is, between connectSavedWifi arming
     * it and the matching connect event, timeout or teardown.
     */
    private static synchronized boolean isConnectFromUser() {
        return autoConnectTimeoutRunnable != null;
    }

    /**
     * Any HTTP response, including an error status, counts as available; only an IOException such
     * as a timeout after 5 seconds returns false. This blocks the calling thread.
     */
    private static boolean isHttpStreamAvailable() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(getLiveHttpUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("unused")
    private static boolean isSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + myIP);
        if (TextUtils.isEmpty(myIP)) return false;
        // The phone IP is cut at its last dot and that prefix is compared with the start of the
        // fixed device IP; an empty IP or one without a dot gives false.
        int lastIndex = myIP.lastIndexOf(".");
        if (lastIndex == -1) return false;
        String prefix = myIP.substring(0, lastIndex);
        return "192.168.1.254".startsWith(prefix);
    }

    /**
     * Checks only that a TCP connection to the device opens within 5 seconds; nothing is sent over
     * the socket.
     */
    private static boolean isRtspStreamAvailable() {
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

    private static void onCheckAPIFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Runs on the connect worker thread; the stream probe and saving the current network happen
     * even when the state has changed meanwhile.
     */
    private static void onCheckAPISucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectLiveStreamType();
        saveCurrentWifi();
        // A disconnect during the checks leaves the state not CONNECTING, so the success path
        // stops here and does not mark the device connected.
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_bszy_dcdz_4g", Context.MODE_PRIVATE);
        // The net bridge starts one second after connecting, and only when the per-app preference
        // enables it; it defaults to off.
        if (preferences.getBoolean("enable_net_bridge", false)) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Remembers the phone's current network id both in memory and in storage, so later
     * saved-network reconnects and id comparisons use this network.
     */
    public static void saveCurrentWifi() {
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(networkId);
    }

    public static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    public static void setSetting(int key, String value) {
        if (settings != null) {
            settings.curStatusMap.put(key, value);
        }
    }

    /**
     * Maps a state name to the enum; a name that is not a State constant makes valueOf throw
     * IllegalArgumentException.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // Compares against the id saved by the last successful connect or loaded by
            // connectSavedWifi.
            boolean isCorrectNetworkId = networkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                // Already connected: a different network means the phone moved away from the
                // device, while the same network means it returned within the grace period, so the
                // delayed disconnect is cancelled.
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                    return;
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayDisConnect();
                    return;
                }
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isConnectFromUser();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            // Continues only for the saved network the app itself enabled; other connect events
            // while not connected are ignored.
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                stopAutoConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                checkIPAndConnect();
                return;
            }
            return;
        }
        DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
        // Drops are ignored while an auto-connect timeout is pending; otherwise a connected
        // session gets RECONNECT_WIFI_TIMEOUT (10 seconds) to recover, and any other state is torn
        // down at once.
        if (!isConnectFromUser()) {
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
            if (isConnected()) {
                startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
            } else {
                disConnect();
            }
        }
    }

    /**
     * Uses the Wi-Fi gateway as the device address, falling back to the default when none is
     * reported; a different gateway is only logged, and connecting still goes ahead.
     */
    private static void checkIPAndConnect() {
        DrHelper.addPrepareLog("192.168.1.254");
        String dhcpDVRIP = WiFiUtils.getInstance().getGateway();
        deviceIP = dhcpDVRIP == null ? "192.168.1.254" : dhcpDVRIP;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // The device check starts from this callback, once WiFiUtils has locked the network where
        // needed.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            public void run() {
                DeviceKit.connectDevice();
            }
        });

    }

    /**
     * Copies entries from the current-status map into the public fields; keys the device did not
     * report leave those fields null. Does nothing when no settings are loaded.
     */
    private static void parseSettings() {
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
     * Replaces any pending timeout first, so only one timeout runnable is ever scheduled from
     * here.
     */
    private static synchronized void startAutoConnectTimeout() {
        stopAutoConnectTimeout();
        autoConnectTimeoutRunnable = new Runnable() {
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(autoConnectTimeoutRunnable, AUTO_CONNECT_TIMEOUT);
    }

    /**
     * Cancels any earlier grace timer first, so repeated drops restart the countdown instead of
     * stacking disconnects.
     */
    private static synchronized void startDelayDisConnect(long after) {
        stopDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisConnectRunnable = new Runnable() {
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(delayDisConnectRunnable, after);
    }

    /**
     * Creates and starts a listener only if none exists; each notified message id is handed to
     * NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                public void onNotify(int msgId) {
                    NovaErrorKit.parse(msgId);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * Connect and disconnect events both go through onWifiConnectivityChanged, Wi-Fi being
     * disabled tears the connection down at once, and enabling is only logged.
     */
    private static void startWifiStateMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            public void onWiFiConnected() {
                LogUtils.d(DeviceKit.TAG, "onWiFiConnected");
                DeviceKit.notifyWifiConnectivityChanged();
            }

            public void onWiFiDisable() {
                LogUtils.d(DeviceKit.TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            public void onWiFiDisconnected() {
                LogUtils.d(DeviceKit.TAG, "onWiFiDisconnected");
                DeviceKit.notifyWifiConnectivityChanged();
            }

            public void onWiFiEnable() {
                LogUtils.d(DeviceKit.TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
    }

    /**
     * The new state is stored before it is posted, so readers reacting to the post see the updated
     * value through getState.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        currentState = state;
        DrHelper.postStatus(state);
    }
}
