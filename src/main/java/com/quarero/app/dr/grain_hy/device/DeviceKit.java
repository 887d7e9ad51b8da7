/*
 * Runs the phone's session with a dash-recorder over its Wi-Fi hotspot, keeping all state in
 * static fields. connect() marks the state CONNECTING, starts a Wi-Fi monitor, then either goes
 * straight to the device or re-enables a saved network under a 20-second timeout. Monitor events
 * go to handleWifiConnectivityChanged. Once a usable network is up, connectDevice takes the
 * gateway as the device address and locks the network. A background thread then checks the
 * device's API. On success the state becomes CONNECTED, the network id is saved, and heartbeat and
 * net bridge may start. On failure or timeout the session is torn down through disConnect. init()
 * must run first, because the timeout, delay and net-bridge steps post to its handler.
 */
package com.quarero.app.dr.grain_hy.device;

import static com.quarero.app.dr.grain_hy.BuildConfig.DEVICE_IP;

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
import com.quarero.lib.dr.res.devices.grain.device.ApiCallback;
import com.quarero.lib.dr.res.devices.grain.device.DeviceApi;
import com.quarero.lib.dr.res.devices.grain.device.beans.AllSettings;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceInfo;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.grain.device.beans.SingleSetting;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.lincolncam.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    /**
     * Grace period in milliseconds (10 s). After Wi-Fi drops while CONNECTED, disconnect waits
     * this long so the network has a chance to come back.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    /**
     * Milliseconds (20 s) allowed for the saved device network to connect after enableWifi before
     * the attempt is abandoned.
     */
    private static final long WIFI_CONNECT_TIMEOUT = 20000;

    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    /**
     * The two runnables are non-null only while posted. A non-null connectTimeoutTask also marks a
     * pending user-started connect (see isConnectFromUser).
     */
    private static Handler mainHandler;
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;

    private static StringBuilder logBuilder;

    /**
     * Overwritten by connectDevice with the Wi-Fi gateway on each connect. Read by the HTTP and
     * RTSP URL builders.
     */
    public static String deviceIP = "192.168.201.1";
    private static final String TAG = "DeviceKit";
    /**
     * Changed only through setState, which also publishes each new value through
     * DrHelper.postStatus.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    private static WifiStateMonitor wifiMonitor;
    public static DeviceInfo deviceInfo = null;
    public static AllSettings allSettings = null;
    /**
     * Non-null while an API check thread is running. checkApi returns early in that case, and the
     * thread clears the field when it finishes.
     */
    private static Thread checkApiThread;
    public static boolean noRTSPTeardown = false;
    public static boolean sdcardFormatted = false;

    /**
     * Set to ING when a settings fetch starts, DONE after a successful check, ERROR when device
     * info or settings fail. It is left unchanged when the first record-status probe fails.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * -1 until a status is read. isRecording treats 0 as recording.
     */
    public static int recordStatus = -1;
    public static boolean supportHeartBeat = false;
    /**
     * Id of the device Wi-Fi network. It is loaded from preferences for a saved-network connect
     * and refreshed after a successful check. It is compared with the current network to spot an
     * SSID change.
     */
    private static int connectedNetworkId = -1;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
     * thread before any connect.
     */
    public static void init() {
        mainHandler = new Handler();
    }

    public static void switchDevice() {
        // nothing to do
    }

    public static void onWifiNetworkLocked() {
        checkApi();
    }

    public static void notifyCheckApiSucceeded() {
        handleCheckApiSucceeded();
    }

    public static void notifyCheckApiFailed() {
        handleCheckApiFailed();
    }

    /**
     * The state must be CONNECTING before the check can succeed, because handleCheckApiSucceeded
     * ignores results in any other state. The monitor starts before the connection so no
     * connectivity event during connect is missed.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        startWifiConnection();
    }

    /**
     * Returns its argument so it can be assigned in one step. The check thread passes null here to
     * allow the next check.
     */
    public static Thread setCheckApiThread(Thread checkApiThread) {
        DeviceKit.checkApiThread = checkApiThread;
        return checkApiThread;
    }

    /**
     * Tears the session down; the timeout, delay, Wi-Fi-disabled and failure paths all end here.
     * It unlocks the network, stops heartbeat, monitor and pending tasks, and disables the saved
     * network in advance-connect mode. It then unbinds the network and stops the net bridge.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();

        try {
            // The exception is caught right away; it exists only to print the stack of whoever
            // called disConnect.
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        // An IDLE or already DISCONNECTED kit keeps its state, so repeated calls do not post a new
        // status.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void onWifiConnectivityChanged() {
        handleWifiConnectivityChanged();
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveStreamURL() {
        // Appends the fixed path /live/ch00_0 to the rtsp scheme and the current deviceIP.
        return "rtsp://" + deviceIP + "/live/ch00_0";
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Holding the class lock with the null check means only one check thread runs at a time. Lock
     * callbacks that arrive during a check are dropped.
     */
    private static synchronized void checkApi() {
        if (checkApiThread != null) {
            return;
        }

        LogUtils.d(TAG, "checkAPI()");
        DrHelper.addConnectLog("开始连接设备");
        supportHeartBeat = false;
        noRTSPTeardown = false;

        checkApiThread = new Thread() {
            @Override
            public void run() {
                // Each DeviceApi call blocks this background thread through a sync callback. The
                // record-status call works as the reachability probe.
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                if (response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    recordStatus = response.value;
                    deviceInfo = DeviceApi.getDeviceInfo(ApiCallback.sync(DeviceInfo.class));
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    allSettings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettings.class));
                    // The time-sync result is only logged; it does not affect success.
                    boolean timeSyc = DeviceApi.setTime(ApiCallback.sync()).isOK();
                    LogUtils.d(TAG, "Sync Time:" + timeSyc);
                    if (deviceInfo.isOK() && allSettings.isOK()) {
                        String solution = deviceInfo.solution;
                        if (solution != null) {
                            // Heartbeat support and skipping the RTSP teardown are both enabled
                            // when the solution string contains "heartbeat".
                            noRTSPTeardown = supportHeartBeat = solution.contains("heartbeat");
                        }
                        allSettings.version = deviceInfo.version;
                        SingleSetting networkApSetting = allSettings.settings.network_ap;
                        if (networkApSetting != null) {
                            // For example, "Cam:pass1" gives SSID "Cam" and password "pass1". Any
                            // parts after the second colon are ignored, and with no colon the
                            // fields stay unset.
                            String[] ssidDevicePwd = networkApSetting.current.split(":");
                            if (ssidDevicePwd.length >= 2) {
                                allSettings.wifiSSID = ssidDevicePwd[0];
                                allSettings.wifiPWD = ssidDevicePwd[1];
                            }
                        }
                        // The success handler runs on this thread while the status is still ING.
                        // DONE is set only after it returns.
                        notifyCheckApiSucceeded();
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        String msg = "获取设备信息失败：deviceInfo:" + deviceInfo.isOK()
                                + ", allSettings:" + allSettings.isOK();
                        DrHelper.addConnectLog(msg);
                        notifyCheckApiFailed();
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                } else {
                    notifyCheckApiFailed();
                }
                // Cleared last so that a later network lock can start a fresh check.
                DeviceKit.setCheckApiThread(null);
            }
        };

        checkApiThread.start();
    }

    /**
     * Starts a new connect log for each attempt. If some Wi-Fi is already connected it is used
     * directly; otherwise the saved device network is re-enabled.
     */
    private static void startWifiConnection() {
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

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        // Returns -1 when nothing is stored or the stored network no longer exists.
        connectedNetworkId = loadNetworkId();
        if (connectedNetworkId >= 0) {
            String ssid = WiFiUtils.getInstance().getSSID(connectedNetworkId);
            DrHelper.addConnectLog("已保存的WiFi名称：" + ssid);

            // Drops the current Wi-Fi and pauses 100 ms before enabling the saved network.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Armed before enableWifi. If the network is not up within 20 s, disConnect runs.
            // While armed it also marks the connect as user-started, which
            // handleWifiConnectivityChanged requires.
            startConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(connectedNetworkId)) {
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
     * Acts only in advance-connect mode. It disables the stored device network and broadcasts a
     * local intent if the disable call reports failure.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }

        int netId = loadNetworkId();
        if (netId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean disabled = WiFiUtils.getInstance().disableWifi(netId);
            if (!disabled) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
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
     * Stores the given status, then reports whether it equals 0.
     */
    public static boolean isRecording(int recordStatus) {
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    public static boolean isRecording() {
        return recordStatus == 0;
    }

    private static String formatCurrentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String formatCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * True only between startConnectTimeout in connectSavedWifi and the next cancelConnectTimeout.
     */
    private static synchronized boolean isConnectFromUser() {
        return connectTimeoutTask != null;
    }

    /**
     * Stale ids are erased. For example, a stored 7 whose network no longer exists causes -1 to be
     * written and returned.
     */
    public static int loadNetworkId() {
        SharedPreferences pref = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = pref.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static boolean isSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + DEVICE_IP + ", My IP:" + myIP);
        if (TextUtils.isEmpty(myIP)) {
            return false;
        }
        int index = myIP.lastIndexOf(".");
        if (index == -1) {
            return false;
        }

        return DEVICE_IP.startsWith(myIP.substring(0, index));
    }

    private static void handleCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * The CONNECTING guard drops late successes after a timeout or disconnect. It saves the
     * network id before announcing CONNECTED. Net bridge starts 1000 ms later through mainHandler,
     * and only if it is enabled in this app's net_bridge preferences.
     */
    private static void handleCheckApiSucceeded() {
        if (!isConnecting()) {
            return;
        }
        LogUtils.d(TAG, "onCheckAPISucceeded");
        updateSavedNetworkId();
        setState(DrHelper.State.CONNECTED);
        if (supportHeartBeat) {
            DrHelper.get().startHeartBeat();
        }

        SharedPreferences prefs = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.grain_hy", Context.MODE_PRIVATE);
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
     * When already CONNECTED, Wi-Fi coming back on another network ends the session, and on the
     * same network it cancels the grace-period disconnect. When not yet connected, the device
     * connect proceeds only if the network id matches and a user connect is pending.
     */
    private static void handleWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = connectedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                    return;
                }
                LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                cancelDelayDisconnect();
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isConnectFromUser();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                // Cancelling first clears the user-connect mark, so a repeated connected event
                // does not start a second device connect.
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");

                connectDevice();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            boolean isConnectFromUser = isConnectFromUser();
            // While a user connect is pending, a drop is left to the 20 s timeout. Otherwise a
            // CONNECTED session gets the 10 s grace period and anything else disconnects at once.
            if (!isConnectFromUser) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (DeviceKit.isConnected()) {
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * The Wi-Fi gateway is taken as the device address, falling back to the build constant when
     * there is none. A mismatch is only logged. Locking the network then triggers the API check
     * through onWifiNetworkLocked.
     */
    private static void connectDevice() {
        DrHelper.addPrepareLog(DEVICE_IP);

        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway == null ? DEVICE_IP : gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals(DEVICE_IP)) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }

        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiNetworkLocked();
            }
        });
    }

    private static void updateSavedNetworkId() {
        connectedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(connectedNetworkId);
    }

    /**
     * Runs the record-status call synchronously, blocking the caller. recordStatus is updated only
     * when the response is OK.
     */
    public static boolean refreshRecordStatus() {
        DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
        if (response.isOK()) {
            DeviceKit.recordStatus = response.value;
            return true;
        } else {
            return false;
        }
    }

    private static void saveNetworkId(int networkId) {
        SharedPreferences pref = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        pref.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * The SSID and password come from the network_ap setting parsed in checkApi. They may be null
     * if that setting was missing or had no colon.
     */
    public static void saveSsidAndPwdToSync() {
        if (allSettings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), allSettings.wifiSSID, allSettings.wifiPWD);
        }
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name that is not a DrHelper.State
     * constant.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Replaces any pending timeout, so only one can fire.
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
        mainHandler.postDelayed(connectTimeoutTask, WIFI_CONNECT_TIMEOUT);
    }

    private static synchronized void startDelayDisconnect(long timeout) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        mainHandler.postDelayed(delayDisconnectTask, timeout);
    }

    /**
     * Each connect or disconnect event goes to handleWifiConnectivityChanged. Wi-Fi being switched
     * off ends the session immediately.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }
        });
        wifiMonitor.start();
    }

    private static synchronized void cancelConnectTimeout() {
        // The field is nulled as well as removed from the handler, because isConnectFromUser
        // treats non-null as pending.
        if (connectTimeoutTask != null) {
            mainHandler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * Posts every call, including a repeat of the current state.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }
}
