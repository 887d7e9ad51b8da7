/*
 * Drives the phone's connection to a Wi-Fi dash camera through static state that every caller
 * shares. connect sets the state to CONNECTING, starts a Wi-Fi monitor and either uses the current
 * Wi-Fi or re-enables the saved camera network under a 20 s timeout. Wi-Fi events then flow
 * through onWifiChanged to updateDeviceIp and connectDeviceInBackground, which registers with the
 * device on a worker thread, reads its state, camera and settings, and ends in onCheckApiSucceeded
 * or onCheckApiFailed. disConnect tears everything down and is the common exit for failures,
 * timeouts and Wi-Fi loss. init must run first, because every timer is posted on the handler it
 * creates.
 */
package com.quarero.app.dr.hisilicon_sjd.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_sjd.device.beans.AllSettingsResponse;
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
 * 记录仪操作帮助类
 */
public class DeviceKit {
    private static final String LOG_TAG = "DeviceKit";

    private static StringBuilder logBuffer;

    /**
     * Grace period after a Wi-Fi drop while CONNECTED. If the same network returns within 10 s,
     * onWifiChanged cancels the delayed disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
    /**
     * Time allowed for the saved camera Wi-Fi to come up after connectSavedWifi. While this task
     * is pending, a Wi-Fi connect event is treated as the one the user asked for.
     */
    private static final long CONNECT_TIMEOUT_MS = 20 * 1000;

    /**
     * Filled in by the connect thread. The phone's current SSID is preferred and the
     * device-reported SSID is only the fallback; disablePWD is true when the device reports an
     * empty key.
     */
    public static String wifiSSID;
    public static String wifiPWD;
    public static boolean disablePWD;

    public static String fwVersion;

    /**
     * Created in init on the calling thread's Looper. The connect timeout, the delayed disconnect
     * and the delayed net bridge start are all posted here, so init must run before connect.
     */
    private static Handler handler;
    private static SocketListener socketListener;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Non-null while a connect worker runs. connectDeviceInBackground refuses to start a second
     * worker, and the worker clears this field on its way out.
     */
    private static Thread connectThread;
    /**
     * Each task is non-null only while posted; the cancel methods remove and null them.
     * isConnectTimeoutPending reads connectTimeoutTask as the marker that a connect attempt is
     * waiting for Wi-Fi.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;
    /**
     * Set to 1 while the device reports it is recording and 0 otherwise; see isRecording.
     */
    public static int recordStatus;
    public static int gsensorLevel;
    public static String sdcardStatus;
    public static boolean sdcardFormatted;

    /**
     * Cycled by getNextCameraMode. The index starts at 0, so the first call returns the second
     * entry.
     */
    private static String[] cameraNos = new String[]{"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;

    /**
     * Stays -1 until the connect thread reads the device's camera count, so isMultiCam is false
     * before then.
     */
    private static int camCount = -1;

    public static final String MODE_PHOTO = "PHOTO";
    public static final String MODE_MOVIE = "NORM_REC";
    public static final String MODE_PLAYBACK = "PLAYBACK";

    /**
     * Default device address. updateDeviceIp replaces it with the current Wi-Fi gateway, and every
     * URL builder below reads it.
     */
    public static String deviceIP = "192.168.11.1";
    /**
     * The preview camera id and its channel are set only when the device answers OK. camChnl is
     * the last path segment of the RTSP live URL.
     */
    public static String camId;
    public static String camChnl;


    public static List<String> capabilities;
    public static AllSettingsResponse settings;
    /**
     * Starts as in progress and is set to done at the end of fetchAllSettings; nothing in this
     * class sets it back.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    public static String workMode = "";

    /**
     * Read and written through the synchronized getState and setState; every setState also posts
     * the new value through DrHelper.postStatus.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Id of the camera Wi-Fi in the phone's network list, where -1 means none. onWifiChanged
     * compares it with the current network to tell the camera Wi-Fi apart from any other.
     */
    private static int savedNetworkId = -1;

    /**
     * Key in the per-plugin preferences named by DRApplication.code(); a missing entry means RTSP.
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";


    private static void onWifiChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // A match means the phone is on the network last used for the camera, either loaded in
            // connectSavedWifi or saved after a successful connect.
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                // While CONNECTED, Wi-Fi returning on a different network ends the session. On the
                // same network it only cancels the grace-period disconnect that started when Wi-Fi
                // dropped.
                if (!isCorrectNetworkId) {
                    LogUtils.d("DeviceKit", "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d("DeviceKit", "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayedDisconnect();
                }
            } else {
                LogUtils.d("DeviceKit", "onWifiConnectivityChanged>> Connected: true");
                // A pending connect timeout means connectSavedWifi asked for this network, so only
                // then does a Wi-Fi connect event start the device connection. Other connects
                // while not CONNECTED are only logged.
                boolean isConnectFromUser = isConnectTimeoutPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:"+isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d("DeviceKit", "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    // The timeout is cancelled before updateDeviceIp. From here on, a Wi-Fi drop
                    // takes the disconnect branch below instead of being ignored.
                    cancelConnectTimeout();
                    LogUtils.d("DeviceKit", "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    updateDeviceIp();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d("DeviceKit", "onWifiConnectivityChanged>> Connected: false");
            // While a connect timeout is pending the drop is ignored, because connectSavedWifi
            // itself disconnects the current Wi-Fi before enabling the saved one. Otherwise a
            // CONNECTED session gets RECONNECT_WIFI_TIMEOUT to recover, and any other state
            // disconnects at once.
            if (!isConnectTimeoutPending()) {
                LogUtils.d("DeviceKit", "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayedDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Takes the device address from the Wi-Fi gateway, falls back to the default when the gateway
     * is unknown, and logs a hint when the two differ. The device connection starts only from the
     * callback of lockWiFiNetworkIfNeeded, so registration runs after WiFiUtils has done any
     * network locking it needs.
     */
    private static void updateDeviceIp() {
        DrHelper.addPrepareLog("192.168.11.1");
        String ip = WiFiUtils.getInstance().getGateway();
        if (ip == null) ip = "192.168.11.1";
        deviceIP = ip;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.11.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                connectDevice();
            }
        });
    }

    /**
     * Called only after a successful connect, so the next onWifiChanged comparison and the next
     * connectSavedWifi use this network. The id is kept both in memory and in preferences.
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * Writes asynchronously with apply. loadNetworkId reads the same file and key, where -1 means
     * no network.
     */
    private static void saveNetworkId(int networkId) {
        ContextForever.get()
                .getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", networkId)
                .apply();
    }

    /**
     * Replaces any earlier timeout instead of stacking them, so only the latest attempt's 20 s
     * window counts. handler must exist, which means init has run.
     */
    private static synchronized void startConnectTimeout() {
        cancelConnectTimeout();
        connectTimeoutTask = new ConnectTimeoutTask();
        handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT_MS);
    }

    /**
     * Uses the same replace-then-post pattern as startConnectTimeout, so only one delayed
     * disconnect can be pending.
     */
    private static synchronized void startDelayedDisconnect(long delayMs) {
        cancelDelayedDisconnect();
        LogUtils.d("DeviceKit", "startDelayDisConnect");
        delayDisconnectTask = new DelayedDisconnectTask();
        handler.postDelayed(delayDisconnectTask, delayMs);
    }

    private static void startSocketListener() {
        // A listener that is already running is kept, so repeated startListening calls create only
        // one listener.
        if (socketListener == null) {
            socketListener = new SocketListener();
            socketListener.startListener();
        }
    }

    private static void startWifiMonitor() {
        // Both the connect and the disconnect callback go through onWifiStateChanged, which reads
        // the live Wi-Fi state itself instead of relying on which callback fired. Wi-Fi being
        // switched off ends the session directly.
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d("DeviceKit", "onWiFiConnected");
                DeviceKit.onWifiStateChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d("DeviceKit", "onWiFiDisconnected");
                DeviceKit.onWifiStateChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d("DeviceKit", "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d("DeviceKit", "onWiFiDisable");
                DeviceKit.disConnect();
            }
        });
        wifiMonitor.start();
    }

    /**
     * Does nothing when no timeout is pending. Nulling the field is what makes
     * isConnectTimeoutPending false.
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayedDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d("DeviceKit", "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Nulling the field lets startSocketListener create a fresh listener next time.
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
     * Asks the device which values a camera parameter accepts and registers them in the dynamic
     * config under key, with text as the label. The same list serves as both ids and display
     * texts, and params are name/value pairs for toParamMap.
     */
    private static void putCamDynamicItem(DynamicConfig config, String key, String text, String... params) {
        List<String> options = DeviceKit.fetchCamCapability(
                params
        );
        config.putItemWrapper(ItemWrapper.fromIdsAndTexts(
                key,
                text,
                options,
                options
        ));
    }

    /**
     * Same as putCamDynamicItem, but the options come from DeviceApi.getCommParamCapability, and
     * the callers pass no workmode pair.
     */
    private static void putCommDynamicItem(DynamicConfig config, String key, String text, String... params) {
        List<String> options = DeviceKit.fetchCommCapability(
                params
        );
        config.putItemWrapper(ItemWrapper.fromIdsAndTexts(
                key,
                text,
                options,
                options
        ));
    }

    /**
     * Synchronized with getState, so storing the value and posting the status happen together
     * under the class lock.
     */
    public synchronized static void setState(DrHelper.State value) {
        LogUtils.d(LOG_TAG, "setState:" + value);
        state = value;
        DrHelper.postStatus(state);
    }


    public static void connectDevice() {
        connectDeviceInBackground();
    }

    public static void startListening() {
        startSocketListener();
    }

    public static int setCamCount(int value) {
        camCount = value;
        return camCount;
    }

    /**
     * Entry point for a new connection. The state is set to CONNECTING before any Wi-Fi event can
     * arrive, because onCheckApiSucceeded drops results unless the state is still CONNECTING.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);//标记：开始连接
        startWifiMonitor();
        checkWifiAndConnect();//开始检查Wifi是否已连接，未连接则开始连接
    }

    public static void loadAllSettings() {
        fetchAllSettings();
    }

    /**
     * Common teardown for user requests, failures, timeouts and Wi-Fi loss. The listener, monitor
     * and timer steps each check for null, so they do nothing when their part never started. The
     * state becomes DISCONNECTED only from CONNECTED or CONNECTING, so an IDLE kit stays IDLE.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get()
                .stopHeartBeat();
        stopSocketListener();
        try{
            // Thrown and caught at once only to print the current call stack, so each disconnect
            // shows in the log together with its caller.
            throw new RuntimeException("disConnect trace");
        }catch (Exception e){
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayedDisconnect();
        DeviceApi.unregisterClient(ApiCallback.async());
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance()
                .stop();
    }

    public static void notifyConnected() {
        onCheckApiSucceeded();
    }

    public static void notifyConnectFailed() {
        onCheckApiFailed();
    }

    public static Thread setConnectThread(Thread value) {
        connectThread = value;
        return connectThread;
    }

    /**
     * All URL builders read deviceIP at call time, so they follow whatever updateDeviceIp last
     * set.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + ":554/livestream/" + camChnl;
    }

    /**
     * Chooses by the stored preference, defaulting to RTSP; it does not probe the device.
     */
    public static String getLiveStreamURL() {
        return DeviceKit.isRTSPStream() ? DeviceKit.getLiveRtspUrl() : DeviceKit.getLiveHttpUrl();
    }

    /**
     * Advances, then wraps: from index 5 the next call computes (5+1)%6 = 0 and returns "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex += 1;
        cameraModeIndex %= cameraNos.length;
        return cameraNos[cameraModeIndex];
    }

    /**
     * Returns null while settings has not been created. fetchAllSettings creates it before filling
     * in values, so reads during a fetch see a partly filled object.
     */
    public static String getSetting(String key) {
        return settings != null ? settings.settings.get(key) : null;
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    public static void onWifiStateChanged() {
        onWifiChanged();
    }

    /**
     * Turns alternating name/value arguments into a map, e.g. ("type", "AUDIO") gives
     * {type=AUDIO}. An odd count yields an empty map instead of a partial one, no arguments also
     * give an empty map, and a repeated name keeps its last value.
     */
    private static HashMap<String, String> toParamMap(String... args) {
        HashMap<String, String> params = new HashMap<>();
        if (args.length % 2 != 1) {
            for (int i = 0; i < args.length; i += 2) {
                params.put(args[i], args[i + 1]);
            }
        }
        return params;
    }

    public static void init() {
        // new Handler() binds to the calling thread's Looper, so init has to run on a thread that
        // has one.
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

    /**
     * workMode is taken from the device during connect. Before that it is empty, and all three
     * mode checks return false.
     */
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
     * Defaults to true, meaning RTSP unless detectStreamType has stored false.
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
     * The device reports SD status as a string, and only "1" counts as ready.
     */
    public static boolean isSDReady() {
        return "1".equals(sdcardStatus);
    }

    public static void switchDevice() {
    }


    /**
     * Runs the whole device handshake on one worker thread, because every DeviceApi call here uses
     * a sync callback and blocks. Registration must succeed first. workMode must be read before
     * loadAllSettings, since the camera parameter queries pass it. The preview camera id must be
     * known before its channel can be requested.
     */
    private static synchronized void connectDeviceInBackground() {
        if (connectThread != null) return;
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                // A failed registration skips every later query and goes straight to
                // onCheckApiFailed, which disconnects.
                DeviceResponse response = DeviceApi.registerClient(ApiCallback.<DeviceResponse>sync());
                DrHelper.addConnectLog("检查指令执行状态："+response.status);
                if (response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    // The socket listener starts as soon as registration succeeds, before the
                    // state queries.
                    startListening();

                    WorkStateResponse workState = DeviceApi.getWorkState(
                            ApiCallback.sync(WorkStateResponse.class)
                    );
                    // Maps the device's text flag to recordStatus: exactly "true" gives 1, and
                    // anything else, including null, gives 0.
                    recordStatus = "true".equals(workState.running) ? 1 : 0;
                    workMode = workState.workMode;

                    DeviceAttrResponse deviceAttr = DeviceApi.getDeviceAttr(
                            ApiCallback.sync(DeviceAttrResponse.class)
                    );
                    fwVersion = deviceAttr.softVersion;

                    wifiSSID = WiFiUtils.getInstance()
                            .getSafeSSID();

                    final WiFiInfoResponse wifiInfo = DeviceApi.getWiFiInfo(
                            ApiCallback.sync(WiFiInfoResponse.class)
                    );
                    // An empty phone SSID falls back to the SSID the device reports.
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? wifiInfo.wifissid : wifiSSID;
                    wifiPWD = wifiInfo.wifikey;
                    disablePWD = TextUtils.isEmpty(wifiPWD);

                    CamNumResponse camNum = DeviceApi.getCamNum(
                            ApiCallback.sync(CamNumResponse.class)
                    );

                    setCamCount(StorageUtil.safeParseInt(camNum.camNum));

                    PreviewCamIdResponse camId = DeviceApi.getPreviewCamId(
                            ApiCallback.sync(PreviewCamIdResponse.class)
                    );
                    // The channel is requested only when a preview camera id came back OK;
                    // otherwise camId and camChnl keep their earlier values.
                    if (camId.isOK()) {
                        DeviceKit.camId = camId.previewCamId;

                        CamChnlResponse camChnl = DeviceApi.getCamChnl(
                                camId.previewCamId,
                                ApiCallback.sync(CamChnlResponse.class)
                        );
                        if (camChnl.isOK()) {
                            DeviceKit.camChnl = camChnl.camChnl;
                        }
                    }

                    ParamCapabilityResponse paramCapability = DeviceApi.getDirCapability(
                            ApiCallback.sync(ParamCapabilityResponse.class)
                    );
                    // When the request is not OK, capabilities keeps its previous value.
                    if (paramCapability.isOK()) {
                        DeviceKit.capabilities = paramCapability.capability;
                    }

                    // The result is ignored, so a failed time sync does not stop the connect.
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    DeviceKit.loadAllSettings();

                    // Runs on this worker thread. onCheckApiSucceeded then decides whether the
                    // session is still wanted.
                    DeviceKit.notifyConnected();
                } else {
                    DeviceKit.notifyConnectFailed();
                }
                //子线程执行到此也已经执行完成，所以可以将子进程置空，便于下次重新连接
                DeviceKit.setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Probes the device and stores which stream type works. The stored preference (default RTSP)
     * is tried first and the other type second; e.g. with RTSP preferred, port 554 refused and
     * HTTP answering, false is stored. Returns false and leaves the preference unchanged when
     * neither answers. Each probe can block until its 5 s timeouts expire, so this must not run on
     * the main thread.
     */
    private static boolean detectStreamType() {
        SharedPreferences pref = ContextForever.get()
                .getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSPStream = pref.getBoolean(RTSP_STREAM_KEY, true);
        if (isRTSPStream) {
            if (checkRtspReachable()) {
                isRTSPStream = true;
            } else if (checkHttpReachable()) {
                isRTSPStream = false;
            } else {
                return false;
            }
        } else {
            if (checkHttpReachable()) {
                isRTSPStream = false;
            } else if (checkRtspReachable()) {
                isRTSPStream = true;
            } else {
                return false;
            }
        }
        pref.edit()
                .putBoolean(RTSP_STREAM_KEY, isRTSPStream)
                .apply();
        return true;
    }

    /**
     * Starts a fresh connect log. With Wi-Fi already up it goes straight to updateDeviceIp without
     * a network-id check; otherwise it tries the saved camera network and waits for onWifiChanged.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {//已经连接
            DrHelper.addConnectLog("WiFi已连接");
            updateDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Returns the stored id only if the phone still knows that network. A stale id is reset to -1
     * in preferences, so later calls see -1 directly. The local variable shadows the field and
     * leaves it unchanged.
     */
    public static int loadNetworkId() {
        int savedNetworkId = ContextForever.get()
                .getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(savedNetworkId)) {
            return savedNetworkId;
        } else {
            saveNetworkId(-1);
            return -1;
        }
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(LOG_TAG, "connectSavedWifi");
        // Clears any timeout left over from an earlier attempt before the saved id is loaded.
        cancelConnectTimeout();
        savedNetworkId = loadNetworkId();
        // loadNetworkId returns -1 both when nothing was saved and
        // when the saved id no longer exists on the phone.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称："+WiFiUtils.getInstance().getSSID(savedNetworkId));
            // The current Wi-Fi is dropped, and the calling thread pauses 100 ms before the saved
            // network is enabled.
            WiFiUtils.getInstance()
                    .disconnect();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The timeout is armed before enableWifi, so the resulting Wi-Fi connect event finds
            // it pending and starts the device connection. If the network is not up within 20 s,
            // ConnectTimeoutTask disconnects.
            startConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // enableWifi refused the network id. disConnect also cancels the timeout just
                // armed.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Undoes the Wi-Fi switch only when DrHelper reports an advance connect. The saved camera
     * network is then dropped and disabled, and a local broadcast announces a failed disable. A
     * missing or stale saved id does nothing.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(LOG_TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        final int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance()
                    .disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Reads each setting's current value and, for most of them, the list of allowed values, with
     * one blocking request per call on the connect thread. A new AllSettingsResponse replaces the
     * old one first. Camera parameters are scoped by the current workMode and the others are not.
     * The sound setting gets only a value and no dynamic item.
     */
    private static void fetchAllSettings() {
        settings = new AllSettingsResponse();

        settings.videoRes = DeviceKit.fetchCamParam(
                "workmode", DeviceKit.workMode,
                "type", "MEDIAMODE"
        );
        DeviceKit.putCamDynamicItem(
                settings.dynamicConfig,
                "MEDIAMODE",
                "video_resolution",
                "workmode", DeviceKit.workMode,
                "type", "MEDIAMODE"
        );

        settings.videoCodec = DeviceKit.fetchCamParam(
                "workmode", DeviceKit.workMode,
                "type", "ENC_PAYLOAD_TYPE"
        );
        DeviceKit.putCamDynamicItem(
                settings.dynamicConfig,
                "ENC_PAYLOAD_TYPE",
                "video_codec",
                "workmode", DeviceKit.workMode,
                "type", "ENC_PAYLOAD_TYPE"
        );

        settings.soundIndicator = DeviceKit.fetchCommParam(
                "type", "AUDIO"
        );

        settings.loopingVideo = DeviceKit.fetchCamParam(
                "workmode", DeviceKit.workMode,
                "type", "REC_SPLIT_TIME"
        );
        DeviceKit.putCamDynamicItem(
                settings.dynamicConfig,
                "REC_SPLIT_TIME",
                "looping_video",
                "workmode", DeviceKit.workMode,
                "type", "REC_SPLIT_TIME"
        );

        settings.screenOff = DeviceKit.fetchCommParam(
                "type", "SCREEN_DORMANT"
        );
        DeviceKit.putCommDynamicItem(
                settings.dynamicConfig,
                "SCREEN_DORMANT",
                "screen_off",
                "type", "SCREEN_DORMANT"
        );

        settings.gSensor = DeviceKit.fetchCommParam(
                "type", "GSR_SENSITIVITY"
        );
        DeviceKit.putCommDynamicItem(
                settings.dynamicConfig,
                "GSR_SENSITIVITY",
                "gsensor",
                "type", "GSR_SENSITIVITY"
        );

        settings.timelapse = DeviceKit.fetchCommParam(
                "type", "LAPSE_REC_TIME"
        );
        DeviceKit.putCommDynamicItem(
                settings.dynamicConfig,
                "LAPSE_REC_TIME",
                "timelapse",
                "type", "LAPSE_REC_TIME"
        );

        settings.moviePark = DeviceKit.fetchCommParam(
                "type", "GSR_PARKING"
        );
        DeviceKit.putCommDynamicItem(
                settings.dynamicConfig,
                "GSR_PARKING",
                "movie_park",
                "type", "GSR_PARKING"
        );

        // Marks the settings as loaded once every query above has returned.
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
    }

    /**
     * 检查HTTP是否可达
     * @return HTTP 是否可达
     */
    private static boolean checkHttpReachable() {
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // Any status code, even an error, counts as reachable. Only an IOException, such as a
            // refused connection or a 5 s timeout, counts as unreachable.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查RTSP是否可达
     * @return RTSP 是否可达
     */
    private static boolean checkRtspReachable() {
        try {
            Socket socket = new Socket();
            // A plain TCP connect to the RTSP port with a 5 s limit; no RTSP request is sent.
            socket.connect(new InetSocketAddress(deviceIP, 554), 5 * 1000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the device's list for the given name/value pairs, which is used unchanged as the
     * options of a dynamic item.
     */
    private static List<String> fetchCamCapability(String... args) {
        ParamCapabilityResponse response = DeviceApi.getCamParamCapability(
                ApiCallback.sync(ParamCapabilityResponse.class),
                toParamMap(args)
        );
        return response.capability;
    }

    private static List<String> fetchCommCapability(String... args) {
        ParamCapabilityResponse response = DeviceApi.getCommParamCapability(
                ApiCallback.sync(ParamCapabilityResponse.class),
                toParamMap(args)
        );
        return response.capability;
    }

    /**
     * Gives hours, minutes, seconds and milliseconds using the shared TIME_FORMAT.
     */
    private static String currentTimeString() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns the value field of the device's answer for a camera parameter; args are handled as
     * in toParamMap.
     */
    private static String fetchCamParam(String... args) {
        ParamResponse response = DeviceApi.getCamParam(
                ApiCallback.sync(ParamResponse.class),
                toParamMap(args)
        );
        return response.value;
    }

    /**
     * Hands the current SSID and key, as filled in by the connect thread, to DrHelper under this
     * plugin's code.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(),wifiSSID,wifiPWD);
    }

    /**
     * Does nothing until settings exists, and it updates only the local copy.
     */
    public static void setSetting(String key, String value) {
        if (settings != null) {
            settings.settings.put(key, value);
        }
    }

    private static String fetchCommParam(String... args) {
        ParamResponse response = DeviceApi.getCommParam(
                ApiCallback.sync(ParamResponse.class),
                toParamMap(args)
        );
        return response.value;
    }


    /**
     * @return yyyy-MM-dd
     */
    private static String currentDateString() {
        // Uses the device locale and appends a newline.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()))
                + "\n";
    }

    /**
     * A static field initialised when the class loads, so currentTimeString can use it even though
     * it is declared later. The English locale keeps the output the same regardless of device
     * language.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Maps a state name to the enum. DrHelper.State.valueOf throws IllegalArgumentException for an
     * unknown name, so status must match a constant exactly.
     */
    public synchronized static void setState(String status) {
        setState(DrHelper.State.valueOf(status));
    }

    /**
     * True from startConnectTimeout until the task is cancelled or fires. When it fires, the task
     * calls disConnect, which cancels it.
     */
    private static synchronized boolean isConnectTimeoutPending() {
        return connectTimeoutTask != null;
    }

    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(LOG_TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static void onCheckApiSucceeded() {
        // If the state left CONNECTING while the worker ran, for example because disConnect set
        // DISCONNECTED, the result is dropped and the socket listener the worker started is
        // stopped.
        if (!isConnecting()) {
            stopSocketListener();
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(LOG_TAG, "onCheckAPISucceeded");
        // The network id is saved before the state turns CONNECTED, so onWifiChanged compares
        // later Wi-Fi events against this network.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get()
                .startHeartBeat();
        SharedPreferences pref = ContextForever.get()
                .getSharedPreferences(
                        "net_bridge_com.quarero.app.dr.hisilicon_sjd",
                        Context.MODE_PRIVATE
                );
        // The net bridge starts 1 s later on the handler, and only when its own preference is on;
        // the default is off.
        boolean enableNetBridge = pref.getBoolean("enable_net_bridge", false);
        if (enableNetBridge) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance()
                            .start();
                }
            }, 1000);
        }
    }
    /**
     * Stores value as recordStatus, then reports whether it equals 1: 1 gives true, while 0 or 2
     * give false.
     */
    public static boolean isRecording(int value) {
        recordStatus = value;
        return DeviceKit.isRecording();
    }

    /**
     * Fires when the saved Wi-Fi did not give a usable connection within CONNECT_TIMEOUT_MS.
     * onWifiChanged cancels it as soon as the right network connects.
     */
    private static class ConnectTimeoutTask implements Runnable {
        @Override
        public void run() {
            DrHelper.addConnectLog("自动连接记录仪WiFi超时");
            DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
            disConnect();
        }
    }

    /**
     * Fires when Wi-Fi stayed away for the whole grace period. onWifiChanged cancels it if the
     * same network comes back first.
     */
    private static class DelayedDisconnectTask implements Runnable {
        @Override
        public void run() {
            LogUtils.d(LOG_TAG, "startDelayDisConnect timeout, Now disconnect");
            disConnect();
        }
    }
}
