/*
 * Drives the connection to a dashcam reached over its WiFi hotspot, keeping all state in static
 * fields. connect() marks CONNECTING and starts a WiFi monitor. If WiFi is already up it goes
 * straight to the device; otherwise it re-enables the saved network and waits, with a 20 s
 * timeout, for the monitor's event. connectToDevice picks the device IP, then one background
 * thread queries record status, time, settings, WiFi credentials, RTSP line, camera id and SD
 * status. Success saves the network id and sets CONNECTED; failures, timeouts and lost links end
 * in disConnect.
 */
package com.quarero.app.dr.mstar_wykj_ex.device;

import static com.quarero.lib.dr.res.devices.mstar.device.ApiCallback.sync;
import static com.quarero.lib.dr.res.utils.DrHelper.addConnectLog;
import static com.quarero.lib.dr.res.utils.DrHelper.addPrepareLog;
import static com.quarero.lib.dr.res.utils.DrHelper.addResultLog;
import static com.quarero.lib.dr.res.utils.DrHelper.isAdvanceConnect;
import static com.quarero.lib.dr.res.utils.DrHelper.newConnectLog;
import static com.quarero.lib.dr.res.utils.DrHelper.postStatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_wykj_ex.BuildConfig;
import com.quarero.app.dr.mstar_wykj_ex.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_wykj_ex.device.beans.CameraMenuResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.GetSDResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RtspAVResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.dr.res.utils.DrHelper.State;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    private static final String LOG_TAG = "DeviceKit";
    /**
     * Grace period in ms (10 s) that a CONNECTED session survives a WiFi drop. Reconnecting to the
     * saved network id within it cancels the delayed disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
    /**
     * Starts as the build-time device IP. connectToDevice overwrites it with the WiFi gateway when
     * one is reported, and getHttpPrefix and getRTSPPrefix read it.
     */
    public static String deviceIP = BuildConfig.DEVICE_IP;
    /**
     * Created by init() and used for every timeout and for the delayed net bridge start, so init()
     * has to run before connect().
     */
    private static Handler handler;
    /**
     * How long connectSavedWifi waits for the saved network to come up before its timeout task
     * disconnects.
     */
    private static final long WIFI_CONNECT_TIMEOUT = 20 * 1000;
    private static Runnable delayDisconnectTask;
    /**
     * Non-null only while a saved-network connect is pending. isConnectFromUser uses this as its
     * flag, so cancelWifiConnectTimeout also closes that window.
     */
    private static Runnable wifiConnectTimeoutTask;
    private static int retryCount = 0;
    /**
     * Network id of the dashcam WiFi, where -1 means none. connectSavedWifi loads it and
     * saveNetworkId sets it after a successful sync. Every WiFi change compares the live id
     * against it.
     */
    private static int savedNetworkId = -1;
    private static StringBuilder logBuilder;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Filled by the sync thread, which also copies ssid and password into it from the Net.WIFI_AP
     * query.
     */
    public static AllSettingsResponse settings;

    public static String camId;
    public static boolean isSD1;
    public static String rtspLive;

    public static boolean recordStatus;
    public static boolean sdcardFormatted;
    /**
     * Becomes DONE once the sync thread has run all its queries after an OK record-status reply.
     */
    public static SettingsStatus fetchAllSettingStatus = SettingsStatus.SETTINGS_STATUS_ING;

    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    public static void startDeviceConnect() {
        startDeviceSync();
    }

    public static void onDeviceSynced() {
        handleDeviceSynced();
    }

    public static void onDeviceSyncFailed() {
        handleDeviceSyncFailed();
    }

    private static String[] digits = new String[] {"0", "1", "2", "3", "4", "5"};

    /**
     * Order matters here. handleDeviceSynced drops a result unless the state is still CONNECTING,
     * and the monitor has to be listening before the saved network is enabled so that its connect
     * event is seen.
     */
    public static void connect() {
        setState(State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Starts a fresh connect log, then either uses the current WiFi link or falls back to the
     * saved dashcam network.
     */
    private static void checkWifiAndConnect() {
        newConnectLog();
        addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            addConnectLog("WiFi已连接");
            connectToDevice();
        } else {
            addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    private static Thread connectThread;

    /**
     * The sync thread passes null here when it ends, which lets startDeviceSync start a new thread
     * later.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * Common teardown for user requests, sync failures, timeouts and lost WiFi. The state moves to
     * DISCONNECTED only from CONNECTED or CONNECTING, so repeated calls from IDLE or DISCONNECTED
     * post no new status.
     */
    public static void disConnect() {
        addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        // Prints the caller's stack trace for diagnostics
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The monitor and both pending tasks are stopped first, so no later WiFi event or timeout
        // triggers another teardown after this one.
        stopWifiMonitor();
        cancelWifiConnectTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(State.DISCONNECTED);
        }

        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void switchDevice() {
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this once from a thread that has
     * one.
     */
    public static void init() {
        handler = new Handler();
    }

    public static boolean isConnected() {
        return state == State.CONNECTED;
    }

    public static boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public static boolean isDisconnected() {
        return state == State.DISCONNECTED;
    }

    public static boolean isDisconnecting() {
        return state == State.DISCONNECTING;
    }

    public static boolean isIdle() {
        return state == State.IDLE;
    }

    public static boolean isRecording() {
        return recordStatus;
    }

    public static void isRecording(boolean recordStatus) {
        DeviceKit.recordStatus = recordStatus;
    }

    private static final DateFormat timeFormat =
            new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    private static String getTimeStamp() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()))
                + "\n";
    }

    public static void onWifiStateChanged() {
        handleWifiStateChange();
    }

    /**
     * True while the 20 s saved-network timeout is pending, meaning a WiFi-up event is treated as
     * the result of connectSavedWifi.
     */
    private static synchronized boolean isConnectFromUser() {
        return wifiConnectTimeoutTask != null;
    }

    /**
     * Reads the stored network id. If WiFiUtils no longer knows it, -1 is written back and
     * returned; for example, a stored 7 for a removed network becomes -1, so later calls skip it.
     */
    public static int loadNetworkId() {
        int result = ContextForever.get()
                .getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);
        if (!WiFiUtils.getInstance().isNetworkIdExists(result)) {
            result = -1;
            saveNetworkIdToPrefs(result);
        }

        return result;
    }

    /**
     * Drops the phone IP's last octet and checks that DEVICE_IP starts with the rest. A phone at
     * a.b.c.23 gives "a.b.c", which matches a device at a.b.c.1. An empty IP or one without a dot
     * returns false.
     */
    private static boolean isDeviceOnSameNetwork() {
        String wifiIP = WiFiUtils.getInstance().getWifiIP();
        final String logString = "Device IP:" + BuildConfig.DEVICE_IP + ", My IP:" + wifiIP;
        LogUtils.d(LOG_TAG, logString);
        if (!TextUtils.isEmpty(wifiIP)) {
            int lastIndexOf = wifiIP.lastIndexOf(".");
            if (lastIndexOf != -1) {
                String candidate = wifiIP.substring(0, lastIndexOf);
                return BuildConfig.DEVICE_IP.startsWith(candidate);
            }
        }
        return false;
    }

    private static void connectSavedWifi() {
        addConnectLog("连接已经保存的WiFi");
        isAdvanceConnect();
        LogUtils.d(LOG_TAG, "connectSavedWifi");

        // Clears any earlier timeout so that at most one is pending. The new one is scheduled just
        // before the network is enabled.
        cancelWifiConnectTimeout();
        savedNetworkId = loadNetworkId();
        // -1: no usable saved network.
        if (savedNetworkId >= 0) {
            addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // Drops the current link and pauses 100 ms before enabling the saved id; the sleep
            // blocks the calling thread for that time.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Scheduling the timeout before enableWifi makes isConnectFromUser true by the time
            // the resulting connect event arrives.
            scheduleWifiConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // If enableWifi refuses, there is nothing to wait for, so teardown runs at once;
                // disConnect also cancels the timeout just scheduled.
                disConnect();
            }
        } else {
            addConnectLog("未找到已连接过的记录仪WiFi");
            addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    private static void handleDeviceSyncFailed() {
        addConnectLog("连接设备失败");

        LogUtils.d(LOG_TAG, "onCheckAPIFailed");

        disConnect();
    }

    /**
     * Runs on the sync thread. A result that arrives in any state other than CONNECTING, for
     * example after disConnect, is dropped.
     */
    private static void handleDeviceSynced() {
        if (!isConnecting()) {
            return;
        }
        addConnectLog("连接设备成功");

        LogUtils.d(LOG_TAG, "onCheckAPISucceeded");

        // The id is stored before CONNECTED is posted, so later WiFi events compare against this
        // network.
        saveNetworkId();
        setState(State.CONNECTED);
        SharedPreferences prefs = ContextForever.get()
                .getSharedPreferences("net_bridge_" + BuildConfig.APP_ID,
                        Context.MODE_PRIVATE);
        // The net bridge starts only if the per-app preference enable_net_bridge is true (default
        // false), posted 1 s later on the handler.
        boolean netBridgeEnabled = prefs.getBoolean("enable_net_bridge", false);

        if (netBridgeEnabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    private static void handleWifiStateChange() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // Compares the live network id with the saved one; a saved 5 and a current 5 mean the
            // same dashcam network.
            boolean isCorrectNetworkId =
                    savedNetworkId == WiFiUtils.getInstance().getNetworkId() ? true : false;
            // While CONNECTED, a WiFi-up event is either a move to another network, which tears
            // down, or a return within the grace period, which cancels the pending delayed
            // disconnect.
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(LOG_TAG,
                            "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                    return;
                }
                LogUtils.d(LOG_TAG, "Wifi is connect NOW, try remove delay disable action");
                cancelDelayDisconnect();
                return;
            }
            LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true");

            boolean fromUser = isConnectFromUser();
            addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:"
                    + isCorrectNetworkId + " isConnectFromUser:" + fromUser);
            // The device connect starts only on the saved network while the saved-network timeout
            // is pending. A WiFi-up on another network during that wait is ignored, and the
            // timeout eventually fires.
            if (isCorrectNetworkId && fromUser) {
                addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                // Cancelling the timeout also clears the from-user flag, so a second WiFi-up event
                // does not start another device connect.
                cancelWifiConnectTimeout();
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                connectToDevice();
            }
        } else {
            addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a saved-network connect is pending, a drop is left to the timeout. Otherwise a
            // CONNECTED session gets the 10 s grace period and any other state disconnects at
            // once.
            if (!isConnectFromUser()) {
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    scheduleDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Uses the WiFi gateway as the device address, falling back to DEVICE_IP when none is
     * reported. A mismatch is only logged, and the sync still starts from the
     * lockWiFiNetworkIfNeeded callback.
     */
    private static void connectToDevice() {
        addPrepareLog("192.72.1.1");
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway == null ? BuildConfig.DEVICE_IP : gateway;
        addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals(BuildConfig.DEVICE_IP)) {
            addConnectLog(
                    "（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startDeviceConnect();
            }
        });
    }

    /**
     * Takes the id of the network the phone is on now, so it has to run while the dashcam WiFi is
     * still connected.
     */
    private static void saveNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkIdToPrefs(savedNetworkId);
    }

    private static void saveNetworkIdToPrefs(int networkId) {
        ContextForever.get()
                .getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", networkId)
                .apply();
    }

    /**
     * Does nothing until a sync has filled settings.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), settings.ssid, settings.password);
        }
    }

    /**
     * The string has to match a State constant name exactly; State.valueOf throws
     * IllegalArgumentException otherwise.
     */
    public static synchronized void setState(String state) {
        setState(State.valueOf(state));
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveStreamURL() {
        return rtspLive;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    /**
     * While a sync thread exists, further calls return without starting another one.
     */
    private static synchronized void startDeviceSync() {
        if (connectThread != null) {
            return;
        }
        addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                // Record status serves as the reachability check. Only an isOK() reply continues;
                // anything else goes to disConnect through onDeviceSyncFailed.
                RecordResponse record = DeviceApi.getRecordStatus(sync(RecordResponse.class));
                addConnectLog("检查指令执行状态：" + record.status);
                if (!record.isOK()) {
                    addConnectLog("连接返回错误数据（" + record.status + "）");
                    onDeviceSyncFailed();
                } else {
                    recordStatus = record.recording;
                    addConnectLog("检查指令执行成功");
                    // From here on, results are only logged. camId and isSD1 change only when
                    // their own replies are OK and otherwise keep earlier values.
                    addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(sync()).isOK());
                    settings = DeviceApi.getAllSettings(sync(AllSettingsResponse.class));
                    addConnectLog("获取设备设置完成：" + settings.isOK());
                    settings.cameraMenu =
                            DeviceApi.getProperties("Camera.Menu.*", sync(CameraMenuResponse.class));
                    addConnectLog("获取CameraMenu完成：" + settings.cameraMenu.isOK());
                    NetWiFiResponse netWiFi =
                            DeviceApi.getProperties("Net.WIFI_AP.*", sync(NetWiFiResponse.class));
                    settings.ssid = netWiFi.ssid;
                    settings.password = netWiFi.password;
                    addConnectLog("获取NetWiFi完成：" + netWiFi.isOK());
                    RtspAVResponse av = DeviceApi.getProperties("Camera.Preview.RTSP.av",
                            sync(RtspAVResponse.class));
                    rtspLive = getRTSPPrefix() + "/liveRTSP/av" + av.line;
                    addConnectLog("获取RTSPAV完成：" + av.isOK());
                    CamIdResponse camID = DeviceApi.getCamID(sync(CamIdResponse.class));
                    if (camID.isOK()) {
                        camId = camID.camId;
                    }
                    GetSDResponse sdStatus = DeviceApi.getSDStatus(sync(GetSDResponse.class));
                    if (sdStatus.isOK()) {
                        isSD1 = sdStatus.sd1;
                    }
                    fetchAllSettingStatus = SettingsStatus.SETTINGS_STATUS_DONE;
                    onDeviceSynced();
                }
                // Cleared on both branches so a later connect can start a fresh sync thread.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Acts only when isAdvanceConnect() is true. It drops the link and disables the saved network,
     * sending a local ACTION_DR_DISABLE_SSID_FAILED broadcast if disabling is refused.
     */
    private static void disableSavedWifi() {
        if (!isAdvanceConnect()) {
            LogUtils.d(LOG_TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                final Intent intent = new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED");
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
            }
        }
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Current connection state, starting at IDLE and read and written through synchronized
     * accessors.
     */
    private static State state = State.IDLE;

    /**
     * Every call logs and posts the status through postStatus, even when the new state equals the
     * old one.
     */
    public static synchronized void setState(State newState) {
        LogUtils.d(LOG_TAG, "setState:" + newState);
        state = newState;
        postStatus(newState);
    }

    /**
     * Replaces any pending timeout with a new 20 s task that logs the failure and disconnects.
     */
    private static synchronized void scheduleWifiConnectTimeout() {
        cancelWifiConnectTimeout();
        wifiConnectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                addConnectLog("自动连接记录仪WiFi超时");
                addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(wifiConnectTimeoutTask, WIFI_CONNECT_TIMEOUT);
    }

    private static synchronized void cancelWifiConnectTimeout() {
        if (wifiConnectTimeoutTask != null) {
            handler.removeCallbacks(wifiConnectTimeoutTask);
            wifiConnectTimeoutTask = null;
        }
    }

    /**
     * At most one delayed disconnect is pending at a time, so rescheduling restarts the delay.
     */
    private static synchronized void scheduleDelayDisconnect(long delay) {
        cancelDelayDisconnect();
        LogUtils.d(LOG_TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(LOG_TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, delay);
    }

    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(LOG_TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Creates a new monitor on each call. Connect and disconnect events both go to
     * handleWifiStateChange, WiFi being turned off disconnects at once, and WiFi being turned on
     * is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(LOG_TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(LOG_TAG, "onWiFiDisconnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(LOG_TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(LOG_TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Null-checked, so it can be called when no monitor was started; clearing the field lets the
     * next connect create a fresh one.
     */
    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }
}
