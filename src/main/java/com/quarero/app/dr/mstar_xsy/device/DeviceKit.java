/*
 * Keeps the connection state for a recording device reached over its WiFi hotspot in static
 * fields, and drives the connect and disconnect sequence. connect() marks the state CONNECTING and
 * starts a WiFi monitor. If WiFi is already up it probes the device; otherwise it enables the
 * saved device network under a timeout, and the resulting WiFi event leads to the probe. Probing
 * takes the gateway as the device IP, locks the network, then runs a background thread that reads
 * record status, time, properties, settings and camera id before the state becomes CONNECTED. WiFi
 * loss, timeouts and failed probes all end in disConnect(). init() must run first because every
 * timer posts to its Handler.
 */
package com.quarero.app.dr.mstar_xsy.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_xsy.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_xsy.device.beans.CameraMenuResponse;
import com.quarero.app.dr.mstar_xsy.device.beans.PropertiesResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {

    private static final String TAG = "DeviceKit";

    /**
     * Starts at the default device IP; connectDevice overwrites it with the WiFi gateway, and the
     * HTTP and RTSP prefixes are built from its current value.
     */
    public static String deviceIP = "192.72.1.1";

    /**
     * Filled from the record-status reply on each fetch and by the isRecording(boolean) setter.
     */
    public static boolean recordStatus;

    /**
     * Recreated on every fetch whose record check succeeds and holds firmware version, SSID and
     * password; null until then, which saveSsidAndPwdToSync checks for.
     */
    public static PropertiesResponse propertiesResponse;

    public static AllSettingsResponse settings;

    public static boolean sdcardFormatted;

    /**
     * Moves to DONE at the end of a successful fetch; this class never sets it back to
     * in-progress.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    /**
     * Grace period while CONNECTED: a WiFi drop disconnects only if WiFi has not come back on the
     * saved network within this time.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000L;

    public static String camId;


    /**
     * Created by init() with the no-argument constructor, so it is bound to the calling thread's
     * Looper; all timeouts and the delayed net-bridge start run there.
     */
    private static Handler handler;
    private static String[] digits = {"0", "1", "2", "3", "4", "5"};
    private static int retryCount = 0;
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Non-null while a fetch thread runs, which stops fetchDeviceInfo from starting a second one;
     * the thread clears it when it finishes.
     */
    private static Thread connectThread;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Network id of the device WiFi, -1 when none; WiFi events compare the current network id
     * against it to decide whether this is still the device network.
     */
    private static int savedNetworkId = -1;
    /**
     * Besides being the pending timeout, a non-null value marks a saved-WiFi connect this class
     * started; isConnectFromUser reads exactly that.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisconnectTask;

    /**
     * How long the saved device network gets to connect before the attempt is abandoned.
     */
    private static final long SAVED_WIFI_TIMEOUT = 20 * 1000L;

    public synchronized static DrHelper.State getState() {
        return DeviceKit.state;
    }

    public static boolean isConnecting() {
        return DeviceKit.state == DrHelper.State.CONNECTING;
    }

    public static boolean isConnected() {
        return DeviceKit.state == DrHelper.State.CONNECTED;
    }

    public static boolean isDisconnected() {
        return DeviceKit.state == DrHelper.State.DISCONNECTED;
    }

    public static boolean isIdle() {
        return DeviceKit.state == DrHelper.State.IDLE;
    }

    public static boolean isDisconnecting() {
        return DeviceKit.state == DrHelper.State.DISCONNECTING;
    }

    public static boolean isRecording() {
        return DeviceKit.recordStatus;
    }

    /**
     * Must run on a thread with a Looper and before connect(); otherwise the postDelayed calls on
     * handler fail with a null handler.
     */
    public static void init() {
        DeviceKit.handler = new Handler();
    }

    public static void switchDevice() {
    }

    /**
     * The state is set first because handleDeviceConnected ignores success unless CONNECTING, and
     * the monitor starts before any WiFi action so events caused by enabling the saved network are
     * delivered.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * The monitor is stopped before disableSavedWifi drops the WiFi, so that drop is not handled
     * again as a state change; the state moves to DISCONNECTED only from CONNECTED or CONNECTING,
     * leaving IDLE untouched.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        new RuntimeException("disConnect trace").printStackTrace();
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisConnect();
        disableSavedWifi();
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * Setter that shares its name with the isRecording() getter.
     */
    public static void isRecording(boolean recording) {
        DeviceKit.recordStatus = recording;
    }

    public static void onWifiStateChanged() {
        handleWifiStateChanged();
    }

    public static void onDeviceCheckSucceeded() {
        handleDeviceConnected();
    }

    public static void onDeviceCheckFailed() {
        handleDeviceCheckFailed();
    }

    private static void handleDeviceCheckFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Runs on the fetch thread; the CONNECTING guard discards a success that arrives after a
     * disconnect already changed the state.
     */
    private static void handleDeviceConnected() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // Stored before switching to CONNECTED so the WiFi-change checks compare against the
        // network the device answered on, and a later connectSavedWifi can re-enable it.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        // The net bridge is opt-in through a private preference, and it starts one second later on
        // the handler thread.
        boolean enable_net_bridge = ContextForever.get()
                .getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_xsy", Context.MODE_PRIVATE)
                .getBoolean("enable_net_bridge", false);
        if (enable_net_bridge) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Synchronized together with the connectThread check, so concurrent calls start at most one
     * fetch.
     */
    private static synchronized void fetchDeviceInfo() {
        if (connectThread != null) {
            // 已经启动则直接返回
            return;
        }

        DrHelper.addConnectLog("开始连接设备");

        connectThread = new Thread() {
            @Override
            public void run() {
                RecordResponse recordResponse = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                DrHelper.addConnectLog("检查指令执行状态：" + recordResponse.status);
                // Only the record-status reply decides success or failure; the later requests are
                // logged and stored whatever their result.
                if (recordResponse.isOK()) {
                    recordStatus = recordResponse.recording;
                    DrHelper.addConnectLog("检查指令执行成功");
                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());

                    //失败也走成功逻辑。
                    propertiesResponse = new PropertiesResponse();
                    CameraMenuResponse cameraMenuResponse = DeviceApi.getProperties("Camera.*", ApiCallback.sync(CameraMenuResponse.class));
                    DrHelper.addConnectLog("获取CameraMenu完成：" + cameraMenuResponse.isOK());
                    propertiesResponse.fwVersion = cameraMenuResponse.fwVersion;
                    NetWiFiResponse netWiFi = DeviceApi.getProperties("Net.WIFI_AP.*", ApiCallback.sync(NetWiFiResponse.class));
                    propertiesResponse.ssid = netWiFi.ssid;
                    propertiesResponse.password = netWiFi.password;
                    DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFi.isOK());

                    // Replaced by the reply object even when it is not OK, so callers should check
                    // settings.isOK() rather than null.
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
                    CamIdResponse camIdResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    // On a failed reply camId keeps the value from an earlier connection, or stays
                    // null.
                    if (camIdResponse.isOK()) {
                        camId = camIdResponse.camId;
                    }
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    onDeviceCheckSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + recordResponse.status + "）");
                    onDeviceCheckFailed();
                }
                // Cleared after the success or failure callback, which allows the next connect to
                // start a new fetch.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * Starts a fresh connect log for every attempt; with WiFi down the flow waits for the saved
     * network instead of probing.
     */
    private static void checkWifiAndConnect() {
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

    private static void connectDevice() {
        DrHelper.addPrepareLog("192.72.1.1");
        // A null gateway falls back to the default IP; any other gateway only adds a warning log,
        // and the probe still goes to that gateway.
        String gateway = WiFiUtils.getInstance().getGateway();
        if (gateway == null) {
            gateway = "192.72.1.1";
        }
        deviceIP = gateway;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.72.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // The device check starts only in the callback, after the WiFi network has been locked
        // when needed.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startDeviceCheck();
            }
        });
    }

    /**
     * A new monitor is created on each connect. Connect and disconnect events go through
     * handleWifiStateChanged, WiFi being switched off disconnects at once, and WiFi being switched
     * on is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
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
     * Cases: while CONNECTED, a reconnect to the saved network cancels the pending grace
     * disconnect, and any other network disconnects at once. While not connected, the probe starts
     * only if this is the saved network and a saved-WiFi connect is pending. A WiFi drop while
     * that connect is pending is ignored; otherwise it gets the grace period when CONNECTED or
     * disconnects at once.
     */
    private static void handleWifiStateChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (DeviceKit.isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean connectFromUser = isConnectFromUser();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, " +
                        "isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + connectFromUser);
                if (isCorrectNetworkId && connectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    // Cancelling the timeout also clears the from-user flag, so later WiFi events
                    // in this attempt do not start a second probe.
                    cancelConnectTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    connectDevice();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");

            boolean isConnectFromUser = isConnectFromUser();
            if (!isConnectFromUser) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");

                if (DeviceKit.isConnected()) {
                    scheduleDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Runs when WiFi is down. The stored id is validated by loadNetworkId, and a missing or
     * invalid id ends the attempt with a hint in the result log.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();

        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            // Blocks the calling thread for 100 ms between dropping the current WiFi and enabling
            // the saved one.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Scheduled before enableWifi so the WiFi-connected event it may cause already sees
            // isConnectFromUser() as true.
            scheduleConnectTimeout();

            boolean enableSuccess = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (enableSuccess) {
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
     * Acts only in advance-connect mode, and only when a stored id still exists. If the network
     * cannot be disabled, a local broadcast reports it.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int saveId = loadNetworkId();
        if (saveId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean disableResult = WiFiUtils.getInstance().disableWifi(saveId);
            if (!disableResult) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * True from scheduleConnectTimeout until cancelConnectTimeout runs, which also happens when
     * the timeout fires, because its disConnect cancels it.
     */
    private static synchronized boolean isConnectFromUser() {
        return connectTimeoutTask != null;
    }

    /**
     * Any earlier timeout is cancelled first, so at most one is pending; when it fires after 20 s
     * it logs hints and disconnects.
     */
    private static synchronized void scheduleConnectTimeout() {
        cancelConnectTimeout();

        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(connectTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    /**
     * Persisting the id lets the next connect re-enable this network when WiFi is off.
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }


    private static void saveNetworkId(int savedNetworkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", savedNetworkId)
                .apply();
    }

    /**
     * Cancels the previous delayed disconnect, so repeated WiFi drops restart the countdown rather
     * than stacking tasks.
     */
    private static synchronized void scheduleDelayDisConnect(long delay) {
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
     * Returns the stored id only while the system still knows that network; a stale id is
     * overwritten with -1, and -1 is also returned when nothing was ever saved.
     */
    public static int loadNetworkId() {

        int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .getInt("SP_NETWORK_ID", -1);

        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }

        saveNetworkId(-1);
        return -1;
    }

    // Checks whether the phone's WiFi address shares the default device IP's prefix.
    private static boolean isOnDeviceSubnet() {
        String wifiIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.72.1.1, My IP:" + wifiIP);
        if (!TextUtils.isEmpty(wifiIP)) {
            // The phone address is cut before its last dot and then matched as a plain text prefix
            // of the default IP; an address with no dot, or an empty one, gives false.
            int lastIndexOf = wifiIP.lastIndexOf(".");
            if (lastIndexOf != -1) {
                return "192.72.1.1".startsWith(wifiIP.substring(0, lastIndexOf));
            }
        }
        return false;
    }

    /**
     * Every transition is posted through DrHelper.postStatus, so observers see each state change,
     * including repeats of the same state.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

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
     * One formatter shared by all calls, producing hours to milliseconds with English digits.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    private static String formatCurrentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Builds a new formatter on each call in the default locale and ends the date with a newline.
     */
    private static String formatCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * The string must match an enum constant name exactly; otherwise valueOf throws
     * IllegalArgumentException.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    private static StringBuilder logBuilder;

    /**
     * Read at call time, so the prefix follows the gateway chosen by connectDevice.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String rtspLive;

    /**
     * Returns whatever rtspLive last held; this class itself never assigns it.
     */
    public static String getLiveStreamURL() {
        return rtspLive;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    /**
     * Public entry to the probe; repeated calls while a fetch runs do nothing.
     */
    public static void startDeviceCheck() {
        DeviceKit.fetchDeviceInfo();
    }

    /**
     * Does nothing before a successful fetch; otherwise stores the device SSID and password under
     * the current DRApplication code.
     */
    public static void saveSsidAndPwdToSync() {
        if (propertiesResponse != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), propertiesResponse.ssid, propertiesResponse.password);
        }
    }

}
