/*
 * Connects the phone to a dashcam over WiFi and keeps that link's state in static fields shared by
 * the UI, the WiFi callbacks and a background connect thread. connect() sets the state to
 * CONNECTING and starts a WiFi monitor. It then either uses the WiFi already joined or enables the
 * saved dashcam network. Once WiFi is up, a worker thread calls the device API for record status,
 * firmware, date and time, WiFi credentials and all settings. Success leads to CONNECTED, a socket
 * listener and an optional net bridge; a failure, a timeout or lost WiFi ends in disConnect(),
 * which tears all of this down. init() must run first on a thread with a Looper, because every
 * timeout is posted to the Handler it creates.
 */
package com.quarero.app.dr.novatek_czs.device;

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
import java.util.List;
import java.util.Locale;

public class DeviceKit {
    /**
     * Milliseconds a CONNECTED session waits for WiFi to come back before the delayed disconnect
     * scheduled in handleWifiStateChange fires.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;

    /**
     * Milliseconds connectSavedWifi allows the saved network to connect before the timeout task
     * calls disConnect.
     */
    private static final long CONNECT_SAVED_WIFI_TIMEOUT = 20000;

    private static final String TAG = "DeviceKit";

    /**
     * Key in the preferences named by DRApplication.code() that records whether the live stream is
     * RTSP. When the key is absent it reads as true.
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    /**
     * The values currentMode is compared against by isPhotoMode, isMovieMode and isPlaybackMode.
     */
    public static final int MODE_PHOTO = 0;

    public static final int MODE_MOVIE = 1;

    public static final int MODE_PLAYBACK = 2;

    public static String wifiSSID;

    public static String wifiPWD;

    public static int gsensorLevel;

    public static String fwVersion;

    /**
     * Any value above zero counts as recording in isRecording().
     */
    public static int recordStatus;

    /**
     * isSDReady() treats only the value 1 as ready.
     */
    public static int sdcardStatus;

    /**
     * Filled by the connect thread and null before the first fetch. getSetting and setSetting do
     * nothing useful while it is null.
     */
    public static AllSettingsResponse settings;

    /**
     * Reset to ING before each settings fetch and set to DONE or ERROR once the fetch completes.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    public static boolean sdcardFormatted;

    public static int currentMode;

    /**
     * Every stream and HTTP URL is built from this value. bindDeviceAndStart replaces it with the
     * WiFi gateway when one is known.
     */
    public static String deviceIP = "192.168.1.254";

    public static String soundIndicator;

    public static String recordMode;

    public static String videoRes;

    public static String imageRes;

    public static String loopingVideo;

    public static String wDR;

    public static String watermark;

    public static String gSensor;

    public static String moveObserve;

    public static String parkGSensor;

    public static String parkGuard;
    /**
     * Formatter shared by formatTime, giving the time of day with milliseconds.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    // Default camera ids, replaced by the ids the device reports
    private static String[] cameraIds = new String[]{"0", "1", "2", "3", "4", "5"};

    /**
     * Index into cameraIds of the mode last returned by getNextCameraMode. It starts at 0, so the
     * first call returns the second id.
     */
    private static int cameraModeIndex = 0;

    private static WifiStateMonitor wifiStateMonitor;

    /**
     * Read and written through the synchronized getState and setState, and also read directly by
     * the isXxx helpers.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;

    private static StringBuilder logBuilder;

    private static Handler handler;

    /**
     * Network id of the dashcam WiFi; -1 means none. handleWifiStateChange compares it with the
     * current network to decide whether a reconnect is the same hotspot.
     */
    private static int savedNetworkId = -1;
    /**
     * Non-null only while a saved-WiFi connect attempt is waiting. handleWifiStateChange reads
     * this to tell a deliberate connect from any other WiFi change.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;
    /**
     * Non-null while the runConnectFlow thread runs, which stops a second flow from starting.
     */
    private static Thread connectThread;

    private static SocketListener socketListener;

    /**
     * Watches the WiFi state.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        // Connect and disconnect events both go through onWifiStateChanged, which rechecks the
        // real WiFi state. Disabling WiFi disconnects straight away, and enabling it is only
        // logged.
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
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
        wifiStateMonitor.start();
    }

    /**
     * Cancels the timeout of connecting the saved WiFi.
     */
    private synchronized static void cancelConnectTimeout() {
        // The field and the posted callback are cleared together under the class lock, so
        // isConnectTimeoutPending matches what is really queued.
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private synchronized static void cancelDelayDisconnect() {
        // Cancelling here is what lets a quick WiFi reconnect to the same network keep a CONNECTED
        // session alive.
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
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
     * Copies the current setting values out of the fetched settings.
     */
    private static void loadSettingValues() {
        // Each field takes the value for one numeric key in curStatusMap, and a key the device did
        // not report gives null. If settings is null, the earlier values are kept.
        if (settings != null) {
            soundIndicator = settings.curStatusMap.get(2007);
            recordMode = settings.curStatusMap.get(2012);
            videoRes = settings.curStatusMap.get(2002);
            imageRes = settings.curStatusMap.get(1002);
            wDR = settings.curStatusMap.get(2004);
            watermark = settings.curStatusMap.get(2008);
            gSensor = settings.curStatusMap.get(2011);
            loopingVideo = settings.curStatusMap.get(2003);
            moveObserve = settings.curStatusMap.get(2006);

            parkGSensor = settings.curStatusMap.get(8006);
            parkGuard = settings.curStatusMap.get(8005);
        }
    }

    private static void setCameraIds(List<String> ids) {
        // An empty list keeps the previous ids. This stops getNextCameraMode from taking a modulo
        // by a zero length.
        if (ids.size() == 0) {
            return;
        }
        // toArray fills and returns the presized array, so cameraIds gets exactly the reported ids
        // in list order.
        String[] idArray = new String[ids.size()];
        cameraIds = ids.toArray(idArray);
    }


    /**
     * Starts talking to the device.
     */
    public static void startConnectFlow() {
        runConnectFlow();
    }

    public static void applySettingValues() {
        loadSettingValues();
    }

    public static void updateCameraIds(List ids) {
        setCameraIds(ids);
    }

    public static void connect() {
        // The state must be CONNECTING before the flow can finish, because onConnectSucceeded only
        // moves to CONNECTED from CONNECTING.
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void notifyConnectSucceeded() {
        onConnectSucceeded();
    }

    public static void disConnect() {
        // Each stop and cancel step checks for null first, so repeated calls are harmless. The
        // state only changes to DISCONNECTED from CONNECTED or CONNECTING, so IDLE stays IDLE.
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        stopSocketListener();
        // Prints the caller's stack trace
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisconnect();
        // This runs after the timers are cancelled, so the WiFi drop it causes finds no pending
        // timeout. handleWifiStateChange then sees the state already DISCONNECTED.
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void notifyConnectFailed() {
        onConnectFailed();
    }

    /**
     * Returns its argument so a call can also pass the thread on.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void onWifiStateChanged() {
        handleWifiStateChange();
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
        return DeviceKit.isRTSPStream() ? DeviceKit.getLiveRtspUrl() : DeviceKit.getLiveHttpUrl();
    }

    public static String getNextCameraMode() {
        // With the six default ids and the index at 5, 6 % 6 gives 0, so the walk wraps back to
        // "0".
        cameraModeIndex++;
        cameraModeIndex = cameraModeIndex % cameraIds.length;
        return cameraIds[cameraModeIndex];
    }

    public static String getSetting(int id) {
        // Returns null when nothing has been fetched yet or the id is not in the map.
        if (settings != null)
            return settings.curStatusMap.get(id);
        return null;
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    private static synchronized void runConnectFlow() {
        // The synchronized check and setConnectThread(thread) together ensure only one connect
        // thread at a time. The thread clears the field again as its last step.
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Every DeviceApi call here uses a synchronous callback, so each one blocks this
                // worker thread until the device answers.
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                boolean isDvr = response.isDVRNetwork();
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (isDvr ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                // Both checks must pass: the reply has to come from a dashcam network and report
                // OK.
                if (response.isDVRNetwork() && response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    FWVersionResponse version = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    String rawVersion = version.fwVersion;
                    // Keeps the text before the first '@', so "V2.1@build" becomes "V2.1". A
                    // missing version becomes an empty string.
                    DeviceKit.fwVersion = rawVersion != null ? rawVersion.split("@")[0] : "";
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    DeviceKit.wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse ssidAndPassword = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    // The SSID the phone reports wins, and the device's own SSID is used only when
                    // the phone gives an empty one. The password always comes from the device.
                    DeviceKit.wifiSSID = TextUtils.isEmpty(DeviceKit.wifiSSID) ? ssidAndPassword.ssid : DeviceKit.wifiSSID;
                    DeviceKit.wifiPWD = ssidAndPassword.password;
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    // When the settings fetch fails, the menu and movie-size queries are skipped.
                    // The connection still counts as succeeded.
                    if (settings.isOK()) {
                        DeviceKit.applySettingValues();
                        MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
                        settings.dynamicConfig = menuItemResponse.dynamicConfig;
                        // The ids of the "dual_cam" item become the camera modes cycled by
                        // getNextCameraMode.
                        DeviceKit.updateCameraIds(settings.dynamicConfig.getIds("dual_cam"));

                        MovieSizeResponse response3030 = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + response3030.isOK());
                        // Adds a "video_resolution" item only when the movie-size reply lists at
                        // least one text.
                        if (response3030.texts != null && response3030.texts.size() > 0) {
                            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(
                                    response3030.name,
                                    "video_resolution",
                                    response3030.ids,
                                    response3030.texts
                            ));
                        }
                        DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // Uses the value from the first record-status reply, which is read before any
                    // other call.
                    DeviceKit.recordStatus = response.value;
                    DeviceKit.notifyConnectSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + response.status + "）");
                    if (!response.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    DeviceKit.notifyConnectFailed();
                }
                setConnectThread(null);
            }
        };
        setConnectThread(thread);
        thread.start();
    }

    /**
     * Probes which live stream the device serves and remembers it.
     */
    private static boolean detectStreamType() {
        // The stored preference sets the probe order. When it says RTSP, or nothing is stored,
        // port 554 is tried first and HTTP second; otherwise HTTP is tried first. If RTSP is
        // stored, port 554 refuses and HTTP answers, false is written. If neither answers, it
        // returns false and leaves the stored value unchanged.
        Application application = ContextForever.get();
        String code = DRApplication.code();
        boolean isRtsp = false;
        SharedPreferences sharedPreferences = application.getSharedPreferences(code, Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean(RTSP_STREAM_KEY, true)) {
            if (!canReachRtspPort()) {
                if (!canReachHttp()) {
                    return false;
                }
            } else {
                isRtsp = true;
            }
        } else if (!canReachHttp()) {
            if (!canReachRtspPort()) {
                return false;
            }
            isRtsp = true;
        }
        sharedPreferences.edit().putBoolean(RTSP_STREAM_KEY, isRtsp).apply();
        return true;
    }

    public static void init() {
        // new Handler() binds to the calling thread's Looper. Every timeout and the delayed
        // net-bridge start run on that thread.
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
        // Reads the value detectStreamType writes, and defaults to RTSP when nothing is stored.
        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(RTSP_STREAM_KEY, true);
    }

    public static boolean isRecording(int recordStatus) {
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        // If WiFi is already up, the current network is used as is. Otherwise the saved dashcam
        // network is tried.
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            bindDeviceAndStart();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            DeviceKit.connectSavedWifi();
        }
    }

    /**
     * Tries to connect the dashcam WiFi saved on the phone.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        // Any id from zero up counts as saved. -1 means none was saved or the phone no longer knows
        // the stored id.
        savedNetworkId = DeviceKit.loadNetworkId();
        // loadNetworkId has already replaced a stored id the phone no longer knows with -1, so
        // this branch only runs for a live configuration.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is scheduled before enableWifi. A connect event caused by enabling the
            // network then already finds isConnectTimeoutPending true and starts the device flow.
            scheduleConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // disConnect also cancels the timeout that was just scheduled.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    private static void disableSavedWifi() {
        // Only acts when DrHelper reports an advance connect. Otherwise the saved network is left
        // as it is.
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = DeviceKit.loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                // A local broadcast reports the failure to disable the network.
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    public static int loadNetworkId() {
        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        // An id is returned only if WiFiUtils still knows it. A stale id is overwritten with -1,
        // so later calls skip this check.
        int networkId = sharedPreferences.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static String formatTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String currentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The date uses the default locale and ends with a newline.
        return sdf.format(new Date(System.currentTimeMillis()))  + "\n";
    }

    private synchronized static boolean isConnectTimeoutPending() {
        return connectTimeoutTask != null;
    }

    private static boolean canReachHttp() {
        try {
            URL url = new URL(DeviceKit.getLiveHttpUrl());
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            // Any response code, even an error status, counts as reachable; only an IOException
            // means failure. With 5 s for connect and 5 s for read, a call can block for about 10
            // s.
            http.getResponseCode();
            http.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isDeviceOnSameSubnet() {
        // Compares everything before the last dot of the phone's IP with the fixed default device
        // address. A phone address whose first three groups differ from it gives false, as does an
        // empty IP or one with no dot.
        String myIp = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + myIp);
        if (!TextUtils.isEmpty(myIp)) {
            int idx = myIp.lastIndexOf(".");
            if (idx != -1) {
                String mySubnet = myIp.substring(0, idx);
                return "192.168.1.254".startsWith(mySubnet);
            }
        }
        return false;
    }

    private static boolean canReachRtspPort() {
        try {
            Socket socket = new Socket();
            // A plain TCP connect to port 554 within 5 s. No RTSP exchange is done, and the socket
            // is closed at once.
            socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void onConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    public static void saveCurrentWifi() {
        // Stores whichever network is current, so a success while on the dashcam hotspot saves it
        // for connectSavedWifi.
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int networkId) {
        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), DeviceKit.wifiSSID, DeviceKit.wifiPWD);
    }

    public static void setSetting(int key, String value) {
        if (settings != null) {
            settings.curStatusMap.put(key, value);
        }
    }

    public synchronized static void setState(String s) {
        // valueOf throws IllegalArgumentException for a name that is not a DrHelper.State
        // constant.
        setState(DrHelper.State.valueOf(s));
    }

    private static void onConnectSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // The WiFi id is saved even if the flow is no longer wanted. If disConnect ran while the
        // thread was working, the state is no longer CONNECTING and the method stops there.
        saveCurrentWifi();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        startSocketListener();

        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_czs", Context.MODE_PRIVATE);
        boolean isNetBridgeEnable = sharedPreferences.getBoolean("enable_net_bridge", false);
        if (isNetBridgeEnable) {
            // Reads the net-bridge switch from a preferences file for this plugin and, if it is
            // on, starts the bridge on the handler one second after CONNECTED.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    private static void handleWifiStateChange() {
        // While CONNECTED, a reconnect to another network disconnects, and a reconnect to the
        // saved one cancels the grace-period disconnect. When not connected, the device flow
        // starts only for the saved network during a pending connect attempt.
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
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                // A pending connect timeout means the saved WiFi was connected on purpose
                boolean isConnectFromUser = isConnectTimeoutPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");

                    cancelConnectTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");

                    bindDeviceAndStart();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a saved-network attempt is pending, losing WiFi is ignored, and the connect
            // timeout decides the outcome instead.
            if (!isConnectTimeoutPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    // A CONNECTED session gets RECONNECT_WIFI_TIMEOUT to recover before it is torn
                    // down. Any other state disconnects at once.
                    scheduleDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    private static void bindDeviceAndStart() {
        DrHelper.addPrepareLog("192.168.1.254");
        String gateway = WiFiUtils.getInstance().getGateway();
        // The WiFi gateway is taken as the device address. A null gateway keeps the default, so a
        // different gateway only adds a warning to the log.
        deviceIP = gateway == null ? "192.168.1.254" : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（" + "注意：记录仪IP与插件IP不匹配" + "：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和" + "记录仪" + "插件编码" + "）");
        }
        // The connect flow starts only from WiFiUtils' callback, which lockWiFiNetworkIfNeeded
        // receives.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
                @Override
                public void run() {
                    DeviceKit.startConnectFlow();
                }
            });
    }

    private synchronized static void scheduleConnectTimeout() {
        // An earlier timeout is cancelled first, so at most one timeout task is ever queued.
        cancelConnectTimeout();
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(connectTimeoutTask, CONNECT_SAVED_WIFI_TIMEOUT);
    }

    private synchronized static void scheduleDelayDisconnect(long delay) {
        // Each call restarts the countdown from zero by replacing any task already queued.
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                DeviceKit.disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, delay);
    }

    private static void startSocketListener() {
        // Creates at most one listener until stopSocketListener clears it. Every error code the
        // listener reports is passed to NovaErrorKit.parse.
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int errorCode) {
                    NovaErrorKit.parse(errorCode);
                }
            });
            socketListener.startListener();
        }
    }

    public synchronized static void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        // Every call is posted to DrHelper, even when the state has not changed.
        DrHelper.postStatus(state);
    }
}
