/*
 * Drives the phone's connection to a Wi-Fi video recording device and keeps its last known state
 * in static fields shared by every caller. connect() sets CONNECTING, starts a Wi-Fi monitor, then
 * either uses the current network's gateway as the device address or re-enables a saved network
 * under a 20 s timeout. Once the network is locked, a background thread sends a fixed series of
 * synchronous commands (record status, firmware, date and time, SSID and password, all settings,
 * menu items, movie sizes) and stores the results. Success moves to CONNECTED and starts the
 * heartbeat, socket listener and optional net bridge. Failure, a timeout or losing Wi-Fi ends in
 * disConnect(). init() must run before any timer is posted.
 */
package com.quarero.app.dr.novatek_wh.device;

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

    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek_wh.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    /**
     * Values compared against currentMode by isPhotoMode, isMovieMode and isPlaybackMode.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    /**
     * Grace period used when Wi-Fi drops while CONNECTED: if Wi-Fi comes back on the same network
     * id before it ends, the pending disconnect is cancelled and the session stays up.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000L;

    private static final String TAG = "DeviceKit";
    /**
     * Starts at the fixed default address and is replaced by the Wi-Fi gateway in
     * useGatewayAsDeviceIp; every URL builder and the RTSP probe read this value.
     */
    public static String deviceIP = "192.168.1.254";
    /**
     * -1 matches none of the three mode constants, so all three mode checks return false until a
     * mode is assigned.
     */
    public static int currentMode = -1;
    /**
     * Any positive value counts as recording; set from the record-status response during setup and
     * by isRecording(int).
     */
    public static int recordStatus;
    public static boolean sdcardFormatted;
    /**
     * Only the value 1 makes isSDReady return true.
     */
    public static int sdcardStatus;
    /**
     * Filled during setup and passed to saveSsidAndPwdToSync; both are null until the first setup
     * completes.
     */
    public static String wifiPWD;
    public static String wifiSSID;
    /**
     * Copies of entries in settings.curStatusMap, filled by loadSettingValues; each stays null
     * when its id is missing from the map.
     */
    public static String videoRes;
    public static String imageRes;
    public static String recordMode;
    public static String soundIndicator;
    public static String fwVersion;
    public static String wDR;
    public static String watermark;
    public static String gSensor;
    public static String loopingVideo;
    public static String moveObserve;
    public static String parkGuardTime;
    public static String parkGuardFPS;
    public static String moviePark;
    public static String soundPrompt;
    public static int gsensorLevel;
    /**
     * Reset to false on every setup pass, then set to true only when the probe reply is OK and
     * carries the value 1.
     */
    public static boolean isNOVA56 = false;
    /**
     * How long connectSavedWifi waits for the saved network before startAutoConnectTimeout's task
     * disconnects.
     */
    private static final long AUTO_CONNECT_TIMEOUT = 20 * 1000L; // 20 s

    private static SocketListener socketListener;
    private static WifiStateMonitor wifiStateMonitor;
    /**
     * Set to ING just before the settings fetch, then to DONE or ERROR, so readers can poll how
     * far the fetch got.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    private static StringBuilder logBuilder;
    /**
     * Null until the first fetch; getSetting, setSetting and loadSettingValues all return early
     * while it is null.
     */
    public static AllSettingsResponse settings;
    /**
     * Cycled by getNextCameraMode; replaced by the device's dual_cam ids when the device reports
     * any.
     */
    private static String[] cameraModeIds = new String[]{"0", "1", "2", "3", "4", "5"};
    /**
     * Position of the last mode returned; it starts at 0, so the first getNextCameraMode call
     * returns the entry at index 1.
     */
    private static int modeIndex = 0;
    /**
     * Besides being the pending timeout, a non-null value marks a saved-network connect in
     * progress; isConnectFromUser reads exactly this.
     */
    private static Runnable wifiTimeoutTask;
    /**
     * Non-null while a setup thread runs, which stops startConnectThread from starting a second
     * one; the thread clears it at the end of run.
     */
    private static Thread connectThread;
    private static Runnable disconnectTask;
    /**
     * Created by init on the caller's thread; all delayed tasks are posted here and run on that
     * thread's Looper.
     */
    private static Handler handler;

    /**
     * Changed only through setState, which also posts each new value to DrHelper.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Network the session is bound to: loaded from storage by connectSavedWifi and overwritten
     * with the current network on success. onWifiConnectivityChanged compares the live network
     * against it.
     */
    private static int networkId = -1;
    /**
     * When nothing is stored, readers default to true, so RTSP is tried first.
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Cancels any pending disconnect first, so at most one is queued; for example
     * RECONNECT_WIFI_TIMEOUT runs disConnect 10 000 ms later on the handler thread unless
     * cancelDelayDisConnect runs first.
     */
    private static synchronized void scheduleDisconnect(long timerMillis) {
        cancelDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        disconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(disconnectTask, timerMillis);
    }

    /**
     * Does nothing while a listener already exists; every code the listener reports goes to
     * NovaErrorKit.parse.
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
     * Builds and starts a fresh monitor. Both connected and disconnected events go to
     * handleWifiChange, which reads the actual Wi-Fi state itself; turning Wi-Fi off ends the
     * session at once.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                handleWifiChange();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                handleWifiChange();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
    }

    /**
     * Nulling the field also makes isConnectFromUser false, so later Wi-Fi events are no longer
     * treated as part of a saved-network connect.
     */
    private static synchronized void cancelAutoConnectTimeout() {
        if (wifiTimeoutTask != null) {
            handler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisConnect() {
        if (disconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(disconnectTask);
            disconnectTask = null;
        }
    }

    /**
     * Nulling the field lets startSocketListener create a new listener on the next successful
     * connect.
     */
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
     * An empty list keeps the current ids. modeIndex is not reset, but getNextCameraMode wraps it
     * on its next call: with modeIndex 4 and a new list of 2, the index goes 4 → 5 → 5 % 2 = 1.
     */
    private static void setCameraModeIds(List<String> modeList) {
        if (modeList.size() == 0) {
            return;
        }
        cameraModeIds = modeList.toArray(new String[modeList.size()]);
    }

    public static void startDeviceSetup() {
        startConnectThread();
    }

    public static void refreshSettingValues() {
        loadSettingValues();
    }

    public static void updateCameraModeIds(List list) {
        setCameraModeIds(list);
    }

    /**
     * State is set to CONNECTING before anything else because onDeviceConnected only finishes the
     * connect while the state is still CONNECTING.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void handleConnectSuccess() {
        onDeviceConnected();
    }

    /**
     * Tears the session down in order: heartbeat, socket listener, Wi-Fi monitor, both timers,
     * then the saved network, then the unbind. The state becomes DISCONNECTED only from CONNECTED
     * or CONNECTING, so an IDLE kit stays IDLE. The listener, monitor and timer steps check for
     * null, so repeated calls leave those parts untouched.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // The exception is only printed to log the caller's stack; it is never thrown.
        Exception trace = new RuntimeException("disConnect trace");
        trace.printStackTrace();
        stopWifiMonitor();
        cancelAutoConnectTimeout();
        cancelDelayDisConnect();
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void handleConnectFailure() {
        onConnectFailed();
    }

    public static void switchDevice() {

    }

    /**
     * Returns its argument. Passing null is what lets startConnectThread start a new setup pass.
     */
    public static Thread setConnectThread(Thread thread) {
        connectThread = thread;
        return thread;
    }

    public static void handleWifiChange() {
        onWifiConnectivityChanged();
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
     * Reads the stored protocol preference, which detectStreamProtocol updates after each
     * successful setup.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Steps and then wraps: with the six default ids, index 5 becomes 6 % 6 = 0 and returns "0".
     */
    public static String getNextCameraMode() {
        modeIndex++;
        modeIndex %= cameraModeIds.length;
        return cameraModeIds[modeIndex];
    }

    /**
     * Returns null both before settings are fetched and when the id is not in the map.
     */
    public static String getSetting(int settingId) {
        if (settings == null) {
            return null;
        }
        return settings.curStatusMap.get(settingId);
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Synchronized with the null check, so two callers cannot both start a setup thread. Every
     * DeviceApi call uses a synchronous callback and blocks this thread, with commandDelay spacing
     * the commands. Only a failed first probe leads to the failure path. A failed settings fetch
     * still ends in handleConnectSuccess, with fetchAllSettingStatus set to ERROR.
     */
    private static synchronized void startConnectThread() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                DrHelper.get().commandDelay();
                // The first reply decides whether this is the device's network, and its value is
                // kept for recordStatus at the end of the success path.
                DeviceResponse responseBean = DeviceApi.getRecordStatus(ApiCallback.<DeviceResponse>sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (responseBean.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + responseBean.status);
                if (responseBean.isDVRNetwork() && responseBean.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    isNOVA56 = false;
                    DeviceResponse nova56Response = DeviceApi.getNOVA56(ApiCallback.sync(DeviceResponse.class));
                    if (nova56Response.isOK() && nova56Response.value == 1) {
                        isNOVA56 = true;
                    }
                    DrHelper.get().commandDelay();
                    FWVersionResponse versionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    fwVersion = versionResponse.fwVersion;
                    DrHelper.get().commandDelay();
                    DeviceApi.setDeviceDate(ApiCallback.<DeviceResponse>sync());
                    DrHelper.get().commandDelay();
                    DeviceApi.setDeviceTime(ApiCallback.<DeviceResponse>sync());
                    // The phone's current SSID takes priority; the SSID the device reports is used
                    // only when the phone's value is empty.
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    DrHelper.get().commandDelay();
                    SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResponse.ssid : wifiSSID;
                    wifiPWD = ssidAndPwdResponse.password;
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    DrHelper.get().commandDelay();
                    settings =
                            DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    // Menu items, camera mode ids and movie sizes are queried only after a good
                    // settings reply, because they write into settings.dynamicConfig.
                    if (settings.isOK()) {
                        refreshSettingValues();
                        DrHelper.get().commandDelay();
                        MenuItemResponse menuItemResponse =
                                DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
                        settings.dynamicConfig = menuItemResponse.dynamicConfig;
                        // An empty dual_cam list leaves the previous camera mode ids in place.
                        List<String> ids = settings.dynamicConfig.getIds("dual_cam");
                        updateCameraModeIds(ids);

                        DrHelper.get().commandDelay();
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
                        List<String> texts = movieSizeResponse.texts;
                        // The movie-size reply adds a menu entry under the "video_resolution"
                        // parent only when it carries at least one text.
                        if (texts != null && texts.size() > 0) {
                            String key = movieSizeResponse.name;
                            String parentKey = "video_resolution";
                            ItemWrapper menuItem = ItemWrapper.fromIdsAndTexts(key, parentKey, movieSizeResponse.ids, movieSizeResponse.texts);
                            settings.dynamicConfig.putItemWrapper(menuItem);
                        }
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    recordStatus = responseBean.value;
                    DrHelper.get().commandDelay();
                    handleConnectSuccess();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + responseBean.status + "）");
                    if (!responseBean.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    handleConnectFailure();
                }
                // Runs on both branches, so a later connect can start a new setup thread.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Tries the stored protocol first and falls back to the other. It saves whichever one answered
     * and returns false without saving when neither does. Example: stored true, port 554 refuses,
     * the HTTP stream port answers, so false is stored and getLiveStreamURL then returns the HTTP
     * URL. Each probe may block up to 5 s, and this runs on the setup thread.
     */
    private static boolean detectStreamProtocol() {
        SharedPreferences sp =
                ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSP = sp.getBoolean(RTSP_STREAM_KEY, true);
        boolean ret;
        if (isRTSP) {
            // primary is rtsp
            ret = canReachRtsp();
            if (!ret) {
                // now try use http
                ret = canReachHttp();
                if (!ret) {
                    return false;
                }
                isRTSP = false;
            } else {
                isRTSP = true;
            }
        } else {
            // primary is http
            ret = canReachHttp();
            if (!ret) {
                // now try use rtsp
                ret = canReachRtsp();
                if (!ret) {
                    return false;
                }
                isRTSP = true;
            } else {
                isRTSP = false;
            }
        }
        sp.edit().putBoolean(RTSP_STREAM_KEY, isRTSP).apply();
        return true;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
     * thread before any timer or delayed task is posted.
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
     * Defaults to true when no value has been stored for this application code.
     */
    public static boolean isRTSPStream() {
        Context ctx = ContextForever.get();
        String code = DRApplication.code();
        SharedPreferences sp = ctx.getSharedPreferences(code, Context.MODE_PRIVATE);
        return sp.getBoolean(RTSP_STREAM_KEY, true);
    }

    /**
     * Stores the value first, so 1 makes both this call and later isRecording() return true, and 0
     * makes them false.
     */
    public static boolean isRecording(int val) {
        recordStatus = val;
        return isRecording();
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Starts a fresh connect log. A phone already on Wi-Fi goes straight to setup on its gateway
     * without a network-id check; otherwise the saved network is tried.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            useGatewayAsDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            // 如果未连接wifi，尝试直接链接已经保存的wifi
            connectSavedWifi();
        }
    }

    /**
     * The timeout is started before enableWifi so that isConnectFromUser is already true when the
     * Wi-Fi-connected event arrives. Both a missing saved id and a failed enable end the attempt
     * with disConnect. The sleep blocks the calling thread for 100 ms.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        // if phone's wifi not connect, enable the wifi to active connection, and the connect
        LogUtils.d(TAG, "connectSavedWifi");
        cancelAutoConnectTimeout();
        networkId = loadNetworkId();
        // Any id from zero up is a saved configuration; -1 means none was stored or it no longer
        // exists.
        if (networkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
            WiFiUtils.getInstance().disconnect();
            try {
                // 需要disconnect之后等一会儿再去连接
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startAutoConnectTimeout();
            boolean result = WiFiUtils.getInstance().enableWifi(networkId);
            if (result) {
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
     * Runs only in advance-connect mode: it drops the saved network and disables it. A failed
     * disable is reported through a local broadcast.
     */
    private static void disableSavedWifi() {
        // 如果开启的是自动连接功能，当断开记录仪连接之后，就禁用该WiFi
        boolean autoConnect = DrHelper.isAdvanceConnect();
        if (autoConnect) {
            // Get from the SharePreference
            int networkId = loadNetworkId();
            // if networkid >= 0, it's a Saved WiFiConfiguration, we can just disable it
            if (networkId >= 0) {
                WiFiUtils.getInstance().disconnect();

                boolean result = WiFiUtils.getInstance().disableWifi(networkId);
                if (!result) {
                    Intent intent = new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED");
                    LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
                }
            }
        } else {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
        }

    }

    /**
     * Returns the stored id only if that configuration still exists on the phone, and a stale id
     * is reset to -1 in storage. Callers treat any value from 0 up as a saved network.
     */
    public static int loadNetworkId() {
        SharedPreferences sp =
                ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        // Nothing stored gives -1; that value is then checked like any other and, when not found,
        // written back as -1.
        int id = sp.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
            return id;
        }
        // 当本地存储的networkId不存在时，清空本地存储的networkId
        saveNetworkId(-1);
        return -1;
    }

    private static String currentTimeText() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Uses the default locale and ends with a newline, unlike currentTimeText, which uses the
     * shared English formatter.
     */
    private static String currentDateText() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * True only between startAutoConnectTimeout and the moment its task fires or is cancelled.
     */
    private static synchronized boolean isConnectFromUser() {
        return wifiTimeoutTask != null;
    }

    /**
     * Any HTTP status, including an error code, counts as reachable; only an IOException, such as
     * a 5 s connect or read timeout, returns false.
     */
    private static boolean canReachHttp() {
        try {
            String url = getLiveHttpUrl();
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.getResponseCode();
            con.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares text, not masks: a phone address a.b.c.d gives the prefix a.b.c, which is checked
     * against the fixed default address rather than deviceIP.
     */
    private static boolean isSameSubnet() {
        String deviceIPAddress = "192.168.1.254";
        String phoneIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + deviceIPAddress + ", My IP:" + phoneIP);
        if (TextUtils.isEmpty(phoneIP)) {
            return false;
        }
        int lastDotIndex = phoneIP.lastIndexOf(".");
        if (lastDotIndex == -1) {
            return false;
        }
        String phoneNetworkSegment = phoneIP.substring(0, lastDotIndex);
        return deviceIPAddress.startsWith(phoneNetworkSegment);
    }

    /**
     * Only a TCP connect to port 554 within 5 s is tested; no RTSP request is sent.
     */
    private static boolean canReachRtsp() {
        try {
            Socket socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(deviceIP, 554);
            socket.connect(address, 5000);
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

    /**
     * Passes the fields as they stand, so it should follow a successful setup, before which both
     * fields are null.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Changes only the local copy of the settings; nothing is sent to the device.
     */
    public static void setSetting(int settingId, String value) {
        if (settings == null) {
            return;
        }
        settings.curStatusMap.put(settingId, value);
    }

    /**
     * DrHelper.State.valueOf throws IllegalArgumentException for a name that matches no state.
     */
    public static synchronized void setState(String name) {
        DrHelper.State s = DrHelper.State.valueOf(name);
        setState(s);
    }

    /**
     * Checks the SD card first. A positive value starts recording and marks recordStatus on
     * success. Zero or less reports -100 and fails with -2001 without a start command. If the SD
     * query itself fails, recording is started with the caller's callback directly, so
     * recordStatus is not updated on that path.
     */
    public static void startRecordSafe(final ApiCallback<DeviceResponse> callback) {
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String msg) {
                DeviceApi.startRecord(callback);
                LogUtils.d(TAG, "GetSdCardStatus Failed:" + msg);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                if (data.value > 0) {
                    DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            callback.onFailure(code, msg);
                        }

                        @Override
                        public void onSuccess(DeviceResponse response) {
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
     * Posts the status on every call, even when the state does not change.
     */
    public static synchronized void setState(DrHelper.State s) {
        LogUtils.d(TAG, "setState:" + s);
        state = s;
        DrHelper.postStatus(s);
    }

    /**
     * Runs on the setup thread. Protocol detection and saving the network id happen before the
     * state check, so they run even if the state has left CONNECTING. In that case CONNECTED is
     * not set and the heartbeat, listener and bridge are not started. The net bridge starts 1 s
     * later on the handler thread when its preference is on.
     */
    private static void onDeviceConnected() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectStreamProtocol();
        saveCurrentNetworkId();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
        SharedPreferences netBridgePrefs = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_wh", Context.MODE_PRIVATE);
        boolean enable = netBridgePrefs.getBoolean("enable_net_bridge", false);
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager bridgeManager = NetBridgeManager.getInstance();
                    bridgeManager.start();
                }
            }, 1000);
        }
    }

    /**
     * Connected while CONNECTED: a different network id ends the session, and the same id cancels
     * the grace timer. Connected before CONNECTED: setup starts only if the id matches and a
     * saved-network connect is pending; otherwise the event is ignored. Disconnected with no
     * pending saved-network connect: CONNECTED waits RECONNECT_WIFI_TIMEOUT before disconnecting,
     * and any other state disconnects at once. Disconnected while that connect is pending: nothing
     * happens, and the 20 s timeout decides.
     */
    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = networkId == WiFiUtils.getInstance().getNetworkId();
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
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isConnectFromUser();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelAutoConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                useGatewayAsDeviceIp();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!isConnectFromUser()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    scheduleDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * A null gateway falls back to the default address. A different gateway is only logged and
     * setup still goes ahead; setup starts from the callback passed to lockWiFiNetworkIfNeeded.
     */
    private static void useGatewayAsDeviceIp() {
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
                startDeviceSetup();
            }
        });
    }

    /**
     * Copies the map entries by numeric id into the static fields; ids missing from the map leave
     * their field null.
     */
    private static void loadSettingValues() {
        if (settings == null) {
            return;
        }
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
        parkGuardFPS = settings.curStatusMap.get(3040);
        parkGuardTime = settings.curStatusMap.get(3041);
        soundPrompt = settings.curStatusMap.get(3042);
    }

    /**
     * Updates both the in-memory id and storage, so later Wi-Fi events and the next
     * connectSavedWifi use this network.
     */
    private static void saveCurrentNetworkId() {
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(networkId);
    }

    private static void saveNetworkId(int id) {
        SharedPreferences sp =
                ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sp.edit().putInt("SP_NETWORK_ID", id).apply();
    }

    /**
     * Replaces any pending timeout. If onWifiConnectivityChanged does not cancel it within
     * AUTO_CONNECT_TIMEOUT, the task logs the timeout and calls disConnect.
     */
    private static synchronized void startAutoConnectTimeout() {
        cancelAutoConnectTimeout();
        wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(wifiTimeoutTask, AUTO_CONNECT_TIMEOUT);
    }
}
