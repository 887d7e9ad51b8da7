/*
 * Manages one device connection over the device's own Wi-Fi network, kept as static, process-wide
 * state. connect() marks the state CONNECTING, starts a Wi-Fi monitor, and then either uses the
 * current Wi-Fi or re-enables a previously saved network under a 20-second timeout. Wi-Fi events
 * go through onWifiConnectivityChanged, which takes the device IP from the gateway and starts
 * registration on a background thread. That thread synchronously reads work state, attributes,
 * Wi-Fi credentials, camera channel, capabilities and every setting, then moves to CONNECTED or
 * tears everything down through disConnect. init() must run first, because every timer is posted
 * to its Handler.
 */
package com.quarero.app.dr.hisilicon.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.SocketListener;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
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
 * Every member is static, so there is a single connection, and its fields are shared by all
 * callers in the process.
 */
public class DeviceKit {

    /**
     * Compared with workMode, which is the mode string the device reports during registration.
     */
    public static final String MODE_MOVIE = "NORM_REC";
    /// 拍照模式
    public static final String MODE_PHOTO = "PHOTO";
    /// 回放模式
    public static final String MODE_PLAYBACK = "PLAYBACK";
    /** 重连WiFi超时 */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000L;

    private static final String TAG = "DeviceKit";
    private static StringBuilder logBuilder;
    /**
     * getNextCameraMode cycles through these values; cameraModeIndex holds the position of the
     * last value returned.
     */
    private static String[] cameraModes = {"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * Stays -1 until registration stores the device's camera count, so isMultiCam is false before
     * then.
     */
    private static int camCount = -1;
    /**
     * Created by init(). Both timers and the net-bridge start are posted here, so calling them
     * before init() throws a NullPointerException.
     */
    private static Handler handler;
    public static boolean sdcardFormatted;
    public static String camId;
    public static String camChnl;
    /**
     * Default address, replaced by the Wi-Fi gateway in detectDeviceIp. Every URL builder and the
     * RTSP port probe read it.
     */
    public static String deviceIP = "192.168.11.1";
    public static String sdcardStatus;
    public static String wifiSSID;
    public static String wifiPWD;
    public static int gsensorLevel;
    public static boolean disablePWD;
    public static String fwVersion;
    /**
     * Starts as in-progress and is set to done only once loadAllSettings has run every query.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    public static AllSettingsResponse settings;
    public static List<String> capabilities;
    private static SocketListener socketListener;
    /**
     * 1 means recording and anything else means not recording; registration sets it from the
     * device's running flag.
     */
    public static int recordStatus;
    /**
     * Empty until registration. Every camera parameter query in loadAllSettings sends it as the
     * "workmode" value.
     */
    public static String workMode = "";
    private static final String SP_KEY_RTSP_STREAM = "is_rtsp_stream";

    /**
     * Written only through setState, which also posts each change to DrHelper.
     */
    private static DrHelper.State connectState = DrHelper.State.IDLE;

    /**
     * -1 means no known network. Otherwise it holds the Wi-Fi network id to compare against, so
     * the code can tell a reconnect to the same network from a switch to another one.
     */
    private static int savedNetworkId = -1;
    private static WifiStateMonitor wifiMonitor;

    /** 自动连接WiFi超时 */
    private static final long CONNECT_TIMEOUT_MS = 20 * 1000L;

    /**
     * Non-null exactly while an auto-connect attempt is waiting. isConnectTimeoutPending uses this
     * to decide whether a Wi-Fi event belongs to a connect we started.
     */
    private static Runnable connectTimeoutTask;

    /**
     * Non-null while a grace-period disconnect is scheduled after Wi-Fi dropped on a live
     * connection.
     */
    private static Runnable delayDisconnectTask;

    /**
     * Handles both Wi-Fi connect and disconnect events and chooses among keep, drop, delay, or
     * start registration based on the current state, the network id and any pending timeout.
     */
    private static void onWifiConnectivityChanged() {
        boolean havePending;

        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // Compares the network Wi-Fi joined with the one saved on the last successful connect
            // or loaded by connectSavedWifi.
            final boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            final boolean connected = isConnected();
            // When the device is already connected, a new connect event is either the same network
            // coming back, which cancels the delayed disconnect, or a different network, which
            // drops the device at once.
            if (connected) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                    return;
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayDisConnect();
                }
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            // When not yet connected, the event is acted on only if connectSavedWifi started a
            // timeout, meaning this Wi-Fi join is the one it requested.
            havePending = isConnectTimeoutPending();

            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + havePending);
            // Both conditions must hold; otherwise the event is ignored and the 20-second timeout
            // remains the only way out.
            if (isCorrectNetworkId && havePending) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                // Cancels the timeout before registration so it cannot fire disConnect while the
                // device is being queried.
                stopConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                detectDeviceIp();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            havePending = isConnectTimeoutPending();
            // While an auto-connect is pending, a drop is expected, because connectSavedWifi
            // disconnects Wi-Fi first, so nothing is done.
            if (!havePending) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                // A live connection gets RECONNECT_WIFI_TIMEOUT (10 s) to recover; the connected
                // branch above cancels this if the same network id returns.
                if (isConnected()) {
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                    return;
                }
                disConnect();
            }
        }
    }

    private static void detectDeviceIp() {
        DrHelper.addPrepareLog("192.168.11.1");
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway == null ? "192.168.11.1" : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP );
        if(!deviceIP.equals("192.168.11.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // Registration starts only from this callback, once the Wi-Fi network lock step has
        // finished.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {

            @Override
            public void run() {
                startDeviceRegistration();
            }
        });
    }

    /**
     * 保存当前连接的设备id
     */
    private static void saveCurrentNetworkId() {
        // Called only after a successful connect, so the next connectSavedWifi can re-enable this
        // network.
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkIdToPrefs(savedNetworkId);
    }

    private static void saveNetworkIdToPrefs(int networkId) {
        // loadNetworkId reads this key back, and writes -1 here when the stored id no longer
        // exists.
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", networkId)
                .apply();
    }

    /**
     * 启动连接超时
     */
    private static synchronized void startConnectTimeout() {
        // Cancels any earlier timer first so only one is ever pending; if Wi-Fi does not join
        // within 20 s, the whole connection is torn down.
        stopConnectTimeout();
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
     * Replaces any earlier delayed disconnect; stopDelayDisConnect or the connected branch of
     * onWifiConnectivityChanged can cancel it before it fires.
     */
    private static synchronized void startDelayDisConnect(long timeout) {
        stopDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, timeout);
    }

    /**
     * 开启Socket监听
     */
    private static void startSocketListener() {
        // Guarded by null so repeated registrations start at most one listener; stopSocketListener
        // clears it again.
        if (socketListener == null) {
            socketListener = new SocketListener();
            socketListener.startListener();
        }
    }

    /**
     * 启动WiFi状态监听
     */
    private static void startWifiMonitor() {
        // Connect and disconnect events go through the same state check, disabling Wi-Fi drops the
        // device at once, and enabling Wi-Fi only logs.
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
     * 停止连接超时
     */
    private static synchronized void stopConnectTimeout() {
        // Clearing the field matters because isConnectTimeoutPending reports the attempt as
        // pending for as long as it is non-null.
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void stopDelayDisConnect() {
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
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * The capability list is used as both the ids and the display texts of the config item.
     */
    private static void putCamConfigItem(DynamicConfig config, String group, String name, String... params) {
        List<String> capability = queryCamCapability(params);
        ItemWrapper itemWrapper = ItemWrapper.fromIdsAndTexts(group, name, capability, capability);
        config.putItemWrapper(itemWrapper);
    }

    private static void putCommConfigItem(DynamicConfig config, String group, String name, String... params) {
        List<String> capability = queryCommCapability(params);
        ItemWrapper itemWrapper = ItemWrapper.fromIdsAndTexts(group, name, capability, capability);
        config.putItemWrapper(itemWrapper);
    }

    /**
     * 启动设备注册
     */
    public static void startDeviceRegistration() {
        // registerDevice ignores this call while an earlier registration thread is still running.
        registerDevice();
    }

    /**
     * 确保Socket监听已启动
     */
    public static void ensureSocketListener() {
        startSocketListener();
    }

    /**
     * Returns the assigned value; isMultiCam compares it against 1.
     */
    public static int setCamCount(int count) {
        return camCount = count;
    }

    /**
     * The state must be CONNECTING before anything else, because onCheckApiSucceeded discards a
     * result unless it is. The monitor starts before the check so that Wi-Fi events from an
     * auto-connect are seen.
     */
    public static void connect() {
        // 设置为正在连接状态
        setState(DrHelper.State.CONNECTING);
        // 启动WiFI连接监听
        startWifiMonitor();
        // 检查Wifi连接
        checkWifiConnection();
    }

    /**
     * 抓取所有配置参数
     */
    public static void fetchAllSettings() {
        loadAllSettings();
    }

    /**
     * 断开记录仪连接
     */
    public static void disConnect() {
        // Tears down in a fixed order: Wi-Fi lock, heartbeat, socket listener, Wi-Fi monitor, both
        // timers, client registration, saved network, state, network binding, then the net bridge.
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");

        DrHelper.get().stopHeartBeat();
        // 停止Socket监听
        stopSocketListener();
        // The exception is built and caught at once only to print the call stack of whatever
        // triggered the disconnect; it never leaves the method.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 停止WiFi状态监听
        stopWifiMonitor();
        // 停止连接超时
        stopConnectTimeout();
        stopDelayDisConnect();
        DeviceApi.unregisterClient(ApiCallback.async());
        disableSavedWifi();

        // Only a connected or connecting state moves to DISCONNECTED, so an idle or already
        // disconnected state is not posted again.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");

        NetBridgeManager.getInstance().stop();
    }

    public static void onConnectSucceeded() {
        DeviceKit.onCheckApiSucceeded();
    }

    public static void onConnectFailed() {
        DeviceKit.onCheckApiFailed();
    }

    private static Thread registerThread;

    /**
     * Returns the thread it stores; passing null at the end of registration lets registerDevice
     * start another run.
     */
    public static Thread setRegisterThread(Thread thread) {
        return registerThread = thread;
    }

    /**
     * 获取http协议前缀
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    /**
     * 获取视频流地址（http协议）
     */
    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    /**
     * 获取视频流地址（rtsp协议）
     */
    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + ":554/livestream/" + camChnl;
    }

    /**
     * 获取视频流地址（根据图传协议适配链接）
     */
    public static String getLiveStreamURL() {
        // Follows the stored stream protocol preference, which defaults to RTSP when nothing is
        // stored.
        if (DeviceKit.isRTSPStream()) {
            return DeviceKit.getLiveRtspUrl();
        }
        return DeviceKit.getLiveHttpUrl();
    }

    /**
     * The index is advanced before it is read, so starting from 0 the first call returns "1", and
     * after "5" the result wraps to "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex++;
        cameraModeIndex %= cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    /**
     * Returns null until loadAllSettings has created settings, and also for any key that was never
     * stored.
     */
    public static String getSetting(String key) {
        if (settings != null) {
            return settings.settings.get(key);
        }
        return null;
    }

    /**
     * 获取当前连接状态
     */
    public static synchronized DrHelper.State getState() {
        return connectState;
    }

    public static void onWifiStateChanged() {
        onWifiConnectivityChanged();
    }

    /**
     * Turns alternating key and value arguments into a map, e.g. ("type","AUDIO") gives
     * {type=AUDIO}. An odd count returns an empty map, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> toParamMap(String... params) {
        HashMap<String, String> paramMap = new HashMap<>();
        if (params.length % 2 == 1) {
            return paramMap;
        }
        for (int ii = 0; ii < params.length; ii += 2) {
            paramMap.put(params[ii], params[ii + 1]);
        }
        return paramMap;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so every timer runnable later
     * runs on that thread.
     */
    public static void init() {
        handler = new Handler();
    }

    /**
     * 是否已连接
     */
    public static boolean isConnected() {
        return connectState == DrHelper.State.CONNECTED;
    }

    /**
     * 是否正在连接
     */
    public static boolean isConnecting() {
        return connectState == DrHelper.State.CONNECTING;
    }

    public static boolean isDisconnected() {
        return connectState == DrHelper.State.DISCONNECTED;
    }

    public static boolean isDisconnecting() {
        return connectState == DrHelper.State.DISCONNECTING;
    }

    public static boolean isIdle() {
        return connectState == DrHelper.State.IDLE;
    }

    /**
     * 当前是否为录像模式
     */
    public static boolean isMovieMode() {
        return MODE_MOVIE.equals(workMode);
    }

    /**
     * 是否多摄像头
     */
    public static boolean isMultiCam() {
        // False while camCount is still -1, 0 or 1.
        return camCount > 1;
    }

    public static boolean isPhotoMode() {
        return MODE_PHOTO.equals(workMode);
    }

    public static boolean isPlaybackMode() {
        return MODE_PLAYBACK.equals(workMode);
    }

    /**
     * Read from preferences on every call, so a result stored by probeStreamProtocol takes effect
     * immediately; the default is true.
     */
    public static boolean isRTSPStream() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_RTSP_STREAM, true);
    }

    /**
     * 是否正在录像
     */
    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * Stores the status and reports it, e.g. 1 gives true and 0 gives false.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    /**
     * 切换设备（空实现）
     */
    public static void switchDevice() {
    }

    /**
     * Only the exact string "1" counts as ready; a null status gives false.
     */
    public static boolean isSDReady() {
        return "1".equals(sdcardStatus);
    }

    /**
     * 注册设备
     */
    private static synchronized void registerDevice() {
        // Holding the class lock, this check lets only one registration thread exist at a time.
        if (registerThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        // Every device call below is synchronous and runs in order on this thread, so later
        // queries can use values stored by earlier ones, such as workMode.
        registerThread = new Thread() {
            @Override
            public void run() {
                // All further queries depend on this registration succeeding; a failed status goes
                // straight to onConnectFailed.
                final DeviceResponse deviceResponse = DeviceApi.registerClient(ApiCallback.<DeviceResponse>sync());
                DrHelper.addConnectLog("检查指令执行状态：" + deviceResponse.status);
                if (deviceResponse.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    ensureSocketListener();
                    // 工作状态结果
                    WorkStateResponse workStateResponse = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
                    // The device reports running as text, and only "true" counts as recording.
                    recordStatus = "true".equals(workStateResponse.running) ? 1 : 0;
                    workMode = workStateResponse.workMode;
                    // 设备属性结果
                    DeviceAttrResponse deviceAttrResponse = DeviceApi.getDeviceAttr(ApiCallback.sync(DeviceAttrResponse.class));
                    fwVersion = deviceAttrResponse.softVersion;
                    // Wifi信息结果
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    WiFiInfoResponse wifiInfoResponse = DeviceApi.getWiFiInfo(ApiCallback.sync(WiFiInfoResponse.class));
                    // Prefers the SSID the phone sees and falls back to the one the device reports
                    // only when it is empty.
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? wifiInfoResponse.wifissid : wifiSSID;
                    wifiPWD = wifiInfoResponse.wifikey;
                    // An empty or null key marks the network as having no password.
                    disablePWD = TextUtils.isEmpty(wifiPWD);
                    // 获取摄像头数量
                    DeviceKit.setCamCount(StorageUtil.safeParseInt(DeviceApi.getCamNum(ApiCallback.sync(CamNumResponse.class)).camNum));
                    // 查询预览摄像头id
                    PreviewCamIdResponse previewCamIdResponse = DeviceApi.getPreviewCamId(ApiCallback.sync(PreviewCamIdResponse.class));
                    // camId and camChnl change only when their queries succeed; otherwise the
                    // values from an earlier connection remain.
                    if (previewCamIdResponse.isOK()) {
                        camId = previewCamIdResponse.previewCamId;
                        CamChnlResponse camChan = DeviceApi.getCamChnl(camId, ApiCallback.sync(CamChnlResponse.class));
                        if (camChan.isOK()) {
                            camChnl = camChan.camChnl;
                        }
                    }
                    // 获取目录能力
                    ParamCapabilityResponse response = DeviceApi.getDirCapability(ApiCallback.sync(ParamCapabilityResponse.class));
                    if (response.isOK()) {
                        capabilities = response.capability;
                    }
                    // 设置设备时间
                    DeviceApi.setDeviceTime(ApiCallback.<DeviceResponse>sync());
                    // 抓取所有配置参数
                    fetchAllSettings();
                    // 连接设备成功操作
                    onConnectSucceeded();
                } else {
                    // 连接设备失败操作
                    onConnectFailed();
                }
                // Runs on both branches and clears the guard so a later registration can start.
                setRegisterThread(null);
            }
        };
        registerThread.start();
    }

    /**
     * Tries the stored protocol first and then the other one, and saves whichever answers. For
     * example, with RTSP stored, a closed port 554 and a responding HTTP stream, it stores false.
     * When neither answers it returns false and leaves the preference unchanged.
     */
    private static boolean probeStreamProtocol() {
        final SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRtspStream = sp.getBoolean(SP_KEY_RTSP_STREAM, true); // 默认先检测Rtsp
        if (isRtspStream) {
            // 更改图传协议为Rtsp
            if (probeRtspPort()) {
                isRtspStream = true;
            } else {
                // 检测Http
                if (probeHttpUrl()) {
                    isRtspStream = false;
                } else {
                    return false;
                }
            }
        } else {
            if (probeHttpUrl()) {
                // 更改图传协议为Http
                isRtspStream = false;
            } else {
                if (probeRtspPort()) {
                    isRtspStream = true;
                } else {
                    return false;
                }
            }
        }

        sp.edit().putBoolean(SP_KEY_RTSP_STREAM, isRtspStream).apply();
        return true;
    }

    /**
     * 设置设备状态
     */
    public static synchronized void setState(DrHelper.State newState) {
        // Each change is logged, stored and posted to DrHelper while the class lock is held.
        LogUtils.d(TAG, "setState:" + newState);
        connectState = newState;
        DrHelper.postStatus(connectState);
    }

    /**
     * 设置设备状态
     */
    public static synchronized void setState(String newState) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a DrHelper.State
        // constant.
        setState(DrHelper.State.valueOf(newState));
    }

    /**
     * 检查WiFi连接
     */
    private static void checkWifiConnection() {
        // Starts a new connect log. If Wi-Fi is already up it goes straight to IP detection with
        // no timeout; otherwise it asks for the saved network.
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        boolean connected = WiFiUtils.getInstance().isWifiConnected();
        if (connected) {
            DrHelper.addConnectLog("WiFi已连接");
            detectDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    public static int loadNetworkId() {
        // A stored id that the Wi-Fi layer no longer knows is cleared to -1, so callers only ever
        // see an existing id or -1.
        int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkIdToPrefs(-1);
        return -1;
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();

        LogUtils.d(TAG, "connectSavedWifi");

        // Clears any earlier attempt before starting a new one.
        stopConnectTimeout();
        savedNetworkId = loadNetworkId();
        // loadNetworkId returns -1 when nothing valid is stored.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // Drops the current Wi-Fi and waits 100 ms before enabling the saved network.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is started before enableWifi so that when the resulting connect event
            // arrives, onWifiConnectivityChanged finds an attempt pending.
            startConnectTimeout();
            boolean success = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (success) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // If enabling fails, the timeout and everything else are torn down at once rather
                // than after 20 s.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    private static void disableSavedWifi() {
        // The saved network is disabled only for an advance connect; otherwise this returns
        // immediately.
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }

        int savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            // A failed disable is reported through a local broadcast so other parts of the app can
            // react.
            if (!WiFiUtils.getInstance().disableWifi(savedNetworkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    private static void loadAllSettings() {
        // Builds a new settings object on the caller's thread, which during connect is the
        // registration thread. Most queries also add a capability item to dynamicConfig; the sound
        // indicator, watermark and boot sound only store their value.
        settings = new AllSettingsResponse();
        // 查询分辨率
        settings.videoRes = queryCamParam("workmode", workMode, "type", "MEDIAMODE");
        putCamConfigItem(settings.dynamicConfig, "MEDIAMODE", "video_resolution", "workmode", workMode, "type", "MEDIAMODE");
        // 查询编码
        settings.videoCodec = queryCamParam("workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        putCamConfigItem(settings.dynamicConfig, "ENC_PAYLOAD_TYPE", "video_codec", "workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        // 查询录音声音
        settings.soundIndicator = queryCommParam("type", "AUDIO");
        // 查询循环视频
        settings.loopingVideo = queryCamParam("workmode", workMode, "type", "REC_SPLIT_TIME");
        putCamConfigItem(settings.dynamicConfig, "REC_SPLIT_TIME", "looping_video", "workmode", workMode, "type", "REC_SPLIT_TIME");
        // 查询息屏时间
        settings.screenOff = queryCommParam("type", "SCREEN_DORMANT");
        putCommConfigItem(settings.dynamicConfig, "SCREEN_DORMANT", "screen_off", "type", "SCREEN_DORMANT");
        // 查询gSensor水平
        settings.gSensor = queryCommParam("type", "GSR_SENSITIVITY");
        putCommConfigItem(settings.dynamicConfig, "GSR_SENSITIVITY", "gsensor", "type", "GSR_SENSITIVITY");
        // 查询延时摄影
        settings.timeLapse = queryCamParam("workmode", workMode, "type", "REC_TYPE");
        putCamConfigItem(settings.dynamicConfig, "REC_TYPE", "timeLapse", "workmode", workMode, "type", "REC_TYPE");
        // 查询延时摄影间隔
        settings.lapseInterval = queryCamParam("workmode", workMode, "type", "LAPSE_INTERVAL");
        putCamConfigItem(settings.dynamicConfig, "LAPSE_INTERVAL", "LapseInterval", "workmode", workMode, "type", "LAPSE_INTERVAL");
        // 查询停车守望
        settings.moviePark = queryCommParam("type", "GSR_PARKING");
        putCommConfigItem(settings.dynamicConfig, "GSR_PARKING", "movie_park", "type", "GSR_PARKING");
        // 查询水印
        settings.watermark = queryCamParam("workmode", workMode, "type", "OSD");
        // 查询抗频闪
        settings.antiFlicker = queryCamParam("workmode", workMode, "type", "ANTIFLICKER");
        putCamConfigItem(settings.dynamicConfig, "ANTIFLICKER", "antiFlicker", "workmode", workMode, "type", "ANTIFLICKER");

        // 查询音量
        settings.soundVolume = queryCommParam("type", "VOLUME");
        putCommConfigItem(settings.dynamicConfig, "VOLUME", "sound_volume", "type", "VOLUME");
        // 开机声音
        settings.bootSound = queryCommParam("type", "BOOTSOUND");
        // Marked done only after every query above has returned.
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
    }

    private static List<String> queryCamCapability(String... params) {
        // Reads the capability list from the device response for the given camera parameter.
        return DeviceApi.getCamParamCapability(ApiCallback.sync(ParamCapabilityResponse.class), DeviceKit.toParamMap(params)).capability;
    }

    private static List<String> queryCommCapability(String... params) {
        return DeviceApi.getCommParamCapability(ApiCallback.sync(ParamCapabilityResponse.class), DeviceKit.toParamMap(params)).capability;
    }

    private static String currentTimeText() {
        DateFormat format = timeFormat;
        // Formats the current time with the shared HH:mm:ss.SSS pattern, e.g. 09:05:03.042.
        return format.format(new Date(System.currentTimeMillis()));
    }

    private static String queryCamParam(String... params) {
        // Returns the value field of the response, which may be null if the device sends none.
        ParamResponse response = DeviceApi.getCamParam(ApiCallback.sync(ParamResponse.class), DeviceKit.toParamMap(params));
        return response.value;
    }

    public static void saveSsidAndPwdToSync() {
        // Hands the credentials read during registration to DrHelper, keyed by the application
        // code.
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    public static void setSetting(String key, String value) {
        if (settings != null) {
            // Changes only the local copy, and does nothing before loadAllSettings has run.
            settings.settings.put(key, value);
        }
    }

    private static String queryCommParam(String... params) {
        ParamResponse response = DeviceApi.getCommParam(ApiCallback.sync(ParamResponse.class), DeviceKit.toParamMap(params));
        return response.value;
    }

    private static String todayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formats the date as yyyy-MM-dd in the default locale, followed by a newline.
        return format.format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean isConnectTimeoutPending() {
        return connectTimeoutTask != null;
    }

    /**
     * Any HTTP response code counts as reachable. Only an IOException, including one of the
     * 5-second timeouts, counts as a failure.
     */
    private static boolean probeHttpUrl() {
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    private static boolean probeRtspPort() {
        try {
            Socket socket = new Socket();
            // Succeeds when a TCP connection to port 554 on deviceIP opens within 5 seconds.
            socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        // A failed registration goes through the same teardown as any other disconnect.
        disConnect();
    }

    private static void onCheckApiSucceeded() {
        // If a timeout or disConnect has already left CONNECTING while registration ran, the
        // result is discarded and the listener started during registration is stopped.
        if (!isConnecting()) {
            stopSocketListener();
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");

        // The network id is saved only here, so only a network that fully connected is offered
        // again by connectSavedWifi.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();

        final boolean netBridgeEnabled = ContextForever
                .get()
                .getSharedPreferences("net_bridge_com.quarero.app.dr.hisilicon", Context.MODE_PRIVATE)
                .getBoolean("enable_net_bridge", false);
        // When the flag is set, the net bridge starts one second after connecting; it defaults to
        // off, and disConnect stops it.
        if (netBridgeEnabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }

    }
}
