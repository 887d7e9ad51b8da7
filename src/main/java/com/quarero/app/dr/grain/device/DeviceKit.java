/*
 * Runs one static WiFi-and-handshake state machine for the device, shared by every caller.
 * connect() marks the state CONNECTING and starts a WiFi monitor. If WiFi is already up it goes
 * straight to the device check; otherwise it enables the stored network and arms a 20 s timeout.
 * WiFi events are routed through onWifiConnectivityChanged. Once the expected network appears,
 * connectDevice takes the gateway as the device address, and checkApi queries the device on a
 * worker thread. Success moves the state to CONNECTED and saves the network id; any failure,
 * timeout or WiFi loss ends in disConnect, which tears down the monitor, timers and network
 * binding. init() must run first, because every delayed task is posted to mainHandler.
 */
package com.quarero.app.dr.grain.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.grain.BuildConfig;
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
    private static final String TAG = "DeviceKit";
    /**
     * Starts at the build default and is replaced by the WiFi gateway in connectDevice; the RTSP
     * and HTTP URL builders read it.
     */
    public static String deviceIP = BuildConfig.DEVICE_IP;
    /**
     * Written by the checkApi worker thread and null until the first check has run.
     */
    public static DeviceInfo deviceInfo;
    /**
     * Besides the fetched settings, checkApi also fills in version, wifiSSID and wifiPWD on this
     * object.
     */
    public static AllSettings allSettings;
    public static boolean sdcardFormatted;
    /**
     * Written only through setState, which also posts each change to DrHelper; getState reads it
     * under the class lock, while the isX helpers read it without the lock.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * ING while checkApi fetches, DONE after success, ERROR when info or settings fail; a failed
     * record-status query leaves it unchanged.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * Stays -1 until the device reports a value; isRecording treats only 1 as recording.
     */
    public static int recordStatus = -1;
    /**
     * Non-null only between startConnectTimeout and stopConnectTimeout, which makes it the flag
     * isConnectFromUser reads.
     */
    private static Runnable connectTimeoutTask;
    private static WifiStateMonitor wifiStateMonitor;
    private static Handler mainHandler;
    private static Runnable delayDisconnectTask;
    /**
     * Limit for joining the stored network before the attempt is abandoned.
     */
    private static final long SAVED_WIFI_TIMEOUT_MS = 20000L;
    /**
     * Grace period after WiFi drops while CONNECTED, before the session is torn down.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000L;
    /**
     * Network id the session expects; every connectivity change compares the current network
     * against it.
     */
    private static int savedNetworkId = -1;
    /**
     * Non-null while a check runs, so that concurrent checkApi calls return early.
     */
    private static Thread checkThread;
    private static final String KEY_IS_RTSP_STREAM = "is_rtsp_stream";
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private static StringBuilder logBuilder;


    /**
     * A Handler built without a Looper binds to the calling thread's Looper, so this must be
     * called on a thread that has one, such as the main thread.
     */
    public static void init() {
        mainHandler = new Handler();
    }

    public static void switchDevice() {
    }

    // A pending connect timeout means the WiFi connection was started by this kit.
    private static synchronized boolean isConnectFromUser() {
        return connectTimeoutTask != null;
    }


    /**
     * Returns the stored id only while WiFi still knows it. For example, a stored 5 whose network
     * was removed is overwritten with -1 and -1 is returned, so later calls skip it as well.
     */
    public static int loadNetworkId() {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = preferences.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        } else {
            saveNetworkId(-1);
            return -1;
        }
    }

    private static boolean isInDeviceSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + BuildConfig.DEVICE_IP + ", My IP:" + myIP);
        if (TextUtils.isEmpty(myIP)) {
            return false;
        } else {
            int index = myIP.lastIndexOf(".");
            if (index == -1) {
                return false;
            }
            String myIPHead = myIP.substring(0, index);
            return BuildConfig.DEVICE_IP.startsWith(myIPHead);
        }
    }

    /**
     * The state is set first so that onCheckApiSucceeded's CONNECTING check passes. The monitor
     * starts before the WiFi check so that events raised while the stored network joins are seen.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiConnection();
    }

    private static void checkWifiConnection() {
        // Each attempt begins a fresh connect log.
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
        stopConnectTimeout();
        savedNetworkId = loadNetworkId();
        // Any id from zero up counts as a saved network; -1 means none.
        if (savedNetworkId >= 0) {
            String name = WiFiUtils.getInstance().getSSID(savedNetworkId);
            DrHelper.addConnectLog("已保存的WiFi名称：" + name);
            // Drops the current WiFi and pauses briefly before enabling the stored network.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enableWifi so that the connected event sees
            // isConnectFromUser as true; if no matching connection arrives within 20 s, the timer
            // calls disConnect.
            startConnectTimeout();
            boolean result = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (result) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // An enable that fails ends the attempt at once instead of waiting for the
                // timeout.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Acts only when DrHelper reports an advance connect. It drops and disables the stored
     * network, and sends a local broadcast if disabling fails.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean ret = WiFiUtils.getInstance().disableWifi(networkId);
            if (!ret) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Public entry point; connectDevice hands it to lockWiFiNetworkIfNeeded as the callback.
     */
    public static void requestCheckApi() {
        checkApi();
    }

    /**
     * Returns its argument; the worker passes null at the end of its run so that a later check can
     * start.
     */
    public static Thread setCheckThread(Thread thread) {
        checkThread = thread;
        return thread;
    }

    /**
     * Synchronized together with the checkThread test, so a second call while a check runs returns
     * without doing anything. The worker issues four synchronous requests in order: record status,
     * device info, all settings, then time sync. The time-sync result is only logged.
     */
    private static synchronized void checkApi() {

        if (checkThread != null) {
            return;
        }
        LogUtils.d(TAG, "checkAPI()");
        DrHelper.addConnectLog("开始连接设备");
        checkThread = new Thread() {
            @Override
            public void run() {
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                if (response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    // The record status is kept even if the info or settings requests later fail.
                    recordStatus = response.value;
                    deviceInfo = DeviceApi.getDeviceInfo(ApiCallback.sync(DeviceInfo.class));
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    allSettings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettings.class));
                    DeviceResponse timeSyncResponse = DeviceApi.setTime(ApiCallback.sync());
                    LogUtils.d(TAG, "Sync Time:" + timeSyncResponse.isOK());
                    // Both info and settings must succeed; the outcome of the time sync has no
                    // effect here.
                    if (deviceInfo.isOK() && allSettings.isOK()) {
                        allSettings.version = deviceInfo.version;
                        SingleSetting network_ap = allSettings.settings.network_ap;
                        if (network_ap != null) {
                            // The access point setting is stored as "ssid:password"
                            String[] sg = network_ap.current.split(":");
                            // For example, "CamAP:secret" gives the SSID CamAP and the password
                            // secret. A value without a colon leaves both fields as they were, and
                            // text after a second colon is dropped.
                            if (sg.length >= 2) {
                                allSettings.wifiSSID = sg[0];
                                allSettings.wifiPWD = sg[1];
                            }
                        }

                        // Success is dispatched while the status still reads ING; DONE is set only
                        // after the dispatch returns.
                        dispatchCheckApiSucceeded();
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        DrHelper.addConnectLog("获取设备信息失败：deviceInfo:" + deviceInfo.isOK() + ", allSettings:" + allSettings.isOK());
                        dispatchCheckApiFailed();
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                } else {
                    // A failed record-status query skips the other requests and leaves
                    // fetchAllSettingStatus unchanged.
                    dispatchCheckApiFailed();
                }
                // Reached at the end of each branch, which re-opens checkApi for later calls.
                setCheckThread(null);
            }
        };
        checkThread.start();
    }

    public static void dispatchCheckApiSucceeded() {
        onCheckApiSucceeded();
    }

    public static void dispatchCheckApiFailed() {
        onCheckApiFailed();
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Builds a new formatter on each call and appends a newline to the day.
     */
    private static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static String currentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * These state checks read the field without the class lock.
     */
    public static boolean isIdle() {
        return state == DrHelper.State.IDLE;
    }

    public static boolean isConnecting() {
        return state == DrHelper.State.CONNECTING;
    }

    public static boolean isConnected() {
        return state == DrHelper.State.CONNECTED;
    }

    public static boolean isDisconnected() {
        return state == DrHelper.State.DISCONNECTED;
    }

    public static boolean isDisconnecting() {
        return state == DrHelper.State.DISCONNECTING;
    }

    /**
     * Any failed check ends the whole attempt, not just the check.
     */
    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Runs on the checker thread. The CONNECTING test stops a check that finishes after a
     * disconnect from bringing the session back. The current network id is saved so the next
     * connect can rejoin it. If the bridge preference is on, the net bridge starts on the main
     * handler one second later.
     */
    private static void onCheckApiSucceeded() {
        if (!isConnecting()) {
            return;
        }
        LogUtils.d(TAG, "onCheckAPISucceeded");
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);

        if (ContextForever.get().getSharedPreferences("net_bridge_" + BuildConfig.APP_ID, Context.MODE_PRIVATE).getBoolean("enable_net_bridge", false)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000L);
        }
    }

    /**
     * Reached from timeouts, monitor callbacks, check failures and callers. Each teardown step
     * checks its own field first, so the method can run more than once. The state becomes
     * DISCONNECTED only from CONNECTED or CONNECTING, so IDLE and DISCONNECTING are left as they
     * are.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        try {
            // The exception is created and caught at once, only to print the call path that led to
            // this disconnect.
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        stopConnectTimeout();
        stopDelayDisConnect();
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();

    }

    /**
     * When WiFi is up and the state is CONNECTED, a different network id disconnects, and the same
     * id cancels any pending delayed disconnect. When WiFi is up in any other state, it proceeds
     * only if the id matches and connectSavedWifi armed the timeout; otherwise it does nothing.
     * When WiFi is down, nothing happens while the timeout is armed; a CONNECTED session gets the
     * 10 s grace, and any other state disconnects at once.
     */
    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean idMatch = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!idMatch) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayDisConnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean connectFromUser = isConnectFromUser();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + idMatch + " isConnectFromUser:" + connectFromUser);
                if (idMatch && connectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    // Cancelling the timer keeps the 20 s limit from cutting off the device check,
                    // and clears isConnectFromUser for later events.
                    stopConnectTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    connectDevice();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!isConnectFromUser()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * The gateway is taken as the device address. A mismatch with the default is only logged and
     * does not stop the attempt; the check runs once lockWiFiNetworkIfNeeded calls back.
     */
    private static void connectDevice() {
        DrHelper.addPrepareLog(BuildConfig.DEVICE_IP);
        // Fall back to the default device IP when the gateway is unknown
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway != null ? gateway : BuildConfig.DEVICE_IP;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals(BuildConfig.DEVICE_IP)) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(DeviceKit::requestCheckApi);
    }

    /**
     * Updates the in-memory id and the stored one together.
     */
    private static void saveCurrentNetworkId() {
        saveNetworkId(savedNetworkId = WiFiUtils.getInstance().getNetworkId());
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void saveNetworkId(int netId) {
        SharedPreferences.Editor editor = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit();
        editor.putInt("SP_NETWORK_ID", netId).apply();
    }

    /**
     * Replaces any pending timeout, so at most one is posted at a time.
     */
    private static synchronized void startConnectTimeout() {
        stopConnectTimeout();
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        mainHandler.postDelayed(connectTimeoutTask, SAVED_WIFI_TIMEOUT_MS);
    }

    /**
     * Replaces any pending delayed disconnect; reconnecting to the same network cancels it through
     * stopDelayDisConnect.
     */
    private static synchronized void startDelayDisConnect(long delay) {
        stopDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        mainHandler.postDelayed(delayDisconnectTask, delay);
    }

    private static synchronized void stopConnectTimeout() {
        if (connectTimeoutTask != null) {
            mainHandler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void stopDelayDisConnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Builds a fresh monitor on each connect. Turning WiFi off ends the session outright, while
     * connected and disconnected events both go to onWifiConnectivityChanged, which re-reads the
     * current WiFi state instead of relying on the event type.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                dispatchWifiConnectivityChanged();

            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                dispatchWifiConnectivityChanged();
            }
        });
        wifiStateMonitor.start();
    }

    private static void stopWifiMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    public static void dispatchWifiConnectivityChanged() {
        onWifiConnectivityChanged();
    }

    /**
     * Does nothing until settings have been fetched. Otherwise it passes the SSID and password
     * parsed by checkApi along with DRApplication.code().
     */
    public static void saveSsidAndPwdToSync() {
        if (allSettings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), allSettings.wifiSSID, allSettings.wifiPWD);
        }
    }

    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * Stores the given status as the shared value, then tests it; for example, 1 gives true and 0
     * gives false.
     */
    public static boolean isRecording(int recordStatus) {
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    /**
     * The device address followed by a fixed live-channel path.
     */
    public static String getLiveStreamURL() {
        return "rtsp://" + deviceIP + "/live/ch00_0";
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    /**
     * The name must match a DrHelper.State constant exactly; enum valueOf throws
     * IllegalArgumentException for any other text.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Every call is posted to DrHelper, even when the new state equals the current one.
     */
    public static synchronized void setState(DrHelper.State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        state = newState;
        DrHelper.postStatus(newState);
    }


}
