/*
 * Manages one process-wide connection to a dash-camera over its WiFi hotspot, with all state held
 * in static fields. connect() sets CONNECTING, starts a WiFi monitor, and either uses the current
 * WiFi or rejoins the saved network under a 20 s timeout. Once the expected network is up,
 * connectDeviceWithIp takes the gateway as the device address and starts DeviceMinaEngine, whose
 * start callback runs a background handshake. The handshake fetches the device description over
 * HTTP, reads the record status, sets the device time, then waits for settings notifications to
 * fill the static fields. Success moves to CONNECTED; every failure path funnels into disConnect,
 * which tears down the monitor, timers, engine, WiFi binding and net bridge. init() must run
 * first, because the delayed tasks post to mainHandler.
 */
package com.quarero.app.dr.jieli.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.quarero.app.dr.jieli.device.beans.DevDesc;
import com.quarero.app.dr.jieli.device.beans.DeviceResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.OKHttpUtil;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 设备管理
 */
public class DeviceKit {
    private static final String TAG = "DeviceKit";

    /**
     * Action of the local broadcast that handleNotify sends for topics it does not store; extras
     * carry refresh=false, a null msg and the topic.
     */
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.jieli.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    /**
     * Default device address, used when the WiFi reports no gateway; HTTP and RTSP URLs are built
     * from whatever value this holds.
     */
    public static String deviceIP = "192.168.1.1";

    /**
     * The nine settings from uuid to wifiPWD are filled by handleNotify from device notifications;
     * allSettingsReady treats the connection as ready only once every one of them is non-null.
     */
    public static String uuid;
    public static String photoReso;
    public static String videoReso;
    public static String videoDate;
    public static String videoParCar;
    public static String boardVoice;
    public static String videoMic;
    public static String wifiSSID;
    public static String wifiPWD;

    /**
     * Mode code checked by isPhotoMode (2) and isVideoMode (0).
     */
    public static int currentMode;
    /**
     * 1 means recording; written by the connect thread from getRecordStatus and by
     * isRecording(int).
     */
    public static int recordStatus;
    public static int sdcardStatus;
    public static int gsensorLevel;

    public static boolean sdcardFormatted;
    /**
     * The connect thread sets ING before waiting for settings, then DONE or ERROR depending on the
     * outcome.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    // a system wifi notwork id
    private static int networkId = -1;

    public static String fwVersion;

    /**
     * Set by the connect thread from fetchDevDesc; getLiveRtspUrl chooses the stream path from it.
     */
    public static DevDesc devDesc;

    private static StringBuilder logBuilder;

    /**
     * Written and read through the synchronized setState/getState; the isX checks read it without
     * the lock.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    private static WifiStateMonitor wifiStateMonitor;

    /**
     * Created by init() on the calling thread's looper; the connect timeout, the delayed
     * disconnect and the net bridge start all run on it.
     */
    private static Handler mainHandler;

    /**
     * Non-null only while its delayed task is pending; isConnectFromUser reads a pending connect
     * timeout as a user-started connect in progress.
     */
    private static Runnable connectTimeoutTask;
    private static Runnable delayDisConnectTask;

    /**
     * Prevents a second handshake thread from starting; the thread clears it at the end of its
     * run.
     */
    private static Thread connectThread;

    /**
     * 20 s for the saved WiFi to come up before disConnect; the 10 s value below is the grace
     * period after a WiFi drop while CONNECTED.
     */
    private static final long CONNECT_WIFI_TIMEOUT = 1000 * 20;
    public static final long RECONNECT_WIFI_TIMEOUT = 1000 * 10;

    /**
     * Keeps the joined network id in memory and in preferences, so later WiFi events can be
     * compared with it and loadNetworkId can rejoin it.
     */
    private static void saveCurrentNetworkId() {
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkIdToPrefs(networkId);
    }

    private static void saveNetworkIdToPrefs(int networkId) {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        preferences.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Replaces any pending timeout. If the expected network has not connected within 20 s, it logs
     * advice and disconnects; handleWifiConnectivityChanged cancels it once that network connects.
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
        mainHandler.postDelayed(connectTimeoutTask, CONNECT_WIFI_TIMEOUT);
    }

    /**
     * Schedules a disconnect after delay, replacing any earlier one; a WiFi reconnect to the same
     * network id cancels it.
     */
    private static synchronized void startDelayDisConnect(long delay) {
        cancelDelayDisConnect();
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
     * Connected and disconnected events both go to handleWifiConnectivityChanged, which reads the
     * current WiFi state itself, while disabling WiFi disconnects at once. Each call creates a new
     * monitor; stopWifiMonitor stops whichever one is current.
     */
    private static void startWifiMonitor() {

        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiChanged();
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

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiChanged();
            }
        });
        wifiStateMonitor.start();
    }

    /**
     * 取消连接超时
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            mainHandler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisConnect() {
        if (delayDisConnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    /**
     * 加载所有设置
     *
     * @return 设置加载结果
     */
    private static boolean waitForAllSettings() {
        long beginTime = System.currentTimeMillis();
        while (true) {
            if (allSettingsReady()) {
                DrHelper.addConnectLog("获取所有设置w完成");
                LogUtils.d(TAG, "All Setting ready!");
                break;
            } else if (System.currentTimeMillis() - beginTime > 5 * 1000) {
                DrHelper.addConnectLog("获取所有设置超时");
                LogUtils.d(TAG, "Load Settings Timeout");
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return allSettingsReady();
    }

    /**
     * Empty strings count as received; only null means a notification has not arrived yet.
     */
    private static boolean allSettingsReady() {
        return allNotNull(
                uuid,
                photoReso,
                videoReso,
                videoDate,
                videoParCar,
                boardVoice,
                videoMic,
                wifiSSID,
                wifiPWD
        );
    }

    private static boolean allNotNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    public static void startEngine() {
        startConnectEngine();
    }

    /**
     * 检查设备状态
     */
    public static void checkApi() {
        connectDevice();
    }

    public static void dispatchNotify(DeviceResponse response) {
        handleNotify(response);
    }


    /**
     * Every state change is also published through DrHelper.postStatus.
     */
    public synchronized static void setState(DrHelper.State state) {
        LogUtils.d("DeviceKit", "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

    /**
     * The string must match a DrHelper.State constant exactly, otherwise valueOf throws
     * IllegalArgumentException.
     */
    public synchronized static void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    public static boolean isPhotoMode() {
        return currentMode == 2;
    }

    public static boolean isVideoMode() {
        return currentMode == 0;
    }

    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * Stores the status before testing it, so it both updates recordStatus and reports whether the
     * status equals 1.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    private static String currentDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static String currentTimeString() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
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

    public static boolean isIdle() {
        return state == DrHelper.State.IDLE;
    }

    public static boolean isDisconnecting() {
        return state == DrHelper.State.DISCONNECTING;
    }

    private static boolean isDeviceIpMatched() {
        String phoneIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + "192.168.1.1" + ", My IP:" + phoneIP);
        if (TextUtils.isEmpty(phoneIP)) {
            return false;
        } else {
            int index = phoneIP.lastIndexOf(".");
            if (index == -1) {
                return false;
            } else {
                return "192.168.1.1".startsWith(phoneIP.substring(0, index));
            }
        }
    }

    /**
     * True only between connectSavedWifi arming the timeout and the expected network connecting or
     * the timeout firing.
     */
    private static synchronized boolean isConnectFromUser() {
        return connectTimeoutTask != null;
    }

    public static void onWifiChanged() {
        handleWifiConnectivityChanged();
    }

    /**
     * Must run before connect, on a thread with a Looper, because Handler() binds to the calling
     * thread's looper.
     */
    public static void init() {
        mainHandler = new Handler();
    }

    /**
     * CONNECTING is set first because handleCheckApiSucceeded later accepts the handshake result
     * only in that state.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static DevDesc fetchDevDesc() {
        return fetchDevDescFromDevice();
    }

    /**
     * Shared teardown for user disconnects and every failure path, and it may run more than once.
     * The printed exception only logs who called it. The monitor is stopped before
     * disableSavedWifi drops the link.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        RuntimeException exception = new RuntimeException("disConnect trace");
        exception.printStackTrace();

        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisConnect();
        DeviceMinaEngine.getInstance().stop();
        disableSavedWifi();
        // Only CONNECTED or CONNECTING become DISCONNECTED, so IDLE and other states are left
        // unchanged.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }

        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static boolean loadAllSettings() {
        return waitForAllSettings();
    }

    public static void onCheckApiSucceeded() {
        handleCheckApiSucceeded();
    }

    public static void onCheckApiFailed() {
        handleCheckApiFailed();
    }

    public static String getLiveRtspUrl() {
        if (devDesc != null && devDesc.isAC521x()) {
            return "rtsp://" + deviceIP + ":554/avi_pcma_rt";
        }
        return "rtsp://" + deviceIP + ":554/264_rt/XXX.sd";
    }

    /**
     * With WiFi up and the device CONNECTED, a different network id disconnects and the same id
     * cancels the grace-period disconnect. Otherwise the handshake proceeds only for the saved
     * network id during a user-started connect. With WiFi down, a user-started connect ignores the
     * drop, a CONNECTED device gets 10 s to recover, and any other state disconnects at once.
     */
    private static void handleWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isNetworkIdCorrect = (networkId == WiFiUtils.getInstance().getNetworkId());
            if (isConnected()) {
                if (isNetworkIdCorrect == false) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isUserConnect = isConnectFromUser();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isNetworkIdCorrect + " isConnectFromUser:" + isUserConnect);
            if (!isNetworkIdCorrect || !isUserConnect) {
                return;
            }
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
            // The expected network is up, so the 20 s timeout must not fire during the handshake.
            cancelConnectTimeout();
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");

            connectDeviceWithIp();
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            boolean isUserConnect = isConnectFromUser();
            if (isUserConnect) {
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
            if (isConnected()) {
                startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
            } else {
                disConnect();
            }
        }
    }

    /**
     * Runs the device handshake on a background thread and returns at once if one is already
     * running. The device counts as reachable only if appAccess returns an OK response without a
     * "msg" param; anything else goes to onCheckApiFailed.
     */
    private static void connectDevice() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                LogUtils.d(TAG, "1. getDeviceInfo..........");
                DeviceResponse rs = DeviceApi.appAccess(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态：" + (rs == null ? "NULL" : rs.errorNo()));
                if (rs != null && rs.isOK() && rs.param("msg") == null) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    // fetchDevDesc falls back to a default object, so devDesc is not null here;
                    // AC521x devices also get an 8 s heartbeat.
                    devDesc = fetchDevDesc();
                    if (devDesc.isAC521x()) {
                        DeviceMinaEngine.getInstance().startHeartBeat(8 * 1000);
                    }
                    DrHelper.addConnectLog("获取设备信息完成，isAC521x:" + devDesc.isAC521x());

                    //1.获取录像状态
                    rs = DeviceApi.getRecordStatus(ApiCallback.sync());
                    recordStatus = rs.paramInt("status", 0);
                    //2.设置系统时间
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    //3.获取机器的所有设置
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    // Settings arrive asynchronously through onNotify, so this blocks for up to
                    // about 5 s; if they do not all arrive, the connection is dropped.
                    if (loadAllSettings()) {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                        onCheckApiSucceeded();
                    } else {
                        DrHelper.addConnectLog("获取设置信息失败");
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                        disConnect();
                    }
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + (rs == null ? "NULL" : rs.errorNo()) + "）");
                    onCheckApiFailed();
                }
                // Reached after both outcomes, so a later checkApi can start a new thread.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Returns the thread it was given.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * Starts a fresh connect log. An existing WiFi link is used directly; without one, the saved
     * camera network is rejoined.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectDeviceWithIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Returns the stored id only while the system still knows that network; otherwise it resets
     * the stored value to -1 and returns -1.
     */
    public static int loadNetworkId() {
        int savedNetworkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(savedNetworkId)) {
            return savedNetworkId;
        }
        saveNetworkIdToPrefs(-1);
        return -1;
    }

    /**
     * Needs a stored network id. It drops the current WiFi, pauses 100 ms, arms the 20 s timeout
     * and then enables the saved network; a missing id or an enable failure disconnects.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        networkId = loadNetworkId();

        // -1 means no stored network.
        if (networkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Armed before enableWifi, so the connected event that follows passes
            // isConnectFromUser.
            startConnectTimeout();
            boolean success = WiFiUtils.getInstance().enableWifi(networkId);
            if (!success) {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                disConnect();
            } else {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
            return;
        }
    }

    /**
     * Passes the SSID and password from AP_SSID_INFO to DrHelper with the application code; either
     * may still be null if that notification has not arrived.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(
                DRApplication.code(),
                wifiSSID,
                wifiPWD
        );
    }

    /**
     * Applies only in advance-connect mode: drops the WiFi and disables the saved camera network,
     * and a failed disable is announced by local broadcast.
     */
    private static void disableSavedWifi() {
        boolean isAdvanceConnect = DrHelper.isAdvanceConnect();
        if (isAdvanceConnect == false) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }

        int savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean success = WiFiUtils.getInstance().disableWifi(savedNetworkId);
            if (!success) {
                LocalBroadcastManager
                        .getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Engine start runs checkApi, engine errors or stops run disConnect, and each notification
     * goes to handleNotify.
     */
    private static void startConnectEngine() {
        DrHelper.addConnectLog("启动连接引擎");
        LogUtils.d(TAG, "engineStart()");
        DeviceMinaEngine.getInstance().start(new DeviceMinaEngine.EngineListener() {
            @Override
            public void onEnginStarted() {
                LogUtils.d(TAG, "onEnginStarted() and checkAPI()");
                DrHelper.addConnectLog("连接引擎启动成功");
                checkApi();
            }

            @Override
            public void onEngineError(String msg) {
                LogUtils.d(TAG, "onEngineError:" + msg);
                disConnect();
            }

            @Override
            public void onEngineStopped() {
                LogUtils.d(TAG, "onEngineStopped()");
                DrHelper.addConnectLog("连接引擎停止");
                disConnect();
            }

            @Override
            public void onNotify(DeviceResponse rs) {
                dispatchNotify(rs);
            }
        });
    }

    private static void handleCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * A result that arrives after the state has left CONNECTING, for example after a disconnect,
     * is ignored. It saves the network id, sets CONNECTED and, if the net bridge preference is on,
     * starts the bridge 1 s later on mainHandler.
     */
    private static void handleCheckApiSucceeded() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.jieli", Context.MODE_PRIVATE);
        boolean enableNetBridge = preferences.getBoolean("enable_net_bridge", false);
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
     * Fetches dev_desc.txt over HTTP on port 8080 of deviceIP and parses it as JSON into DevDesc.
     */
    private static DevDesc fetchDevDescFromDevice() {
        Request request = new Request.Builder()
                .url("http://" + deviceIP + ":8080/mnt/spiflash/res/dev_desc.txt")
                .get()
                .build();
        try {
            Response response = OKHttpUtil.execute(request);
            Gson gson = new GsonBuilder().create();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String result = responseBody.string();
                if (result != null) {
                    DevDesc desc = gson.fromJson(result, DevDesc.class);
                    if (desc != null) {
                        return desc;
                    }
                }
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        // Used when the request fails with an IOException or the body is missing, empty or not valid JSON.
        DevDesc defaultDesc = new DevDesc();
        defaultDesc.product_type = "N/A";
        defaultDesc.firmware_version = "N/A";
        return defaultDesc;
    }

    /**
     * The current WiFi gateway becomes the device address. A mismatch with the expected address is
     * only logged, not refused, and startEngine runs as the callback of lockWiFiNetworkIfNeeded.
     */
    private static void connectDeviceWithIp() {
        DrHelper.addPrepareLog("192.168.1.1");
        deviceIP = WiFiUtils.getInstance().getGateway();
        if (deviceIP == null) {
            deviceIP = "192.168.1.1";
        }
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP + "");
        if (!deviceIP.equals("192.168.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startEngine();
            }
        });
    }

    /**
     * Stores known topics into the static settings; a null or empty topic is ignored. VIDEO_PARAM
     * maps height to an index: "1080"→"0", "720"→"1", "480"→"2", and any other height leaves
     * videoReso unchanged.
     */
    private static void handleNotify(DeviceResponse rs) {
        LogUtils.d(TAG, "handleNotify:" + rs);
        String topic = rs.topic;
        boolean debug = true;
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        switch (topic) {
            case "UUID":
                uuid = rs.param("uuid");
                break;
            case "PHOTO_RESO":
                photoReso = rs.param("res");
                break;
            case "VIDEO_PARAM":
                String value = rs.param("h");
                switch (value) {
                    case "1080":
                        videoReso = "0";
                        break;
                    case "720":
                        videoReso = "1";
                        break;
                    case "480":
                        videoReso = "2";
                        break;
                }
                break;
            case "BOARD_VOICE":
                boardVoice = rs.param("bvo");
                break;
            case "VIDEO_DATE":
                videoDate = rs.param("dat");
                break;
            case "VIDEO_PAR_CAR":
                videoParCar = rs.param("par");
                break;
            case "VIDEO_MIC":
                videoMic = rs.param("mic");
                break;
            case "AP_SSID_INFO":
                wifiSSID = rs.param("ssid");
                wifiPWD = rs.param("pwd");
                break;
            default:
                debug = false;
                break;
        }

        // Only topics that fell to the default case are broadcast, so other listeners see
        // notifications this class does not store.
        if (debug == false) {
            Intent intent = new Intent(ACTION_SOCKET_LISTENER_NOTIFY);
            intent.putExtra("refresh", false);
            intent.putExtra("msg", (String) null);
            intent.putExtra("topic", topic);
            LocalBroadcastManager.getInstance(DRApplication.app).sendBroadcast(intent);
        }
    }
}
