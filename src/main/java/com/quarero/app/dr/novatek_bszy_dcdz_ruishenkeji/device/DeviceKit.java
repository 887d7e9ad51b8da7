/*
 * Drives a dashcam connection as shared static state. connect() sets the state to CONNECTING,
 * starts a Wi-Fi monitor, then either talks to the device over the current Wi-Fi or re-enables the
 * Wi-Fi network id saved after the last success. Wi-Fi events go through
 * handleWifiConnectivityChanged, which starts the device check, ignores the event, or tears down.
 * The device check runs on one background thread and reports through onDeviceApiSucceeded or
 * onDeviceApiFailed; success starts the heartbeat and UDP notifications, and disConnect undoes
 * everything. Timers run on mainHandler, so init() must run before connect().
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.UdpServerListener;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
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

    /**
     * Set by the device check from the device's camera id, with "front" as the fallback;
     * getLiveStreamURL and OliErrorKit read it.
     */
    public static String camId;
    public static boolean rtspTCP;
    /**
     * Parsed from the device's "Camera.Preview.RTSP.av" property during the device check; it keeps
     * its previous value when that property is empty.
     */
    public static int camLine;
    public static String rtspLive;
    private static int retryCount = 0;
    private static final String TAG = "DeviceKit";
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * Milliseconds allowed for the saved Wi-Fi to connect after connectSavedWifi enables it.
     */
    private static final long SAVED_WIFI_TIMEOUT = 20000;
    /**
     * Grace period in milliseconds after Wi-Fi drops while CONNECTED, before disConnect runs.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    /**
     * Id of the dashcam's Wi-Fi network, compared with the current network id on every Wi-Fi
     * change; -1 means none is known.
     */
    private static int savedNetworkId = -1;
    /**
     * Written only through setState, which also posts each change to DrHelper.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Becomes DONE only at the end of a successful device check and is not reset anywhere here.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * Replaced by the Wi-Fi gateway in connectToDevice; this literal is the fallback when the
     * gateway is null.
     */
    public static String deviceIP = "192.72.1.1";

    /**
     * Created by init(); every timer and the delayed net bridge start are posted on it.
     */
    private static Handler mainHandler;
    private static UdpServerListener udpListener;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Non-null only while a saved Wi-Fi join is pending, and handleWifiConnectivityChanged treats
     * that as a connection the user started.
     */
    private static Runnable wifiTimeoutTask;
    private static Runnable delayDisConnectTask;

    /**
     * Non-null while a device check is running, which blocks a second one; the check's thread
     * clears it when finished.
     */
    private static Thread connectThread;
    private static StringBuilder stringBuilder;

    /**
     * Filled by the device check, then changed in place by OliErrorKit when the device reports
     * stream changes.
     */
    public static AllSettingsResponse settings;
    public static boolean sdcardFormatted;
    public static boolean recordStatus;
    private static String[] indexLabels = {"0", "1", "2", "3", "4", "5"};
    private final static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    public static void init() {
        mainHandler = new Handler();
    }

    public static String getLiveStreamURL() {
        String path;

        switch (camLine) {
            case 1:
                path = "/liveRTSP/av1";
                break;
            case 2:
                path = "/liveRTSP/v1";
                break;
            case 3:
                path = "/liveRTSP/av2";
                break;
            case 5:
                path = "/liveRTSP/v3";
                break;
            case 6:
                path = "/liveRTSP/v2";
                break;
            case 7:
                // Needs a non-null camId; the device check sets it to at least "front".
                if (!camId.equals("front")) {
                    path = "/liveRTSP/av5";
                } else {
                    path = "/liveRTSP/av4";
                }
                break;
            default:
                path = "/liveRTSP/av4";
                break;
        }
        rtspLive = getRTSPPrefix() + path;
        return rtspLive;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    public static boolean isDisconnecting() {
        return state == DrHelper.State.DISCONNECTING;
    }

    public static boolean isDisconnected() {
        return state == DrHelper.State.DISCONNECTED;
    }

    public static boolean isConnecting() {
        return state == DrHelper.State.CONNECTING;
    }

    public static boolean isConnected() {
        return state == DrHelper.State.CONNECTED;
    }

    public static boolean isIdle() {
        return state == DrHelper.State.IDLE;
    }

    public static boolean supportTakePhoto() {
        return true;
    }

    public static boolean isRecording() {
        return recordStatus;
    }

    private static String currentTimeString() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String currentDateString() {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * A pending timeout means connectSavedWifi started the current Wi-Fi join.
     */
    private static synchronized boolean isWifiTimeoutScheduled() {
        return wifiTimeoutTask != null;
    }

    private static synchronized void cancelWifiTimeout() {
        if (wifiTimeoutTask != null) {
            mainHandler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    /**
     * Any earlier timeout is replaced, so only one is pending; if it fires before Wi-Fi connects
     * to the saved network, the whole connection is torn down.
     */
    private static synchronized void startWifiTimeout() {
        cancelWifiTimeout();

        wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        mainHandler.postDelayed(wifiTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    private static synchronized void cancelDelayedDisconnect() {
        if (delayDisConnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    /**
     * Gives Wi-Fi a chance to come back: if it reconnects to the same network before the delay
     * ends, handleWifiConnectivityChanged cancels this task.
     */
    private static synchronized void startDelayedDisconnect(long delay) {
        cancelDelayedDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisConnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        mainHandler.postDelayed(delayDisConnectTask, delay);
    }

    /**
     * Returns the stored network id only if the system still knows it; otherwise it stores -1 so
     * later calls skip the lookup, and returns -1.
     */
    public static int loadNetworkId() {
        int id = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
            return id;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static boolean isDeviceOnSameSubnet() {
        final String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.72.1.1, My IP:" + myIP);
        if (TextUtils.isEmpty(myIP)) {
            return false;
        }

        final int lastDotIndex = myIP.lastIndexOf(".");
        if (lastDotIndex == -1) {
            return false;
        }

        return "192.72.1.1".startsWith(myIP.substring(0, lastDotIndex));
    }

    private static void handleDeviceConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * A late success is dropped unless the state is still CONNECTING, for example after disConnect
     * has already run. Otherwise it starts the heartbeat, stores the network id for later
     * reconnects, sets CONNECTED and starts listening for UDP notifications.
     */
    private static void handleDeviceConnected() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        DrHelper.get().startHeartBeat();
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        startUdpListener();

        final SharedPreferences oliPref = ContextForever.get()
                .getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji",
                        Context.MODE_PRIVATE);
        final boolean enableNetBridge = oliPref.getBoolean("enable_net_bridge", false);

        // The net bridge only starts when its preference is on, one second after the connection
        // succeeds.
        if (enableNetBridge) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Wi-Fi up while CONNECTED: a different network id disconnects, the same one cancels the grace
     * disconnect. Wi-Fi up while not CONNECTED starts the device check only if the id matches the
     * saved one and a saved-Wi-Fi timeout is pending. Wi-Fi down is ignored while that timeout is
     * pending, because connectSavedWifi itself drops Wi-Fi first. Otherwise it starts the grace
     * period when CONNECTED, or disconnects at once.
     */
    private static void handleWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();

            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayedDisconnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isWifiTimeoutScheduled();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" +
                        isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");

                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    // The join succeeded, so the timeout must not fire during the device check.
                    cancelWifiTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");

                    connectToDevice();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!isWifiTimeoutScheduled()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayedDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Uses the Wi-Fi gateway as the device address. A mismatch with WiFiUtils.getMStarGateway() is
     * only logged, and the connection still proceeds. The device check starts from the network
     * lock callback, not directly.
     */
    private static void connectToDevice() {
        DrHelper.addPrepareLog("192.72.1.1");
        deviceIP = WiFiUtils.getInstance().getGateway();
        if (deviceIP == null) {
            deviceIP = "192.72.1.1";
        }
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals(WiFiUtils.getMStarGateway())) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startDeviceConnect();
            }
        });
    }

    /**
     * Kept both in memory, for handleWifiConnectivityChanged, and in preferences, for the next
     * connectSavedWifi.
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * Only in advance-connect mode: drops Wi-Fi and disables the saved dashcam network. If
     * disabling fails, a local broadcast reports it.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }

        int savedId = loadNetworkId();
        // The -1 "none" value is skipped.
        if (savedId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(savedId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    public static void onWifiConnectivityChanged() {
        handleWifiConnectivityChanged();
    }

    public static void onDeviceApiSucceeded() {
        handleDeviceConnected();
    }

    public static void onDeviceApiFailed() {
        handleDeviceConnectFailed();
    }

    /**
     * Synchronized and guarded by connectThread, so at most one check runs at a time. Its blocking
     * calls run in order: record status, time sync, all settings, Wi-Fi credentials, camera id and
     * stream line. A failed first call ends the check through onDeviceApiFailed.
     */
    private static synchronized void runDeviceCheck() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                RecordResponse resp = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                DrHelper.addConnectLog("检查指令执行状态：" + resp.status);
                if (resp.isOK()) {
                    recordStatus = resp.recording;

                    DrHelper.addConnectLog("检查指令执行成功");

                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());

                    final AllSettingsResponse settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    // Published before ssid and password are filled in below.
                    DeviceKit.settings = settings;
                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
                    final NetWiFiResponse netWiFiResponse = DeviceApi.getProperties("Net.WIFI_AP.CryptoKey", ApiCallback.sync(NetWiFiResponse.class));
                    settings.ssid = netWiFiResponse.ssid;
                    settings.password = netWiFiResponse.password;
                    DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFiResponse.isOK());
                    // When the device returns no SSID, the phone's current SSID is stored instead.
                    if (TextUtils.isEmpty(settings.ssid)) {
                        settings.ssid = WiFiUtils.getInstance().getSSID();
                    }

                    CamIdResponse camIdResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    if (camIdResponse.isOK()) {
                        camId = camIdResponse.camId;
                    }
                    // camId keeps any earlier value when the response is not OK, and falls back to
                    // "front" only when it is empty.
                    if (TextUtils.isEmpty(camId)) {
                        camId = "front";
                    }

                    RtspAVResponse rtspAVResp = DeviceApi.getProperties("Camera.Preview.RTSP.av", ApiCallback.sync(RtspAVResponse.class));
                    if (!TextUtils.isEmpty(rtspAVResp.line)) {
                        camLine = Integer.parseInt(rtspAVResp.line);
                    }
                    DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAVResp.isOK());

                    // Marked DONE just before the success callback, so code reacting to CONNECTED
                    // already sees DONE.
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    DeviceKit.onDeviceApiSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + resp.status + "）");
                    DeviceKit.onDeviceApiFailed();
                }
                // Runs after either callback, so a new connect can start another check.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Drops the current Wi-Fi and waits 100 ms. It arms the timeout before enabling the saved
     * network, because the connected event that follows only starts the device check while a
     * timeout is pending. With no saved network, it disconnects at once.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelWifiTimeout();
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" +
                    WiFiUtils.getInstance().getSSID(savedNetworkId));

            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startWifiTimeout();

            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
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

    private static void saveNetworkId(int id) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", id)
                .apply();
    }

    /**
     * Each call creates a new monitor. Wi-Fi being switched off disconnects at once, while connect
     * and disconnect events both go to handleWifiConnectivityChanged.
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
                disConnect();
            }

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
        });
        wifiMonitor.start();
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * Does nothing if a listener already exists; each message the device pushes is handed to
     * OliErrorKit.parse.
     */
    private static void startUdpListener() {
        if (udpListener == null) {
            udpListener = new UdpServerListener(new UdpServerListener.Callback() {
                @Override
                public void onNotify(String code) {
                    OliErrorKit.parse(code);
                }
            });
            udpListener.startListener();
        }
    }

    private static void stopUdpListener() {
        if (udpListener != null) {
            udpListener.stopListener();
            udpListener = null;
        }
    }

    public static void isRecording(boolean status) {
        recordStatus = status;
    }

    /**
     * The text must match a DrHelper.State constant name exactly, since Enum.valueOf throws
     * IllegalArgumentException otherwise.
     */
    public synchronized static void setState(String value) {
        setState(DrHelper.State.valueOf(value));
    }

    /**
     * Posts every call to DrHelper, even when the state does not change.
     */
    public synchronized static void setState(DrHelper.State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        state = newState;
        DrHelper.postStatus(newState);
    }

    public static void startDeviceConnect() {
        runDeviceCheck();
    }

    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * Teardown order: release the Wi-Fi lock, stop the heartbeat and UDP, stop the monitor and
     * both timers so no pending callback runs again, disable the saved Wi-Fi, then update the
     * state. Only CONNECTED or CONNECTING become DISCONNECTED, so an IDLE or DISCONNECTED state is
     * not posted again.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");

        DrHelper.get().stopHeartBeat();
        stopUdpListener();

        // Logs the call stack of whoever requested the disconnect
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopWifiMonitor();
        cancelWifiTimeout();
        cancelDelayedDisconnect();
        disableSavedWifi();

        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }

        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void connect() {
        // Must come first: handleDeviceConnected ignores success unless the state is CONNECTING.
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Starts a fresh connect log. With Wi-Fi already up it goes straight to the device; otherwise
     * it tries the saved dashcam network.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectToDevice();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    public static void switchDevice() {
    }

    /**
     * Does nothing until a device check has stored settings.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            DrHelper.saveDVRWifiInfo( DRApplication.code(),settings.ssid, settings.password);
        }
    }
}
