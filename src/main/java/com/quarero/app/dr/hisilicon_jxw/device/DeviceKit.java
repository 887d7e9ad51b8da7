/*
 * Connects the app to a dash-cam device over the phone's WiFi and keeps the link state in static
 * fields shared across the app. connect() sets the state to CONNECTING, starts a WiFi monitor, and
 * then either reads the device address from the current gateway or rejoins a saved network under a
 * 20-second timeout. Once the address is known, a background thread registers the client and reads
 * the work state, firmware, WiFi credentials, camera count and channel, capabilities and every
 * setting through blocking DeviceApi calls, then moves the state to CONNECTED. init() must run
 * first, because the timeout and delayed-disconnect tasks post through its Handler; most failure
 * and timeout paths end in disConnect().
 */
package com.quarero.app.dr.hisilicon_jxw.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_jxw.device.beans.AllSettingsResponse;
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

public class DeviceKit {

    /**
     * Default device address, replaced in resolveDeviceIp by the gateway of the current WiFi;
     * every HTTP and RTSP URL below is built from it.
     */
    public static String deviceIP = "192.168.11.1";

    public static int gsensorLevel;
    public static String camChnl;
    public static String camId;
    public static boolean disablePWD;
    public static String fwVersion;
    /**
     * 1 means recording, 0 means idle; registration sets it from the work state's running flag,
     * and isRecording(int) overwrites it.
     */
    public static int recordStatus;
    public static boolean sdcardFormatted;
    public static String sdcardStatus;
    public static String wifiPWD;
    public static String wifiSSID;

    public static final String MODE_MOVIE = "NORM_REC";
    public static final String MODE_PHOTO = "PHOTO";
    public static final String MODE_PLAYBACK = "PLAYBACK";
    /**
     * Grace period in milliseconds: when WiFi drops while CONNECTED, disConnect waits this long so
     * a quick reconnect to the same network can cancel it.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    public static List<String> capabilities;
    /**
     * Values cycled by getNextCameraMode; only their count and order matter to this class.
     */
    private static String[] cameraModes = new String[]{
        "0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * Stays -1 until registration reads the camera count, so isMultiCam reports false while the
     * count is unknown.
     */
    private static int camCount = -1;
    /**
     * Created by init(); both timed tasks post through it, so init() has to run before connect().
     */
    private static Handler handler;
    public static AllSettingsResponse settings;

    private static StringBuilder logBuilder;
    private static final long CONNECT_TIMEOUT = 20000;
    private static final String TAG = "DeviceKit";
    /**
     * At most one pending timeout; non-null also means a saved-network join started by
     * connectSavedWifi is in progress, which onWifiConnectivityChanged reads through
     * isConnectTimeoutScheduled.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;
    /**
     * Non-null while the registration thread runs; registerAndLoadDevice returns early in that
     * case, so two WiFi events cannot start two registrations.
     */
    private static Thread connectThread;
    public static DrHelper.SettingsStatus fetchAllSettingStatus =
        DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    private static SocketListener socketListener;
    /**
     * Device-reported mode, compared with the MODE_ constants and also sent as the workmode
     * parameter when camera settings are read, so those values are per mode.
     */
    public static String workMode = "";
    /**
     * Written only through setState, which also posts each change through DrHelper.postStatus.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;

    /**
     * WiFi状态监听
     */
    private static WifiStateMonitor wifiMonitor;

    /**
     * Increments before wrapping, so the first call returns "1" rather than "0"; from index 5 the
     * next index is 6 % 6 = 0, giving "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex++;
        cameraModeIndex = cameraModeIndex % cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    /**
     * 注册记录仪
     */
    public static void registerDevice() {
        registerAndLoadDevice();
    }

    /**
     * 启动socket
     */
    public static void startSocketListener() {
        startSocketListenerIfNeeded();
    }

    public static int setCamCount(int camCount) {
        return DeviceKit.camCount = camCount;
    }

    /**
     * 当前是否是多路模式
     *
     * @return 是否是多路模式
     */
    public static boolean isMultiCam() {
        // A count of 1 and the unknown value -1 both give false; only two or more cameras count as
        // multi-cam.
        return DeviceKit.camCount > 1;
    }


    /**
     * The state is set first and the monitor is started before the WiFi check, so connectivity
     * changes caused by rejoining a saved network are already observed.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();    // 启动wifi监听
        checkWifiAndConnect(); // 开始连接
    }

    public static void loadAllSettings() {
        buildSettings();
    }

    /**
     * Undoes every step of connect in turn and is reached from timeouts, failed joins and lost
     * WiFi. The state moves to DISCONNECTED only when it was CONNECTED or CONNECTING, so a call
     * from IDLE leaves it IDLE; the unregister request is sent asynchronously so this method does
     * not wait on the device.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        // 解除WiFi网络锁定
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        new RuntimeException("disConnect trace").printStackTrace();
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisconnect();
        DeviceApi.unregisterClient(ApiCallback.async()); // 异步
        disableSavedWifi();
        // Despite its name, the flag covers both the connected and the connecting state.
        boolean connecting = isConnected() || isConnecting();
        if (connecting) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void onCheckSucceeded() {
        onConnectSucceeded();
    }

    public static void onCheckFailed() {
        onConnectFailed();
    }

    public static Thread setConnectThread(Thread thread) {
        return connectThread = thread;
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        // HTTP live stream on port 8192 of the device address.
        return getHttpPrefix() + ":8192";
    }

    public static String getLiveRtspUrl() {
        // RTSP stream path ends in camChnl, which registration fills from the preview camera's
        // channel.
        return "rtsp://" + deviceIP + ":554/livestream/" + camChnl;
    }

    public static String getLiveStreamURL() {
        // The protocol comes from the stored preference, RTSP when nothing is stored.
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    public static String getSetting(String key) {
        // Settings stay null until buildSettings runs during registration; until then every key
        // reads as null.
        if (settings != null) {
            return settings.settings.get(key);
        }
        return null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    public static void onWifiStateChanged() {
        onWifiConnectivityChanged();
    }

    /**
     * Turns alternating key and value arguments into a map, for example ("type", "AUDIO") into
     * {type=AUDIO}. An odd number of arguments yields an empty map.
     */
    private static HashMap<String, String> toParamMap(String... paramValues) {
        HashMap<String, String> infoMap = new HashMap<>();
        if (paramValues.length % 2 != 1) {
            for (int i = 0; i < paramValues.length; i += 2) {
                infoMap.put(paramValues[i], paramValues[i + 1]);
            }
        }
        return infoMap;
    }

    public static void switchDevice() {

    }

    /**
     * Handles both WiFi directions. When WiFi is up and the device is CONNECTED, a different
     * network id triggers disConnect, while the same id cancels any pending grace-period
     * disconnect. When WiFi is up but not yet connected, it continues only if the network id
     * matches and a connect timeout is pending. When WiFi is down and no join is in progress, a
     * CONNECTED device gets the grace delay and any other state disconnects at once.
     */
    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // networkId holds the id loaded by connectSavedWifi or saved after the last successful
            // connection.
            boolean isCorrectNetworkId = networkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();// 如果启动了延迟断开连接，则移除动作
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isConnectTimeoutScheduled();
                DrHelper.addConnectLog(
                    "WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" +
                        isCorrectNetworkId +
                        " isConnectFromUser:" +
                        isConnectFromUser);
                // Without a pending timeout this event was not started by connectSavedWifi, so it
                // is ignored.
                if (!isCorrectNetworkId || !isConnectFromUser) return;
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                // The network is up, so the timeout is cleared before registration; otherwise it
                // could fire and tear down the link while registration is still running.
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                resolveDeviceIp();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // A pending timeout means a join is under way, and connectSavedWifi disconnects WiFi
            // on purpose first, so that drop must not end the attempt.
            if (!isConnectTimeoutScheduled()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    // 解析设备的IP
    private static void resolveDeviceIp() {
        DrHelper.addPrepareLog("192.168.11.1");
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway == null ? "192.168.11.1" : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.11.1")) {
            DrHelper.addConnectLog(
                "（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                registerDevice();
            }
        });
    }

    /**
     * 保存当前WiFi连接的网络ID
     */
    private static void saveCurrentNetworkId() {
        // Updates the in-memory id used by the network check and the stored id that loadNetworkId
        // reads on the next connect.
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(networkId);
    }

    private static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
            .edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * 开启连接超时任务
     */
    private static synchronized void startConnectTimeout() {
        // Cancelling first keeps only one timeout pending and restarts the 20-second window from
        // this call.
        cancelConnectTimeout();
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
    }

    /**
     * 开启延迟断连任务
     */
    private static synchronized void startDelayDisconnect(long delay) {
        // Cancelling first keeps only one grace-period task pending, so a second WiFi drop
        // restarts the delay rather than adding a task.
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

    /**
     * 启动socket监听
     */
    private static void startSocketListenerIfNeeded() {
        // Created once per connection; stopSocketListener nulls the field, so the next start
        // builds a new listener.
        if (socketListener == null) {
            socketListener = new SocketListener();
            socketListener.startListener();
        }
    }

    /**
     * 启动wifi监听
     */
    private static void startWifiMonitor() {
        // WiFi connected and disconnected events both go to the same handler, which reads the live
        // WiFi state itself; WiFi being turned off disconnects at once, and WiFi being turned on
        // is only logged.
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
     * 关闭连接超时任务
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            // The field is also nulled, so isConnectTimeoutScheduled turns false and later WiFi-up
            // events are no longer treated as user-started joins.
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    /**
     * 关闭延迟断连任务
     */
    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * 关闭socket监听
     */
    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    /**
     * 关闭wifi监听
     */
    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * Asks the device which values a camera parameter accepts and stores them under newKey, using
     * the same list as both ids and display texts. The request is blocking, and this is reached
     * only from the registration thread.
     */
    private static void putCamParamItem(
        DynamicConfig config,
        String key,
        String newKey,
        String... paramValues) {
        List<String> keys = getCamCapability(paramValues);
        config.putItemWrapper(ItemWrapper.fromIdsAndTexts(key, newKey, keys, keys));
    }

    // 更新Common项设置
    private static void putCommParamItem(
        DynamicConfig config,
        String key,
        String newKey,
        String... paramValues) {
        // Same as putCamParamItem, but it queries the common parameters, which take no workmode.
        List<String> keys = getCommCapability(paramValues);
        config.putItemWrapper(ItemWrapper.fromIdsAndTexts(key, newKey, keys, keys));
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

    /**
     * 当前是否是视频模式
     */
    public static boolean isMovieMode() {
        return MODE_MOVIE.equals(workMode);
    }

    /**
     * 当前是否是拍照模式
     */
    public static boolean isPhotoMode() {
        return MODE_PHOTO.equals(workMode);
    }

    /**
     * 当前是否是回放模式
     */
    public static boolean isPlaybackMode() {
        return MODE_PLAYBACK.equals(workMode);
    }

    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    public static boolean isRTSPStream() {
        // The preference file is named by the plugin code; detectStreamProtocol writes this key,
        // and it reads as true until then.
        return ContextForever.get()
            .getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE)
            .getBoolean(RTSP_STREAM_KEY, true);
    }

    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * 注册并拉取数据
     */
    private static synchronized void registerAndLoadDevice() {
        // A registration already running is left alone; the new request is dropped, not queued.
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        // All DeviceApi calls below block, so the sequence runs on its own thread. The order
        // matters: the socket listener starts right after registration succeeds, and settings load
        // before success is reported.
        connectThread =
            new Thread() {
                @Override
                public void run() {
                    // 注册客户端
                    DeviceResponse response = DeviceApi.registerClient(ApiCallback.sync());
                    DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                    if (response.isOK()) {
                        DrHelper.addConnectLog("检查指令执行成功");
                        // 启动socket
                        DeviceKit.startSocketListener();
                        // 获取记录仪工作状态:是否在录制，工作模式
                        WorkStateResponse workStateResponse =
                            DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
                        // The device reports running as a string; only the exact text "true"
                        // counts as recording.
                        DeviceKit.recordStatus =
                            "true".equals(workStateResponse.running) ? 1 : 0;
                        DeviceKit.workMode = workStateResponse.workMode;
                        // 获取软件版本
                        DeviceAttrResponse deviceAttrResponse =
                            DeviceApi.getDeviceAttr(ApiCallback.sync(DeviceAttrResponse.class));
                        DeviceKit.fwVersion = deviceAttrResponse.softVersion;
                        //获取热点名称和密码
                        DeviceKit.wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                        WiFiInfoResponse wiFiInfoResponse = DeviceApi.getWiFiInfo(ApiCallback.sync(WiFiInfoResponse.class));
                        // The phone's current SSID wins; the device-reported SSID is used only
                        // when the phone returns an empty one.
                        DeviceKit.wifiSSID =
                            TextUtils.isEmpty(DeviceKit.wifiSSID) ? wiFiInfoResponse.wifissid : DeviceKit.wifiSSID;
                        DeviceKit.wifiPWD = wiFiInfoResponse.wifikey;
                        // An empty key from the device is treated as an open network.
                        DeviceKit.disablePWD = TextUtils.isEmpty(DeviceKit.wifiPWD);
                        // 获取摄像头数目
                        CamNumResponse camNumResponse =
                            DeviceApi.getCamNum(ApiCallback.sync(CamNumResponse.class));
                        DeviceKit.setCamCount(StorageUtil.safeParseInt(camNumResponse.camNum));
                        // 获取当前显示的摄像头ID
                        PreviewCamIdResponse previewCamIdResponse =
                            DeviceApi.getPreviewCamId(
                                ApiCallback.sync(PreviewCamIdResponse.class));
                        // camId and camChnl are updated only when their requests succeed;
                        // otherwise the previous values remain and the RTSP URL keeps the old
                        // channel.
                        if (previewCamIdResponse.isOK()) {
                            DeviceKit.camId = previewCamIdResponse.previewCamId;
                            CamChnlResponse camChnlResponse =
                                DeviceApi.getCamChnl(
                                    DeviceKit.camId, ApiCallback.sync(CamChnlResponse.class));
                            if (camChnlResponse.isOK()) {
                                DeviceKit.camChnl = camChnlResponse.camChnl;
                            }
                        }
                        // 获取目录能力
                        ParamCapabilityResponse capabilityResponse = DeviceApi.getDirCapability(ApiCallback.sync(ParamCapabilityResponse.class));
                        if (capabilityResponse.isOK()) {
                            capabilities = capabilityResponse.capability;
                        }
                        // 设置记录仪时间
                        DeviceApi.setDeviceTime(ApiCallback.sync());
                        // 加载所有设置项
                        DeviceKit.loadAllSettings();
                        // Runs after every setting has loaded, so CONNECTED is posted only once
                        // the settings are available.
                        DeviceKit.onCheckSucceeded();
                    } else {
                        // 检查指令执行失败
                        DeviceKit.onCheckFailed();
                    }
                    // Cleared on both the success and the failure branch, so the next
                    // registerDevice can start a new thread.
                    DeviceKit.setConnectThread(null);
                }
            };
        connectThread.start();
    }

    /**
     * Probes the preferred protocol first and falls back to the other one, then stores whichever
     * answered. For example, with RTSP preferred, a refused port 554 and an answering HTTP stream,
     * the preference becomes false and the result is true. If neither answers, it returns false
     * and leaves the preference as it was. Each probe can block for several seconds.
     */
    private static boolean detectStreamProtocol() {
        Application context = ContextForever.get();
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSP = sharedPreferences.getBoolean(RTSP_STREAM_KEY, true);
        // 先判断RTSP，再判断HTTP
        if (isRTSP) {
            if (isRtspStreamReachable()) {
                isRTSP = true;
            } else if (isHttpStreamReachable()) {
                isRTSP = false;
            } else {
                return false;
            }
        } else {
            // 先判断HTTP，再判断RTSP
            if (isHttpStreamReachable()) {
                isRTSP = false;
            } else if (isRtspStreamReachable()) {
                isRTSP = true;
            } else {
                return false;
            }
        }
        // 记录状态
        sharedPreferences.edit().putBoolean(RTSP_STREAM_KEY, isRTSP).apply();
        return true;
    }

    /**
     * Every state change goes through here, so the log and the DrHelper status post stay in step
     * with the field.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    public static boolean isRecording(int status) {
        // Stores the status before testing it, so isRecording(1) returns true and leaves
        // recordStatus at 1.
        recordStatus = status;
        return isRecording();
    }

    public static boolean isSDReady() {
        // The SD card counts as ready only when the device reported "1".
        return "1".equals(sdcardStatus);
    }

    /**
     * 检查连接并开始连接记录仪
     */
    private static void checkWifiAndConnect() {
        // Starts a fresh connect log for this attempt before anything else is logged.
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        boolean isWifiConnected = WiFiUtils.getInstance().isWifiConnected();
        if (isWifiConnected) {
            DrHelper.addConnectLog("WiFi已连接");
            resolveDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            //开始连接记录仪
            connectSavedWifi();
        }

    }

    /**
     * -1 means no usable saved network.
     */
    private static int networkId = -1;

    private static final DateFormat timeFormat =
        new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * 获取之前记录仪保存的WiFi ID
     *
     * @return wifiId
     */
    public static int loadNetworkId() {
        // The stored id is checked against the networks configured on the phone; a stale id is
        // overwritten with -1, so later calls fail fast.
        int networkId =
            ContextForever.get()
                .getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        } else {
            saveNetworkId(-1);
            return -1;
        }
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        // Called for its side effect only; the returned value is not used here.
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        // 移除连接超时任务
        cancelConnectTimeout();
        //获取已保存的热点id
        networkId = loadNetworkId();
        // A value of -1 means there is no usable saved network.
        // loadNetworkId also returns -1 when the stored id no longer exists on the phone.
        if (networkId >= 0) {
            DrHelper.addConnectLog(
                "已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
            // 连接之前断开wifi
            WiFiUtils.getInstance().disconnect();
            try {
                // Short pause between dropping the current WiFi and enabling the saved network.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 设置连接超时任务
            startConnectTimeout();
            // The timeout is already running when the join begins, so if WiFi never reports
            // connected within 20 seconds, disConnect runs. The pending timeout also marks the
            // join as user-started for onWifiConnectivityChanged.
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

    //关闭目标wifi
    private static void disableSavedWifi() {
        // Only in advance-connect mode is the saved network switched off on disconnect.
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = DeviceKit.loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            // When the phone refuses to disable the network, a local broadcast lets other
            // components react.
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                    .sendBroadcast(
                        new Intent(
                            "com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Reads each setting's current value and, for most settings, the list of values the device
     * accepts. Camera parameters carry the current workMode, for example {workmode=NORM_REC,
     * type=MEDIAMODE} for the video resolution in movie mode. The sound indicator, watermark and
     * boot sound get only a value, with no option list.
     */
    private static void buildSettings() {
        settings = new AllSettingsResponse();
        // 分辨率
        settings.videoRes = getCamParamValue("workmode", workMode, "type", "MEDIAMODE");
        putCamParamItem(settings.dynamicConfig,
            "MEDIAMODE",
            "video_resolution",
            "workmode",
            workMode,
            "type",
            "MEDIAMODE");
        // 编码格式
        settings.videoCodec =
            getCamParamValue("workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        putCamParamItem(settings.dynamicConfig,
            "ENC_PAYLOAD_TYPE",
            "video_codec",
            "workmode",
            workMode,
            "type",
            "ENC_PAYLOAD_TYPE");
        // 系统音
        settings.soundIndicator = getCommParamValue("type", "AUDIO");
        // 循环录制
        settings.loopingVideo =
            getCamParamValue("workmode", workMode, "type", "REC_SPLIT_TIME");
        putCamParamItem(settings.dynamicConfig,
            "REC_SPLIT_TIME",
            "looping_video",
            "workmode",
            workMode,
            "type",
            "REC_SPLIT_TIME");
        // 自动熄屏
        settings.screenOff = getCommParamValue("type", "SCREEN_DORMANT");
        putCommParamItem(settings.dynamicConfig, "SCREEN_DORMANT", "screen_off", "type", "SCREEN_DORMANT");
        // gsensor
        settings.gSensor = getCommParamValue("type", "GSR_SENSITIVITY");
        putCommParamItem(settings.dynamicConfig,
            "GSR_SENSITIVITY",
            "gsensor",
            "type",
            "GSR_SENSITIVITY");
        // 延时录制
        settings.timeLapse = getCamParamValue("workmode", workMode, "type", "REC_TYPE");

        putCamParamItem(settings.dynamicConfig,
            "REC_TYPE",
            "timeLapse",
            "workmode",
            workMode,
            "type",
            "REC_TYPE");
        // 延时间隔
        settings.lapseInterval =
            getCamParamValue("workmode", workMode, "type", "LAPSE_INTERVAL");

        putCamParamItem(settings.dynamicConfig,
            "LAPSE_INTERVAL",
            "LapseInterval",
            "workmode",
            workMode,
            "type",
            "LAPSE_INTERVAL");
        // 停车录制
        settings.moviePark = getCommParamValue("type", "GSR_PARKING");
        putCommParamItem(settings.dynamicConfig,
            "GSR_PARKING",
            "movie_park",
            "type",
            "GSR_PARKING");
        // 停车录制：帧率
        settings.guardFps = getCommParamValue("type", "GUARD_FPS");
        putCommParamItem(settings.dynamicConfig, "GUARD_FPS", "guard_fps", "type", "GUARD_FPS");
        // 停车录制：时长
        settings.guardTime = getCommParamValue("type", "GUARD_TIME");
        putCommParamItem(settings.dynamicConfig, "GUARD_TIME", "guard_time", "type", "GUARD_TIME");
        // 水印
        settings.watermark = getCamParamValue("workmode", workMode, "type", "OSD");
        // 反闪烁
        settings.antiFlicker =
            getCamParamValue("workmode", workMode, "type", "ANTIFLICKER");
        putCamParamItem(settings.dynamicConfig,
            "ANTIFLICKER",
            "antiFlicker",
            "workmode",
            workMode,
            "type",
            "ANTIFLICKER");
        //音量
        settings.soundVolume = getCommParamValue("type", "VOLUME");
        putCommParamItem(settings.dynamicConfig, "VOLUME", "sound_volume", "type", "VOLUME");
        //开机声音
        settings.bootSound = getCommParamValue("type", "BOOTSOUND");
        // The status is set to done only after every request above has returned.
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
    }

    private static List<String> getCamCapability(String... paramValues) {
        // Returns the device's capability list as is; putCamParamItem uses it directly as both ids
        // and display texts.
        ParamCapabilityResponse baseResponse =
            DeviceApi.getCamParamCapability(
                ApiCallback.sync(ParamCapabilityResponse.class), toParamMap(paramValues));
        return baseResponse.capability;
    }

    private static List<String> getCommCapability(String... paramValues) {
        ParamCapabilityResponse baseResponse =
            DeviceApi.getCommParamCapability(
                ApiCallback.sync(ParamCapabilityResponse.class), toParamMap(paramValues));
        return baseResponse.capability;
    }

    private static String getCurrentDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The date is followed by a newline.
        return dateFormat.format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static String formatCurrentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getCamParamValue(String... paramValues) {
        // Only the value field of the response is returned; its status is not checked.
        ParamResponse value =
            DeviceApi.getCamParam(
                ApiCallback.sync(ParamResponse.class), toParamMap(paramValues));
        return value.value;
    }

    // 保存当前WiFi账号密码，用于配置同步
    public static void saveSsidAndPwdToSync() {
        // Stores the SSID and password under the plugin code so they can be synced to
        // configuration.
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    public static void setSetting(String key, String val) {
        // Writes made before settings exist are dropped.
        if (settings != null) {
            settings.settings.put(key, val);
        }
    }

    public static synchronized void setState(String stateName) {
        // Enum valueOf throws IllegalArgumentException for a name that matches no state.
        setState(DrHelper.State.valueOf(stateName));
    }

    private static String getCommParamValue(String... paramValues) {
        ParamResponse value =
            DeviceApi.getCommParam(
                ApiCallback.sync(ParamResponse.class), toParamMap(paramValues));
        return value.value;
    }

    /**
     * 是否存在连接超时任务
     *
     * @return 是否存在连接超时任务
     */
    private static synchronized boolean isConnectTimeoutScheduled() {
        return connectTimeoutTask != null;
    }

    private static boolean isHttpStreamReachable() {
        // Any HTTP status code, errors included, counts as reachable; only an IOException, such as
        // a 5-second connect or read timeout, counts as unreachable.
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
            return false;
        }
    }

    private static boolean isRtspStreamReachable() {
        // Only checks that a TCP connection to port 554 opens within 5 seconds; no RTSP exchange
        // takes place.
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
     * A failed registration goes straight to disConnect, which returns the state to DISCONNECTED.
     */
    private static void onConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static void onConnectSucceeded() {
        // If the state left CONNECTING during registration, for example through disConnect, the
        // late result is discarded and the new listener is stopped.
        if (!isConnecting()) {
            stopSocketListener();
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // Saving the network id here lets the next connect rejoin this network and lets
        // onWifiConnectivityChanged recognise it.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        boolean enableNetBridge =
            ContextForever.get()
                .getSharedPreferences(
                    "net_bridge_com.quarero.app.dr.hisilicon_jxw", Context.MODE_PRIVATE)
                .getBoolean("enable_net_bridge", false);
        // The net bridge is off by default and starts one second after CONNECTED, only when its
        // per-plugin preference is enabled.
        if (enableNetBridge) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }
}
