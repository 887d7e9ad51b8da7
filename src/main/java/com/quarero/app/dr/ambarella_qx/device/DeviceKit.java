/*
 * Drives the connection to a dash camera over its Wi-Fi hotspot and keeps the camera's session
 * data in static fields. connect() marks the state CONNECTING, watches Wi-Fi through a
 * WifiStateMonitor, and then either uses the current Wi-Fi or re-enables a stored network id. Once
 * Wi-Fi is up, prepareDeviceConnection locks the network and starts the JSON socket engine. The
 * engine's onConnected callback opens a session and loads device info, record status and settings
 * in that order. Wi-Fi events, a 20 s connect timeout and a 10 s delayed disconnect all lead into
 * disConnect, which ends the session and sets DISCONNECTED. init() must run first, because every
 * timer posts through its Handler.
 */
package com.quarero.app.dr.ambarella_qx.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.MenuItem;
import com.quarero.app.dr.ambarella_qx.device.beans.Settings;
import com.quarero.app.dr.ambarella_qx.device.beans.SysInfo;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.setting.config.ItemWrapper;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    /**
     * How long a saved-network connect may take before startConnectTimeout's task disconnects.
     * While this timeout is pending, Wi-Fi drops are ignored and a Wi-Fi connect counts as one
     * started by connectSavedWifi.
     */
    private static final long CONNECT_SAVED_WIFI_TIMEOUT = 20000L;
    /**
     * Grace period after Wi-Fi is lost while CONNECTED; reconnecting to the same network id within
     * it cancels the disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000L;

    /**
     * Pending tasks on handler, where non-null means scheduled; hasConnectTimeout relies on this,
     * and the synchronized start and cancel methods guard both fields.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;

    /**
     * Starts as in progress and is set to DONE once onConnected has loaded device info, record
     * status and settings.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    private static Handler handler;

    /**
     * 当前连接的已记录WiFi热点ID
     */
    private static int savedNetworkId = -1;

    public static String brand;
    /**
     * Cycled by getNextCameraMode; because cameraModeIndex starts at 0, the first call returns
     * "1".
     */
    private static String cameraModes[] = new String[]{"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * isRecording() treats only the value 1 as recording.
     */
    public static int recordStatus;

    public static int gsensorLevel;

    public static int sdcardStatus;

    public static boolean sdcardFormatted;

    public static String workMode;

    public static Settings settings;

    /**
     * Session token parsed from startSession's param, and reset to 0 when the connect check fails.
     */
    public static int token;

    /**
     * Default address, replaced by prepareDeviceConnection with the Wi-Fi gateway when one is
     * known.
     */
    public static String deviceIP = "192.168.42.1";

    /**
     * isMultiCam reports true only when this exceeds 1, so the initial -1 reads as a single
     * camera.
     */
    private static int cameraCount = -1;

    /**
     * Set from device info, with a reported 0 replaced by 80.
     */
    public static int httpPort;

    public static String version;
    public static String videoPath;
    public static String eventPath;
    public static String photoPath;
    /**
     * Written only through setState, which also posts each new value via DrHelper.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    private static WifiStateMonitor wifiMonitor;

    public static void switchDevice() {
    }

    /**
     * Shared formatter behind currentTimeString, giving text such as 14:03:07.250.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * A new monitor is created on each connect. Wi-Fi being switched off disconnects at once,
     * while connect and disconnect events go to onWifiStateChanged; stopWifiMonitor releases the
     * monitor when the session stops.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                notifyWifiStateChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                notifyWifiStateChanged();
            }
        });
        wifiMonitor.start();
    }

    /**
     * Removes the pending saved-Wi-Fi timeout and clears the field, so hasConnectTimeout turns
     * false.
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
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
     * The Wi-Fi monitor is stopped first, so the Wi-Fi changes caused by this teardown do not
     * re-enter onWifiStateChanged. Both timers are then cancelled before the camera is asked to
     * end its session. Success and failure alike stop the engine, disable the saved network and
     * end in DISCONNECTED.
     */
    private static void stopSessionAndReset() {
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisConnect();
        DeviceApi.stopSession(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse jsonBean) {
                JsonSocketEngine.getInstance().stopEngine();
                DeviceKit.disableSavedWifi();
                DeviceKit.setState(DrHelper.State.DISCONNECTED);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JsonSocketEngine.getInstance().stopEngine();
                DeviceKit.disableSavedWifi();
                DeviceKit.setState(DrHelper.State.DISCONNECTED);
            }
        });
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * 同步记录仪时间并获取录制状态
     */
    private static void syncTimeAndRecordStatus() {
        DrHelper.addConnectLog("正在同步时间以及获取录制状态");
        // Both calls block through ApiCallback.sync(); the time call's result is not checked, and
        // only the record-status response is used.
        DeviceApi.setTime(ApiCallback.sync());
        DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
        // Maps "record" to 1, "idle" to -1 and anything else to 0. A null param throws, which
        // onConnected catches as a failed connect.
        isRecording(response.param.equals("record") ? 1 : (response.param.equals("idle") ? -1 : 0));
    }

    public static void startEngine() {
        DeviceKit.startSocketEngine();
    }

    public static void fetchDeviceInfo() {
        DeviceKit.loadDeviceInfo();
    }

    public static void syncDeviceState() {
        DeviceKit.syncTimeAndRecordStatus();
    }

    public static void fetchSettings() {
        DeviceKit.loadSettings();
    }

    public static void notifyDeviceConnected() {
        DeviceKit.onDeviceConnected();
    }

    public static void notifyDeviceCheckFailed() {
        DeviceKit.onConnectCheckFailed();
    }

    public static void notifyWifiStateChanged() {
        DeviceKit.onWifiStateChanged();
    }

    /**
     * CONNECTING is set before anything else because onDeviceConnected only completes from that
     * state.
     */
    public static void connect() {
        DeviceKit.setState(DrHelper.State.CONNECTING);
        DeviceKit.startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        // Prints the current call stack to the log without interrupting the disconnect, showing
        // which path triggered it.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read before setState overwrites the state: only a connected or connecting session gets
        // the record-status check.
        boolean wasActive = isConnected() || isConnecting();
        DeviceKit.setState(DrHelper.State.DISCONNECTING);
        if (!wasActive) {
            stopSession();
        } else {
            // Asynchronous: when the status is neither record nor idle, the camera is told to
            // start recording, and then stopSession runs from the callback. The unbind below can
            // therefore happen before the session stops.
            DeviceApi.getRecordStatus(new ApiCallback<DeviceResponse>() {

                @Override
                public void onSuccess(DeviceResponse jsonBean) {
                    switch (jsonBean.param) {
                        case "record":
                        case "idle":
                            break;
                        default:
                            DeviceApi.startRecord(ApiCallback.sync());
                            break;
                    }
                    stopSession();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    stopSession();
                }
            });
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static String getHttpPrefix() {
        return "http://" + DrHelper.get().deviceIP();
    }

    public static String getLiveStreamURL() {
        return "rtsp://" + DrHelper.get().deviceIP() + "/live";
    }

    /**
     * Wraps around: from index 5, (5 + 1) % 6 = 0, so the call returns "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex = (cameraModeIndex + 1);
        cameraModeIndex %= cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    public static void stopSession() {
        DeviceKit.stopSessionAndReset();
    }

    public static void disableSavedWifi() {
        DeviceKit.disableSavedWifiNetwork();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so call this on a Looper
     * thread before connect; both timers and the net-bridge delay post through it.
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

    public static boolean isMultiCam() {
        return cameraCount > 1;
    }

    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * onConnected runs a chain of blocking sync() calls on the engine's callback; onError and
     * every failure path go through resetAndNotifyFailure.
     */
    private static synchronized void startSocketEngine() {
        DrHelper.addConnectLog("启动连接引擎");
        JsonSocketEngine.getInstance().startEngine(new JsonSocketEngine.EngineListener() {
            // Clears the token, ends the camera session synchronously and reaches disConnect
            // through onConnectCheckFailed.
            private void resetAndNotifyFailure() {
                DeviceKit.token = 0;
                DeviceApi.stopSession(ApiCallback.sync());
                DeviceKit.notifyDeviceCheckFailed();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                resetAndNotifyFailure();
            }

            @Override
            public void onConnected() {
                DrHelper.addConnectLog("连接引擎启动成功");
                // The session must open first, because its param is parsed as the token below.
                DeviceResponse jsonBean = DeviceApi.startSession(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态：" + jsonBean.rval);
                if (jsonBean.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    DrHelper.addConnectLog("AMBA开启连接会话成功");
                    // Any exception from the parse or the blocking loads aborts the connect, for
                    // example a non-numeric param or a null response. notifyDeviceConnected has to
                    // come after the settings load, so the order matters.
                    try {
                        DeviceKit.token = Integer.parseInt(jsonBean.param);
                        DeviceKit.fetchDeviceInfo();
                        DeviceKit.syncDeviceState();
                        DeviceKit.fetchSettings();
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                        DeviceKit.notifyDeviceConnected();
                    } catch (Exception e) {
                        DrHelper.addConnectLog("获取基础设置失败");
                        resetAndNotifyFailure();
                    }
                } else {
                    DrHelper.addConnectLog("开启连接会话失败");
                    resetAndNotifyFailure();
                }
            }
        });
    }

    /**
     * newConnectLog starts a fresh log for this attempt. If Wi-Fi is already up, the current
     * network is used as is, without comparing it to the saved id.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            prepareDeviceConnection();
            return;
        }
        DrHelper.addConnectLog("WiFi未连接");
        connectSavedWifi();
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        // Re-read from preferences on each attempt; loadNetworkId returns -1 when the stored
        // network no longer exists.
        savedNetworkId = loadNetworkId();
        // Any id from 0 up counts as saved; -1 means none stored.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // Drops the current network and waits 100 ms on the calling thread before enabling the
            // saved one.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enableWifi, so the resulting Wi-Fi connect event finds
            // hasConnectTimeout true and goes on to prepareDeviceConnection.
            startConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
                return;
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                disConnect();
                return;
            }
        }
        DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
        DrHelper.addResultLog("请先连接记录仪WiFi");
        disConnect();
    }

    /**
     * Returns the stored id only while WiFiUtils still knows it; otherwise it writes -1 back to
     * storage and returns -1, so a removed network is forgotten.
     */
    public static int loadNetworkId() {
        int id = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
            return id;
        }
        saveNetworkId(-1);
        return -1;
    }

    /**
     * Acts only for advance connects: it disconnects and disables the stored network id, and a
     * failed disable is reported by a local broadcast.
     */
    private static void disableSavedWifiNetwork() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int id = loadNetworkId();
        if (id >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean ret = WiFiUtils.getInstance().disableWifi(id);
            if (!ret) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    private static void loadSettings() {
        /**
         * 获取控制面板的设置项，如重力，录制，分辨率等
         */
        DrHelper.addConnectLog("正在获取设置");
        // A null response makes update() throw, which fails the whole connect in onConnected.
        settings = DeviceApi.getAllSettings(ApiCallback.sync(Settings.class));
        settings.update();

        /**
         * 添加动态选项
         */
        if (settings.video_quality != null) {
            MenuItem menu = DeviceApi.queryMenuItem("video_quality", ApiCallback.sync(MenuItem.class));
            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts("VIDEO QUALITY", "video_quality", menu.options, menu.options));
        }
        if (settings.video_resolution != null) {
            MenuItem menu = DeviceApi.queryMenuItem("video_resolution", ApiCallback.sync(MenuItem.class));
            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts("VIDEO RESOLUTION", "video_resolution", menu.options, menu.options));
        }
        if (settings.rec_split != null) {
            MenuItem menu = DeviceApi.queryMenuItem("rec_split", ApiCallback.sync(MenuItem.class));
            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts("VIDEO SPLIT", "rec_split", menu.options, menu.options));
        }
        if (settings.g_sensor_sensitive != null) {
            MenuItem menu = DeviceApi.queryMenuItem("g_sensor_sensitive", ApiCallback.sync(MenuItem.class));
            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts("VIDEO GSENSOR", "g_sensor_sensitive", menu.options, menu.options));
        }
        if (settings.volume != null) {
            MenuItem menu = DeviceApi.queryMenuItem("volume", ApiCallback.sync(MenuItem.class));
            settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts("VOLUME", "volume", menu.options, menu.options));
        }
    }

    private static void loadDeviceInfo() {
        /**
         * 获取设备信息
         */
        DrHelper.addConnectLog("正在获取设备信息");

        SysInfo sysInfo = DeviceApi.getDeviceInfo(ApiCallback.sync(SysInfo.class));
        // If the info call is not OK, brand, version, paths and port keep their earlier values.
        if (sysInfo.isOK()) {
            // Normalised to "" so the switch below never receives null.
            DeviceKit.brand = TextUtils.isEmpty(sysInfo.brand) ? "" : sysInfo.brand;
            DeviceKit.version = sysInfo.fw_ver;
            String rootFolder;
            // video_folder takes priority over media_folder: with video_folder "" and media_folder
            // "/sd", rootFolder becomes "/sd".
            if (TextUtils.isEmpty(sysInfo.video_folder)) {
                rootFolder = sysInfo.media_folder;
            } else {
                rootFolder = sysInfo.video_folder;
            }

            switch (DeviceKit.brand) {
                // This brand appends fixed subfolders to each reported folder, without empty
                // checks.
                case "LeTV":
                    videoPath = rootFolder + "/M_video/";
                    eventPath = sysInfo.event_folder + "/M_video/";
                    photoPath = sysInfo.photo_folder + "/M_photo/";
                    break;
                default:
                    /**
                     * 此处指明了媒体文件跟紧急事件的路径和图片路径
                     */
                    DeviceKit.videoPath = TextUtils.isEmpty(rootFolder) ? "/tmp/fuse_d/DCIM/" : rootFolder;
                    DeviceKit.eventPath = TextUtils.isEmpty(sysInfo.event_folder) ? "/tmp/fuse_d/EVENT/" : sysInfo.event_folder;
                    // Photos fall back to the already resolved videoPath rather than to a fixed
                    // path.
                    DeviceKit.photoPath = TextUtils.isEmpty(sysInfo.photo_folder) ? videoPath : sysInfo.photo_folder;
                    break;
            }

            // 0 means no port was reported, and 80 is used instead.
            DeviceKit.httpPort = sysInfo.http_port == 0 ? 80 : sysInfo.http_port;
        }
    }

    private static String currentTimeString() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String currentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formats as yyyy-MM-dd in the default locale and ends with a newline.
        return sdf.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * True while a saved-Wi-Fi connect is waiting; onWifiStateChanged reads this as a connect
     * started by connectSavedWifi.
     */
    private static synchronized boolean hasConnectTimeout() {
        return connectTimeoutTask != null;
    }

    private static void onConnectCheckFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static StringBuilder logBuffer;

    private static final String TAG = "DeviceKit";

    /**
     * Stores the SSID with an empty password under the plugin code, and does nothing until
     * settings are loaded.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), settings.wifiSSID, "");
        }
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that matches no State.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    private static void onDeviceConnected() {
        // Ignores a late success once the state has left CONNECTING, for example after a timeout
        // disconnect.
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // Remembers the current network as the camera network, so later Wi-Fi events and
        // connectSavedWifi compare against it.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);

        if (settings != null) {
            settings.wifiSSID = WiFiUtils.getInstance().getSafeSSID();
        }

        final SharedPreferences netBridgeSp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.ambarella_qx", Context.MODE_PRIVATE);
        boolean enable = netBridgeSp.getBoolean("enable_net_bridge", false);
        // The net bridge starts one second later on the handler's thread, and only if its own
        // preferences enable it.
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            },1000);
        }
    }

    /**
     * 根据WiFi连接状态的变化，决定连接设备、取消延迟断开或断开连接
     */
    private static void onWifiStateChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // Compares against the id set by connectSavedWifi or by the last successful connect.
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            // When already connected, a different network means the hotspot changed, so the
            // session disconnects. The same network means Wi-Fi came back within the grace period,
            // so the delayed disconnect is cancelled.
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
            // Only a pending connect timeout marks the connect as started by connectSavedWifi;
            // other Wi-Fi connects while not CONNECTED are ignored.
            boolean isConnectFromUser = hasConnectTimeout();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                prepareDeviceConnection();
                return;
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // A drop during a saved-network attempt is ignored. Otherwise a live connection gets
            // RECONNECT_WIFI_TIMEOUT (10 s) to recover, and any other state disconnects
            // immediately.
            if (!hasConnectTimeout()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    private static void prepareDeviceConnection() {
        DrHelper.addPrepareLog("192.168.42.1");
        String gateway = WiFiUtils.getInstance().getGateway();
        // When the gateway is unknown, the default address is kept; a different gateway only logs
        // a warning, and the connect continues with that gateway.
        deviceIP = null == gateway ? "192.168.42.1" : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.42.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // The socket engine starts only from lockWiFiNetworkIfNeeded's callback.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startEngine();
            }
        });
    }

    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    private static void saveNetworkId(int id) {
        // Written with apply(), so the change reaches disk asynchronously.
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", id).apply();
    }

    /**
     * Replaces any earlier timeout; on expiry it logs the result and disconnects.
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
        handler.postDelayed(connectTimeoutTask, CONNECT_SAVED_WIFI_TIMEOUT);
    }

    /**
     * Replaces any earlier delayed disconnect, so only the latest Wi-Fi loss counts.
     */
    private static synchronized void startDelayDisConnect(long delay) {
        cancelDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, delay);
    }

    /**
     * Stores the status and reports whether it equals 1.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    /**
     * Synchronized together with getState; each change is also posted through DrHelper.postStatus.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

}
