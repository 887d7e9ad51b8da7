/*
 * Static controller that brings the phone onto a dash camera's Wi-Fi and keeps that session alive.
 * connect sets CONNECTING and starts a Wi-Fi monitor. It then checks the device at once, or first
 * re-enables the network id saved from the last success, guarded by a 20-second timeout. The
 * device check runs on its own thread: it reads record status, firmware, Wi-Fi credentials and all
 * settings into the public static fields, picks a live stream mode, saves the network id and moves
 * to CONNECTED with a notification listener. Wi-Fi events and timeouts lead into disConnect, which
 * stops the listener, monitor, pending tasks and network binding; init must run first because
 * every delayed task goes through the shared handler.
 */
package com.quarero.app.dr.novatek.device;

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
import com.quarero.lib.dr.res.devices.novatek.device.DeviceApi;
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
    /**
     * Grace period for a CONNECTED session after Wi-Fi drops; if the same network returns within
     * it, onWifiConnectivityChanged cancels the pending disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000L;
    private static final String TAG = "DeviceKit";
    public static final int MODE_PHOTO = 0;
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;
    /**
     * Limit on waiting for the saved network in connectSavedWifi; while this task is pending,
     * hasConnectTimeout marks Wi-Fi events as part of a user-started connect.
     */
    private static final long CONNECT_TIMEOUT_MS = 20000L;
    /**
     * Preference key holding whether the live stream uses RTSP; when absent it reads as true.
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Replaced in connectDevice by the Wi-Fi gateway address, falling back to this default when
     * the gateway is null; every URL builder below reads it.
     */
    public static String deviceIP = "192.168.1.254";
    /**
     * Non-null only while the connect timeout is scheduled on handler; read and written under the
     * class lock.
     */
    private static Runnable connectTimeoutTask;
    /**
     * Pending delayed disconnect started after Wi-Fi loss in the CONNECTED state, or null.
     */
    private static Runnable delayDisconnectTask;
    public static boolean sdcardFormatted;
    public static int sdcardStatus;

    public static int recordStatus;

    public static int gsensorLevel;
    /**
     * -1 until a mode is known; compared against MODE_PHOTO, MODE_MOVIE and MODE_PLAYBACK.
     */
    public static int currentMode = -1;

    public static String fwVersion;
    /**
     * Reset to ING at the start of each settings fetch and left as DONE or ERROR depending on the
     * getAllSettings result.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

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
    /**
     * Settings snapshot from the last device check; getSetting and setSetting work on its
     * curStatusMap, and applySettings copies the named string fields above from it.
     */
    public static AllSettingsResponse settings;
    /**
     * Set from the suffix after '@' in the firmware version string.
     */
    public static boolean isQX302 = false;

    private static SocketListener socketListener;
    /**
     * Non-null while a device check thread runs, which makes startDeviceCheck return at once; the
     * thread clears it when done.
     */
    private static Thread connectThread;
    private static String[] CAMERA_MODES = new String[]{"0", "1", "2", "3", "4", "5"};
    /**
     * Position in CAMERA_MODES last returned by getNextCameraMode.
     */
    private static int modeIndex = 0;

    /**
     * Every change goes through setState, so it is also posted via DrHelper.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    public static String wifiSSID;
    public static String wifiPWD;
    /**
     * In-memory copy of the camera network id, compared with the current id to tell a reconnect to
     * the same network from a switch to another.
     */
    private static int savedNetworkId = -1;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Created in init on the calling thread's Looper; the timeout, delayed disconnect and net
     * bridge start all run on it.
     */
    private static Handler handler;

    /**
     * Removes a pending connect timeout so it cannot fire, and clears the field so
     * hasConnectTimeout reports false.
     */
    private static synchronized void cancelConnectTimeout() {
        if (DeviceKit.connectTimeoutTask != null) {
            handler.removeCallbacks(DeviceKit.connectTimeoutTask);
            DeviceKit.connectTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisConnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Stops the notification listener and drops it, so the next startSocketListener builds a fresh
     * one.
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

    public static void checkDeviceApi() {
        startDeviceCheck();
    }

    public static void loadSettings() {
        applySettings();
    }

    public static void onApiSucceeded() {
        onCheckApiSucceeded();
    }

    /**
     * State must be CONNECTING before the attempt, because onCheckApiSucceeded only moves to
     * CONNECTED from CONNECTING; the monitor is started before connecting so events raised during
     * the attempt reach onWifiConnectivityChanged.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void onApiFailed() {
        onCheckApiFailed();
    }

    /**
     * Teardown order: unlock the Wi-Fi network and stop the listener, then stop the monitor,
     * cancel both pending tasks, disable the saved network, unbind and stop the net bridge. State
     * becomes DISCONNECTED only from CONNECTED or CONNECTING, so an IDLE kit stays IDLE.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        stopSocketListener();
        // The exception is thrown and caught at once so its stack trace records the calling path
        // in the log; all remaining cleanup runs inside the catch block.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
            stopWifiMonitor();
            cancelConnectTimeout();
            cancelDelayDisConnect();
            disableSavedWifi();
            if (isConnected() || isConnecting()) {
                setState(DrHelper.State.DISCONNECTED);
            }
            WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
            NetBridgeManager.getInstance().stop();
        }
    }

    /**
     * Used by the check thread to clear connectThread when it ends; returns the given thread.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void onWifiChanged() {
        onWifiConnectivityChanged();
    }

    /**
     * Runs the device handshake on a new thread so the blocking synchronous API calls stay off the
     * caller's thread. Only one check runs at a time: a call while connectThread is set returns
     * without doing anything.
     */
    private static synchronized void startDeviceCheck() {
        if (connectThread != null) return;
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                //check dvr wifi network
                final DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                // The record status request also tells whether the phone is on the camera network;
                // the check goes on only when that holds and the status is OK.
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (response.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                if (!response.isDVRNetwork() || !response.isOK()) {
                    DrHelper.addConnectLog("连接返回错误数据（" + response.status + "）");
                    if (!response.isDVRNetwork()) DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    // On failure the kit disconnects; settings, firmware and credentials keep
                    // their earlier values.
                    onApiFailed();
                } else {
                    DrHelper.addConnectLog("检查指令执行成功");
                    //Check and get fw version
                    final FWVersionResponse fwResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    // A version such as "V1@QX302" becomes fwVersion "V1" with isQX302 true; a
                    // string without '@' is kept whole.
                    fwVersion = fwResponse.fwVersion;
                    if (!TextUtils.isEmpty(fwVersion)) {
                        String[] strs = fwVersion.split("@");
                        if (strs.length > 1) {
                            fwVersion = strs[0];
                            isQX302 = strs[1].equals("QX302");
                        }
                    }
                    //set current date time
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    // The SSID the phone reports wins; the device-reported SSID is used only when
                    // that is empty, while the password is always taken from the device.
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    final SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResponse.ssid : wifiSSID;
                    wifiPWD = ssidAndPwdResponse.password;

                    //read settings status
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    // Settings are copied into the named fields before the dynamic menu is
                    // fetched; the menu response then replaces settings.dynamicConfig, and any
                    // reported movie sizes are added to it as the video_resolution item.
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    if (settings.isOK()) {
                        loadSettings();


                        MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
                        settings.dynamicConfig = menuItemResponse.dynamicConfig;
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
                        // Movie sizes are added only when the device returns at least one text; a
                        // null or empty list leaves the menu's own entries as they are.
                        if (movieSizeResponse.texts != null && movieSizeResponse.texts.size() > 0) {
                            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(
                                    movieSizeResponse.name, "video_resolution", movieSizeResponse.ids, movieSizeResponse.texts));
                        }

                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // recordStatus comes from the first response, set after the settings fetch and
                    // just before the success path runs.
                    recordStatus = response.value;
                    onApiSucceeded();
                }
                // Cleared on both the failure and success paths so a later connect can start a new
                // check.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        // The HTTP live stream is served on port 8192 of the device address.
        return getHttpPrefix() + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + "/xxxx.mov";
    }

    public static String getLiveStreamURL() {
        // Chooses by the preference that detectStreamMode last wrote; RTSP by default.
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Cycles through the six modes: from index 0 the first call returns "1"; at index 5 the next
     * call goes to 6, wraps to 0 and returns "0".
     */
    public static String getNextCameraMode() {
        modeIndex++;
        return CAMERA_MODES[(modeIndex %= CAMERA_MODES.length)];
    }

    public static String getSetting(int cmdId) {
        // Returns null when no settings have been fetched yet.
        return settings != null ? settings.curStatusMap.get(cmdId) : null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Probes the preferred transport first and saves which one works. Preferring RTSP: port 554
     * reachable stores true, otherwise an HTTP answer stores false. Preferring HTTP: an HTTP
     * answer stores false, otherwise a reachable RTSP port stores true. If neither answers it
     * returns false and the preference is unchanged. Each probe can wait 5 seconds, so this runs
     * on the check thread.
     */
    private static boolean detectStreamMode() {
        final SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSP = sharedPreferences.getBoolean(RTSP_STREAM_KEY, true);
        //check current reachable mode
        if (isRTSP) {
            isRTSP = isRtspReachable();
            if (!isRTSP && !isHttpReachable()) return false;
        } else {
            isRTSP = !isHttpReachable();
            if (isRTSP && !isRtspReachable()) return false;
        }
        sharedPreferences.edit().putBoolean(RTSP_STREAM_KEY, isRTSP).apply();
        return true;
    }

    /**
     * Starts a new connect log; with Wi-Fi already up the device is checked on the current
     * network, otherwise the saved camera network is enabled first.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectDevice();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Must run before connect or any method that posts tasks, since handler is set only here.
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
        // Read on every call; stays RTSP until detectStreamMode stores otherwise.
        return ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE)
                .getBoolean(RTSP_STREAM_KEY, true);
    }

    public static boolean isRecording() {
        // Any positive status counts as recording; zero and negatives do not.
        return recordStatus > 0;
    }

    public static boolean isRecording(final int status) {
        // Stores the given status before testing it, so later isRecording() calls see it too.
        recordStatus = status;
        return isRecording();
    }

    public static boolean isSDReady() {
        // Only status 1 counts as ready.
        return sdcardStatus == 1;
    }

    /**
     * Re-joins the camera network used last time. The current Wi-Fi is dropped and, after a short
     * pause, the 20-second timeout is armed before enableWifi, so a quick connect event already
     * finds the timeout pending and is treated as user-started. A failed enable or no saved id
     * ends in disConnect.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        savedNetworkId = loadNetworkId();
        // loadNetworkId returns -1 when nothing is stored or the stored id no longer exists, so
        // any id from zero up is tried.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            startConnectTimeout();
            if (!WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                disConnect();
            } else {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Acts only for advance connect; disables the saved camera network, and if the system refuses,
     * a local broadcast reports the failure.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        final int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                final Intent intent = new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED");
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
            }
        }
    }

    private static String formatTime() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns the stored camera network id only if the system still has it; otherwise clears the
     * stored value. Example: stored 7 but that network was removed, so -1 is saved and returned.
     */
    public static int loadNetworkId() {
        final SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        final int id = sharedPreferences.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
            return id;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static String formatDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean hasConnectTimeout() {
        return DeviceKit.connectTimeoutTask != null;
    }

    /**
     * Any HTTP response code, even an error status, counts as reachable; only an IOException, such
     * as a 5-second connect or read timeout, counts as unreachable.
     */
    private static boolean isHttpReachable() {
        try {
            final URL url = new URL(getLiveHttpUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

    private static boolean isSameSubnet() {
        final String realMyIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + realMyIP);
        if (!TextUtils.isEmpty(realMyIP)) {
            final int indexOfLastDot = realMyIP.lastIndexOf(".");
            if (indexOfLastDot != -1) {
                final String myFrontIp = realMyIP.substring(0, indexOfLastDot);
                return "192.168.1.254".startsWith(myFrontIp);
            }
        }
        return false;
    }

    /**
     * A plain TCP connect to port 554 within 5 seconds counts as reachable; no RTSP exchange takes
     * place.
     */
    private static boolean isRtspReachable() {
        try {
            final Socket socket = new Socket();
            final InetSocketAddress address = new InetSocketAddress(deviceIP, 554);
            socket.connect(address, 5000);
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
        disConnect();
    }

    /**
     * Stream mode and the current network id are saved even when state has already left
     * CONNECTING, for example after a timeout or Wi-Fi loss ran disConnect; only the move to
     * CONNECTED and the listener start are skipped then.
     */
    private static void onCheckApiSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectStreamMode();
        saveCurrentWifi();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        startSocketListener();
        // The net bridge starts one second after CONNECTED and only when its own preference is
        // enabled; disConnect stops it.
        final SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("enable_net_bridge", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000L);
        }
    }

    /**
     * Records the network the phone is on now, in memory and in preferences, as the camera network
     * for later reconnects and id checks.
     */
    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    public static void setSetting(int cmdId, String value) {
        // Ignored when no settings have been fetched.
        if (settings != null) {
            settings.curStatusMap.put(cmdId, value);
        }
    }

    public static synchronized void setState(String state) {
        // The name must match a DrHelper.State constant exactly.
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Handles monitor events. Connected while CONNECTED: a different network id disconnects, the
     * same id cancels the delayed disconnect. Connected otherwise: the check starts only if the id
     * matches the saved one and a connect timeout is pending, so events after checkWifiAndConnect
     * went straight to connectDevice are ignored. Lost: a pending timeout means the drop belongs
     * to connectSavedWifi and is ignored; a CONNECTED kit waits RECONNECT_WIFI_TIMEOUT; any other
     * state disconnects at once.
     */
    private static void onWifiConnectivityChanged() {
        boolean connected = WiFiUtils.getInstance().isWifiConnected();
        if (connected) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: " + true);
            final boolean isConnectFromUser = hasConnectTimeout();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: " + true + " >> Check IP");
                // The timeout is cancelled before connectDevice so it cannot fire during the
                // device check.
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: " + true + " >> Check IP: Succeed");
                connectDevice();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: " + false);
            final boolean isConnectTimeout = hasConnectTimeout();

            if (isConnectTimeout) {
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: " + false + " >> disConnect");
            if (isConnected()) {
                startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
            } else {
                disConnect();
            }
        }
    }

    /**
     * The device is taken to be the Wi-Fi gateway; an address other than the default is only
     * logged and the check still runs against it. checkDeviceApi runs from the callback given to
     * lockWiFiNetworkIfNeeded.
     */
    private static void connectDevice() {
        DrHelper.addPrepareLog("192.168.1.254");
        final String deviceIp = WiFiUtils.getInstance().getGateway();
        deviceIP = deviceIp == null ? "192.168.1.254" : deviceIp;

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                checkDeviceApi();
            }
        });
    }

    /**
     * Each named field takes the value stored under its command id, for example videoRes from 2002
     * and imageRes from 1002; nothing changes when settings is null.
     */
    private static void applySettings() {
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
        }
    }

    /**
     * Replaces any pending timeout, so at most one is scheduled; when it fires after 20 seconds it
     * logs the failure and disconnects.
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
        handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT_MS);
    }

    /**
     * Replaces any pending delayed disconnect; the task runs disConnect after the given delay
     * unless Wi-Fi first returns to the same network.
     */
    private static synchronized void startDelayDisConnect(final long time) {
        cancelDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, time);
    }

    /**
     * Starts only when no listener is running; each notification id is passed to
     * NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int notifyID) {
                    NovaErrorKit.parse(notifyID);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * A new monitor is created on each connect; Wi-Fi being enabled is only logged, while Wi-Fi
     * being turned off disconnects at once.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {

            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Every call is posted through DrHelper.postStatus, even when the state does not change.
     */
    public static synchronized void setState(DrHelper.State s) {
        LogUtils.d(TAG, "setState:" + s);
        state = s;
        DrHelper.postStatus(s);
    }
}
