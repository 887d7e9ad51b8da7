/*
 * Connects the phone to a dashcam over the camera's WiFi hotspot and keeps the device state that
 * the rest of the app reads from static fields. connect() sets CONNECTING and starts a WiFi
 * monitor. It then either contacts the device directly or first re-enables the saved camera
 * network. connectDevice() locks the network and starts a background thread that queries the
 * device, then ends in onDeviceConnected() or disConnect(). WiFi events go to
 * onWifiStateChanged(), which uses two Handler tasks, a reconnect timeout and a delayed
 * disconnect, to ride out short drops. init() must run first, because every timed task is posted
 * to mainHandler.
 */
package com.quarero.app.dr.ark.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FWVersionResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MenuItemResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MovieSizeResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SsidAndPwdResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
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
     * currentMode starts at -1, so isPhotoMode, isMovieMode and isPlaybackMode all return false
     * until something assigns one of these values.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.ark.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    /**
     * Milliseconds to wait, after WiFi drops while CONNECTED, before disconnecting; the wait is
     * cancelled if WiFi comes back on the saved network id.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;

    /**
     * Filled by the connect thread; wifiSSID prefers the SSID the phone currently reports and
     * falls back to the one the device returns.
     */
    public static String wifiSSID;
    public static String wifiPWD;
    public static String soundIndicator;
    /**
     * These and the surrounding setting fields are copied from curStatusMap by onSettingsLoaded
     * and stay null until settings load successfully.
     */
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
     * Set to ING just before the settings fetch and to DONE or ERROR after it, so readers can tell
     * a fetch still in progress from a failed one.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    private static final String TAG = "DeviceKit";
    /**
     * Milliseconds connectSavedWifi allows for the saved network to come back before
     * reconnectTimeoutTask gives up and disconnects.
     */
    private static final long SAVED_WIFI_TIMEOUT = 20000;
    /**
     * Preference key, stored per plugin code, that records whether live view uses RTSP; a missing
     * value reads as true.
     */
    private static final String KEY_RTSP_STREAM = "is_rtsp_stream";
    private static String[] CAMERA_MODES = {"0", "1", "2", "3", "4", "5"};
    public static int gsensorLevel;
    public static boolean sdcardFormatted;
    /**
     * Index into CAMERA_MODES, advanced before each read, so the first getNextCameraMode call
     * returns "1", not "0".
     */
    private static int cameraModeIndex = 0;
    public static int currentMode = -1;
    private static Handler mainHandler;
    private static WifiStateMonitor wifiStateMonitor;
    private static Runnable reconnectTimeoutTask;
    /**
     * Default device address; connectDevice replaces it with the WiFi gateway whenever one is
     * known.
     */
    public static String deviceIP = "192.168.8.1";
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Network id of the camera WiFi; -1 means none is saved. onWifiStateChanged compares it with
     * the current network id.
     */
    private static int savedNetworkId = -1;
    public static String fwVersion;
    public static int recordStatus;
    public static int sdcardStatus;
    private static Runnable delayDisconnectTask;
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Non-null while a connect run is in progress; startDeviceConnect refuses to start a second
     * one, and the thread clears it when it finishes.
     */
    private static Thread connectThread;
    private static SocketListener socketListener;
    public static AllSettingsResponse settings;

    /**
     * Passed as the callback to lockWiFiNetworkIfNeeded in connectDevice, so the device handshake
     * only begins once the network lock step calls back.
     */
    public static void launchDeviceConnect() {
        startDeviceConnect();
    }

    public static void applyLoadedSettings() {
        onSettingsLoaded();
    }

    public static void notifyDeviceConnected() {
        onDeviceConnected();
    }

    /**
     * Does nothing when no delayed disconnect is pending. Synchronized with startDelayDisconnect
     * so the field and the Handler queue stay consistent.
     */
    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static synchronized void cancelReconnectTimeout() {
        if (reconnectTimeoutTask != null) {
            mainHandler.removeCallbacks(reconnectTimeoutTask);
            reconnectTimeoutTask = null;
        }
    }

    /**
     * State is set before the monitor starts, so WiFi events that arrive at once already see
     * CONNECTING instead of IDLE.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Starts a fresh connect log. With WiFi up it goes straight to the device; otherwise it tries
     * to rejoin the saved camera network.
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
     * The gateway of the current WiFi is used as the device address. A null gateway falls back to
     * the default, and a different address is only logged, not treated as a failure.
     */
    private static void connectDevice() {
        DrHelper.addPrepareLog("192.168.8.1");
        String address = WiFiUtils.getInstance().getGateway();
        deviceIP = address == null ? "192.168.8.1" : address;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.8.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(DeviceKit::launchDeviceConnect);
    }

    public static void notifyDeviceConnectFailed() {
        onDeviceConnectFailed();
    }

    /**
     * Tears everything down and is safe to call repeatedly, since every stop and cancel step
     * checks for null first. It is reached from failures, timeouts, WiFi events and the user.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        try {
            // The exception is caught at once. Its only effect is printing the current call stack,
            // after which the catch block always runs the remaining cleanup.
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
            stopWifiMonitor();
            cancelReconnectTimeout();
            cancelDelayDisconnect();
            disableSavedWifi();
            // Only an active or pending connection moves to DISCONNECTED; IDLE and other states
            // are left as they are.
            if (isConnected() || isConnecting()) {
                setState(DrHelper.State.DISCONNECTED);
            }
            WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        }

        NetBridgeManager.getInstance().stop();
    }

    public static void notifyWifiStateChanged() {
        onWifiStateChanged();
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

    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Cycles through the six codes. From index 5, the increment gives 6, and 6 % 6 = 0, so "5" is
     * followed by "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex++;
        cameraModeIndex = cameraModeIndex % CAMERA_MODES.length;
        return CAMERA_MODES[cameraModeIndex];
    }

    /**
     * Returns null while settings are null, that is, before the connect thread has fetched them.
     */
    public static String getSetting(int statusCode) {
        if (settings != null) {
            return settings.curStatusMap.get(statusCode);
        }
        return null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
     * thread before any reconnect or delayed-disconnect task is posted.
     */
    public static void init() {
        mainHandler = new Handler();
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
     * Reads the preference on every call; the default of true means RTSP is used until
     * detectAndSaveStreamMode stores otherwise.
     */
    public static boolean isRTSPStream() {
        SharedPreferences prefs = ContextForever.get().getSharedPreferences(DRApplication.code(),
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_RTSP_STREAM, true);
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * This overload stores the given status in the shared field before testing it, so it changes
     * what later isRecording() calls return.
     */
    public static boolean isRecording(int recordStatus) {
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    /**
     * Only the exact value 1 counts as ready.
     */
    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Synchronization together with the connectThread check allows at most one handshake thread at
     * a time. All requests inside run synchronously on that thread, in a fixed order.
     */
    private static synchronized void startDeviceConnect() {
        if (connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                final DeviceResponse recordStatusResponse = DeviceApi.getRecordStatus(
                        ApiCallback.sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi："
                        + (recordStatusResponse.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + recordStatusResponse.status);
                // Fails when the reply says this is not the camera network or the command status
                // is not OK; either way notifyDeviceConnectFailed leads to disConnect.
                if (!recordStatusResponse.isDVRNetwork() || !recordStatusResponse.isOK()) {
                    DrHelper.addConnectLog("连接返回错误数据（" + recordStatusResponse.status+"）");
                    if (!recordStatusResponse.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    DeviceKit.notifyDeviceConnectFailed();
                } else {
                    DrHelper.addConnectLog("检查指令执行成功");
                    final FWVersionResponse fwVersionResponse
                            = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    fwVersion = fwVersionResponse.fwVersion;
                    // Date and time are pushed to the device after the firmware query and before
                    // the credentials and settings are read.
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    final SsidAndPwdResponse ssidAndPwdResponse
                            = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    // The phone's current SSID wins when it is non-empty; otherwise the SSID
                    // reported by the device is kept.
                    wifiSSID = !TextUtils.isEmpty(wifiSSID) ? wifiSSID : ssidAndPwdResponse.ssid;
                    wifiPWD = ssidAndPwdResponse.password;
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    // Only a successful settings reply fills the setting fields and dynamicConfig;
                    // a failed one marks ERROR, but the connection still goes ahead below.
                    if (settings.isOK()) {
                        applyLoadedSettings();
                        MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果："+menuItemResponse.isOK());
                        // dynamicConfig is taken from the menu reply whatever its isOK result,
                        // which is only logged.
                        settings.dynamicConfig = menuItemResponse.dynamicConfig;
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果："+movieSizeResponse.isOK());
                        // The resolution item is added only when the device returned at least one
                        // text label.
                        if (movieSizeResponse.texts!= null && movieSizeResponse.texts.size()> 0) {
                            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(movieSizeResponse.name,
                                    "video_resolution", movieSizeResponse.ids, movieSizeResponse.texts));
                        }
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // recordStatus comes from the first reply of the handshake and is set on both
                    // settings outcomes before success is reported.
                    recordStatus = recordStatusResponse.value;
                    notifyDeviceConnected();
                }
                // Clearing the field lets a later startDeviceConnect start a new handshake.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    private static synchronized boolean isReconnectPending() {
        return reconnectTimeoutTask != null;
    }

    /**
     * Any HTTP response, including an error status, counts as reachable; only an IOException, such
     * as a 5 s connect or read timeout, returns false.
     */
    private static boolean isHttpReachable() {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(getLiveHttpUrl()).openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.getResponseCode();
            urlConnection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isSameSubnet() {
        String ip = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.8.1, My IP:" + ip);
        if (!TextUtils.isEmpty(ip)) {
            int index = ip.lastIndexOf(".");
            if (index != -1) {
                return "192.168.8.1".startsWith(ip.substring(0, index));
            }
        }
        return false;
    }

    /**
     * A TCP connect to the standard RTSP port within 5 s counts as reachable; no RTSP request is
     * sent.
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
     * Returns the saved id only if the WiFi configuration still has it; otherwise it stores -1 so
     * a stale id is not retried.
     */
    public static int loadNetworkId() {
        SharedPreferences prefs = ContextForever.get().getSharedPreferences("SP_NETWORK",
                Context.MODE_PRIVATE);
        int savedId = prefs.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(savedId)) {
            return savedId;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static void onDeviceConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Ignored unless still CONNECTING, for example after a disconnect while the handshake ran. It
     * runs on the connect thread, so the blocking stream probes stay off the main thread.
     */
    private static void onDeviceConnected() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectAndSaveStreamMode();
        // The network id is saved before the state turns CONNECTED, so onWifiStateChanged compares
        // against this network from then on.
        saveCurrentWifi();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
        SharedPreferences prefs = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.ark",
                Context.MODE_PRIVATE);
        // The net bridge starts one second later on mainHandler, and only when the preference is
        // enabled.
        if (prefs.getBoolean("enable_net_bridge", false)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Copies selected status codes from the cached map into the public setting fields; it does
     * nothing when settings are null.
     */
    private static void onSettingsLoaded() {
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
     * Reacts to WiFi up or down. When connected, it either drops or keeps the session depending on
     * whether the network id matches. When not yet connected, it continues the handshake only
     * while a reconnect timeout is pending. WiFi loss while CONNECTED starts a 10 s grace period.
     */
    private static void onWifiStateChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                }
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            // A pending reconnect timeout means connectSavedWifi is waiting for the saved network,
            // so only then does a new WiFi connection lead to connectDevice.
            boolean isConnectFromUser = isReconnectPending();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:"+isCorrectNetworkId +" isConnectFromUser:"+isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelReconnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                connectDevice();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a reconnect is pending, a drop is expected, because connectSavedWifi
            // disconnects WiFi itself, so it is ignored.
            if (!isReconnectPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    // 延时断连，WiFi重新连上时会取消
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * apply() writes the preference asynchronously; loadNetworkId reads it back under the same
     * file and key.
     */
    public static void saveNetworkId(int networkId) {
        SharedPreferences prefs = ContextForever.get().getSharedPreferences("SP_NETWORK",
                Context.MODE_PRIVATE);
        prefs.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Hands the credentials captured during the handshake to DrHelper, keyed by the plugin code.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Updates only the cached map; nothing here sends the value to the device, and it does nothing
     * before settings are loaded.
     */
    public static void setSetting(int statusCode, String value) {
        if (settings != null) {
            settings.curStatusMap.put(statusCode, value);
        }
    }

    /**
     * Every call posts the state through DrHelper.postStatus, even when the state is unchanged.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d("DeviceKit", "setState:"+state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name that matches no State constant.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Replaces any pending delayed disconnect; the new one calls disConnect after the given time
     * unless cancelDelayDisconnect runs first.
     */
    private static synchronized void startDelayDisconnect(long duration) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        mainHandler.postDelayed(delayDisconnectTask, duration);
    }

    /**
     * While this task is pending, isReconnectPending returns true. After 20 s without a matching
     * WiFi connection it logs a hint and disconnects.
     */
    private static synchronized void startReconnectTimeout() {
        cancelReconnectTimeout();
        reconnectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        mainHandler.postDelayed(reconnectTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    /**
     * At most one listener runs at a time; each notification code is handed to ArkErrorKit.parse.
     * disConnect stops it.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(
                    new SocketListener.Callback() {
                        @Override
                        public void onNotify(int msgcmd) {
                            ArkErrorKit.parse(msgcmd);
                        }
                    }
            );
            socketListener.startListener();
        }
    }

    /**
     * WiFi connected and disconnected events both go to onWifiStateChanged; WiFi being turned off
     * disconnects at once, and WiFi being turned on is only logged.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                notifyWifiStateChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                notifyWifiStateChanged();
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
     * Returns the value just stored; passing null re-allows startDeviceConnect.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return DeviceKit.connectThread;
    }

    /**
     * Uses the default locale and appends a newline to the date.
     */
    private static String currentDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static String formatCurrentTime() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Needs a saved network id of 0 or more. It drops the current WiFi, pauses 100 ms on the
     * calling thread, arms the 20 s timeout and then enables the saved network. If there is no
     * saved id or enabling fails, it ends in disConnect.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelReconnectTimeout();
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称："+WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startReconnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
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
     * Only in advance-connect mode: it drops WiFi and disables the saved network, and broadcasts a
     * local intent if disabling fails.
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
                Intent intent = new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED");
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Probes the preferred transport first and falls back to the other one. For example, if RTSP
     * is preferred, port 554 refuses and HTTP answers, false is stored. If both fail, the
     * preference is left unchanged and false is returned. Worst case, the probes take about 15 s.
     */
    private static boolean detectAndSaveStreamMode() {
        boolean success = true;
        boolean useRTSP = true;
        SharedPreferences prefs = ContextForever.get().getSharedPreferences(
                DRApplication.code(), Context.MODE_PRIVATE);
        boolean preferRTSP = prefs.getBoolean(KEY_RTSP_STREAM, true);
        if (preferRTSP) {
            if (!isRtspReachable()) {
                if (!isHttpReachable()) {
                    success = false;
                } else {
                    useRTSP = false;
                }
            }
        } else {
            if (!isHttpReachable()) {
                if (!isRtspReachable()) {
                    success = false;
                }
            } else {
                useRTSP = false;
            }
        }
        if (success) {
            prefs.edit().putBoolean(KEY_RTSP_STREAM, useRTSP).apply();
        }
        return success;
    }
}
