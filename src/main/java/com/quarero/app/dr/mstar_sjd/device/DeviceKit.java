/*
 * Connects the app to a recording device over the device's own Wi-Fi network, and keeps all
 * connection state in static fields shared by every caller. connect() sets the state to
 * CONNECTING, starts a Wi-Fi monitor, and then either goes straight to the device or brings up the
 * saved device network under a timeout. Once Wi-Fi is up, connectToDevice takes the gateway
 * address as the device IP and locks the network. After the lock is held, fetchDeviceInfo runs a
 * worker thread of synchronous API calls that fill recordStatus, settings, rtspLive and camId, and
 * it ends in CONNECTED or in disConnect. Monitor events go to handleWifiStateChange, which
 * reconnects, cancels timers or schedules a delayed disconnect; init() must run first because
 * every timer posts to the handler it creates.
 */
package com.quarero.app.dr.mstar_sjd.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CameraMenuResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RtspAVResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    private static final String TAG = "DeviceKit";
    /**
     * How long connectSavedWifi waits for the saved network to come up before the timeout task
     * logs a hint and calls disConnect.
     */
    private static final long WIFI_TIMEOUT_MS = 20000;
    /**
     * Grace period after Wi-Fi drops while CONNECTED; if the same network returns within it,
     * handleWifiStateChange cancels the pending disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;

    private static StringBuilder logBuilder;

    /**
     * Default address, replaced by the Wi-Fi gateway in connectToDevice; getHttpPrefix and
     * getRTSPPrefix build their URLs from the current value, so they reflect the last connection
     * attempt.
     */
    public static String deviceIP = "192.72.1.1";
    /**
     * Non-null only while a saved-network connect is pending; hasPendingWifiTimeout uses this to
     * tell a connect begun by connectSavedWifi from an unrelated Wi-Fi change.
     */
    private static Runnable wifiTimeoutTask;
    private static Runnable delayDisconnectTask;
    private static String[] digitLabels = new String[]{"0", "1", "2", "3", "4", "5"};
    /**
     * Created in init(); every timer below posts to it, and the no-argument Handler constructor
     * binds to the looper of the thread that calls init.
     */
    private static Handler handler;
    /**
     * Keeps fetchDeviceInfo from starting a second worker while one runs; the worker clears it
     * through setConnectThread(null) when it finishes.
     */
    private static Thread connectThread;

    private static int retryCount = 0;
    private static WifiStateMonitor wifiMonitor;
    public static boolean recordStatus;
    public static String camId;
    public static String rtspLive;
    public static boolean sdcardFormatted;
    public static AllSettingsResponse settings;
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Id of the device Wi-Fi network as loaded or saved, with -1 meaning none; each Wi-Fi change
     * compares it with the current network id.
     */
    private static int networkId = -1;
    /**
     * Becomes DONE only at the end of a successful fetch in fetchDeviceInfo.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    public static void onWifiLockAcquired() {
        fetchDeviceInfo();
    }

    public static void onCheckApiSucceeded() {
        onDeviceConnected();
    }

    public static void onCheckApiFailed() {
        onDeviceConnectFailed();
    }

    /**
     * State must be CONNECTING before the monitor starts, because monitor callbacks may arrive at
     * once and onDeviceConnected ignores success unless the state is still CONNECTING.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Returns its argument so the caller can assign and use the thread in one expression.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");


        // Throws and catches at once only to print the call stack of each disconnect to the log.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both timers are cancelled so neither can call disConnect again later, and the monitor
        // stops so its own events cannot re-enter.
        stopWifiMonitor();
        cancelWifiTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        // Only CONNECTED or CONNECTING move to DISCONNECTED, so an idle or already disconnected
        // kit posts no new status on repeated calls.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");

        NetBridgeManager.getInstance().stop();
    }

    public static void onWifiStateChanged() {
        handleWifiStateChange();
    }

    private synchronized static void fetchDeviceInfo() {
        // A fetch already running makes a second lock callback a no-op.
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {


                // Calls run one after another on this worker thread; only the record-status check
                // decides success, and the later responses are stored whatever their isOK result.
                RecordResponse record = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                DrHelper.addConnectLog("检查指令执行状态：" + record.status);

                if (record.isOK()) {
                    DeviceKit.recordStatus = record.recording;
                    DrHelper.addConnectLog("检查指令执行成功");
                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());

                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());

                    // The camera menu and the Wi-Fi credentials are attached to settings, which is
                    // where saveSsidAndPwdToSync later reads ssid and password.
                    settings.cameraMenu = DeviceApi.getProperties("Camera.Menu.*", ApiCallback.sync(CameraMenuResponse.class));
                    DrHelper.addConnectLog("获取CameraMenu完成：" + settings.cameraMenu.isOK());

                    NetWiFiResponse netWiFi = DeviceApi.getProperties("Net.WIFI_AP.*", ApiCallback.sync(NetWiFiResponse.class));
                    settings.ssid = netWiFi.ssid;
                    settings.password = netWiFi.password;

                    DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFi.isOK());

                    RtspAVResponse rtspAV = DeviceApi.getProperties("Camera.Preview.RTSP.av", ApiCallback.sync(RtspAVResponse.class));
                    rtspLive = getRTSPPrefix() + "/liveRTSP/av" + rtspAV.line;
                    DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAV.isOK());

                    CamIdResponse idResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    // A failed id request leaves camId as it was from any earlier connection.
                    if (idResponse.isOK()) {
                        camId = idResponse.camId;
                    }

                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;

                    // This leads to onDeviceConnected, which does nothing if disConnect changed
                    // the state while the calls ran.
                    onCheckApiSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + record.status + "）");
                    onCheckApiFailed();
                }

                // Runs after either branch, so a later lock callback can start a new fetch.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        // Any connected Wi-Fi is accepted here; connectToDevice only logs a note when the gateway
        // differs from the default address.
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            DeviceKit.connectToDevice();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveStreamURL() {
        return DeviceKit.rtspLive;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();

        LogUtils.d(TAG, "connectSavedWifi");

        // Drops any earlier timeout so only the one started below can fire.
        cancelWifiTimeout();

        // loadNetworkId returns -1, and clears the stored id, when the saved network no longer
        // exists, so a fresh install or a removed network ends in disConnect.
        networkId = loadNetworkId();
        if (networkId < 0) {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
            return;
        }
        DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
        // The current Wi-Fi is dropped and, after a short pause, the timeout starts before
        // enableWifi, so a connect event during enabling already sees a pending timeout and counts
        // as user-initiated.
        WiFiUtils.getInstance().disconnect();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        startWifiTimeout();
        if (WiFiUtils.getInstance().enableWifi(networkId)) {
            DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
        } else {
            DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
            disConnect();
        }
    }

    private static void disableSavedWifi() {
        // Only in the mode DrHelper.isAdvanceConnect reports does a disconnect also disable the
        // saved device network; a failed disable is announced by local broadcast.
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                // Notify disable ssid failed
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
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

    public static void switchDevice() {
    }

    public static boolean isRecording() {
        return DeviceKit.recordStatus;
    }

    private static String currentTimeString() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String currentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private synchronized static boolean hasPendingWifiTimeout() {
        return wifiTimeoutTask != null;
    }

    public static int loadNetworkId() {
        // For example, if id 7 was stored but the system no longer knows it, -1 is saved and
        // returned.
        final int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        } else {
            saveNetworkId(-1);
            return -1;
        }
    }

    private static boolean isSameSubnet() {
        String wifiIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.72.1.1, My IP:" + wifiIP);
        if (TextUtils.isEmpty(wifiIP)) {
            return false;
        }
        int lastDivIndex = wifiIP.lastIndexOf(".");
        if (lastDivIndex == -1) {
            return false;
        }

        String subnet = wifiIP.substring(0, lastDivIndex);
        return "192.72.1.1".startsWith(subnet);
    }

    private static void onDeviceConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static void onDeviceConnected() {
        // Success that arrives after a disconnect or a state change is ignored.
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // The network id is saved before the state becomes CONNECTED, so later Wi-Fi events
        // compare against the network that actually reached the device.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);

        // 延迟 1s 连接推流
        boolean enableNetBridge = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_sjd", Context.MODE_PRIVATE)
                .getBoolean("enable_net_bridge", false);
        // The bridge starts one second later on the handler, and only when the stored preference
        // enables it.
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
     * Synchronized with getState, so readers through getState see each write; every change is also
     * posted through DrHelper.postStatus.
     */
    public synchronized static void setState(final DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    /**
     * Replaces any earlier timeout task, so at most one is queued at a time.
     */
    private synchronized static void startWifiTimeout() {
        cancelWifiTimeout();
        DeviceKit.wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(DeviceKit.wifiTimeoutTask, WIFI_TIMEOUT_MS);
    }

    /**
     * Replaces any earlier delayed disconnect before scheduling a new one after delta
     * milliseconds.
     */
    private synchronized static void startDelayDisconnect(long delta) {
        cancelDelayDisconnect();

        LogUtils.d(TAG, "startDelayDisConnect");
        DeviceKit.delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(DeviceKit.delayDisconnectTask, delta);
    }

    /**
     * A new monitor is created on each connect; disConnect stops it and clears the field.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            // Turning Wi-Fi off disconnects at once with no grace period, while enabling it only
            // logs.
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

    private synchronized static void cancelWifiTimeout() {
        if (DeviceKit.wifiTimeoutTask != null) {
            handler.removeCallbacks(DeviceKit.wifiTimeoutTask);
            DeviceKit.wifiTimeoutTask = null;
        }
    }

    private synchronized static void cancelDelayDisconnect() {
        if (DeviceKit.delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(DeviceKit.delayDisconnectTask);
            DeviceKit.delayDisconnectTask = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    private static void handleWifiStateChange() {
        boolean isConnect = WiFiUtils.getInstance().isWifiConnected();
        if (isConnect) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // A reconnect to any other network counts as a wrong network.
            boolean isCorrectNetworkId = networkId == WiFiUtils.getInstance().getNetworkId();

            // While CONNECTED, a return to another network disconnects at once, and a return to
            // the saved one cancels the grace-period disconnect.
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
                // Only a connect that happens while connectSavedWifi's timeout is pending proceeds
                // to the device; other connect events leave the state as it is.
                boolean isConnectFromUser = hasPendingWifiTimeout();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接" + ", isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId) {
                    if (isConnectFromUser) {
                        DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                        // 用户主动模式才起效
                        cancelWifiTimeout();
                        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");

                        connectToDevice();
                    }
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a saved-network connect is pending, drops are ignored because connectSavedWifi
            // disconnects Wi-Fi itself, and the timeout covers failure.
            if (!hasPendingWifiTimeout()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                // A connected session gets RECONNECT_WIFI_TIMEOUT to recover; any other state
                // disconnects at once.
                if (isConnected()) {
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    private static void connectToDevice() {
        DrHelper.addPrepareLog("192.72.1.1");

        // A null gateway falls back to the default address.
        String ip = WiFiUtils.getInstance().getGateway();
        deviceIP = ip == null ? "192.72.1.1" : ip;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.72.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }


        // The fetch starts only after the network lock is acquired, through onWifiLockAcquired.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiLockAcquired();
            }
        });
    }

    private static void saveCurrentNetworkId() {
        // Updates the field and the stored preference together, so memory and storage agree.
        saveNetworkId(networkId = WiFiUtils.getInstance().getNetworkId());
    }

    private static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", networkId)
                .apply();
    }


    /**
     * Does nothing until a fetch has stored settings.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), settings.ssid, settings.password);
        }
    }

    /**
     * The name must match a State constant exactly, or valueOf throws IllegalArgumentException and
     * the state stays unchanged.
     */
    public synchronized static void setState(final String stateName) {
        DeviceKit.setState(DrHelper.State.valueOf(stateName));
    }

    /**
     * Overloads the getter's name but writes recordStatus, the same field fetchDeviceInfo fills on
     * connect.
     */
    public static void isRecording(final boolean recording) {
        recordStatus = recording;
    }


}
