/*
 * Manages one process-wide Wi‑Fi connection to a recording device, holding the connection state
 * and the device data it reports in static fields. connect() sets CONNECTING, starts a Wi‑Fi state
 * monitor, then either uses the Wi‑Fi already joined or re-enables the stored network id under a
 * 20-second timeout. Wi‑Fi events flow into onWifiConnectivityChanged, which resolves the device
 * address from the gateway, locks the network and starts a background thread that queries record
 * status, time, properties, settings and camera id. Success sets CONNECTED and stores the network
 * id, while failure, timeout or Wi‑Fi loss ends in disConnect. init() must run first, because
 * every delayed task is posted to the handler it creates.
 */
package com.quarero.app.dr.mstar_wykj.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_wykj.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_wykj.device.beans.PropertiesResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.dr.res.utils.DrHelper.State;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    /**
     * Grace period in milliseconds after Wi‑Fi drops while CONNECTED; if Wi‑Fi comes back on the
     * saved network within it, the pending disconnect is cancelled instead of run.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000L;
    private static final String TAG = "DeviceKit";
    private static final String IS_RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * Default device address, replaced by the Wi‑Fi gateway in resolveDeviceAddress; the HTTP and
     * RTSP prefixes are built from whatever it holds when they are called.
     */
    public static String deviceIP = "192.72.1.1";
    public static String camId;
    public static String rtspLive;
    public static PropertiesResponse propertiesResponse;
    public static AllSettingsResponse settings;
    /**
     * Starts as in-progress and is set to DONE only by the connect thread after the full query
     * sequence; nothing in this class sets it back.
     */
    public static SettingsStatus fetchAllSettingStatus = SettingsStatus.SETTINGS_STATUS_ING;
    public static boolean recordStatus;
    public static boolean sdcardFormatted;
    private static StringBuilder logBuilder;
    /**
     * Created by init(); a no-argument Handler binds to the calling thread's Looper, so the
     * timeout and delayed-disconnect tasks run on that thread.
     */
    private static Handler handler;
    /**
     * Non-null only between startConnectTimeout and either the timeout firing or
     * stopConnectTimeout; isCheckingConnectTimeOut uses this as the sign that a saved-network
     * connect is pending.
     */
    private static Runnable connectTimeoutTask;
    private static WifiStateMonitor wifiStateMonitor;
    private static final long CONNECT_TIMEOUT = 20000L;
    private static Runnable delayDisconnectTask;
    /**
     * Non-null while the API check thread runs, so startApiCheck refuses to start a second one.
     */
    private static Thread connectThread;
    private static String[] DIGITS = {"0", "1", "2", "3", "4", "5"};
    private static int counter = 0;
    /**
     * Written only through the synchronized setState; the isXxx checks read it directly.
     */
    private static State state = State.IDLE;
    /**
     * Network id of the device Wi‑Fi, -1 when none is known; compared with the current network id
     * to tell the device network from any other.
     */
    private static int savedNetworkId = -1;

    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Must be called before connect(), since the timeout, delayed disconnect and net-bridge start
     * all post to this handler and would throw on a null one.
     */
    public static void init() {
        handler = new Handler();
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    public static void switchDevice() {
    }

    /**
     * Returns rtspLive as it stands; this class never assigns it, so it stays null until something
     * else does.
     */
    public static String getLiveStreamURL() {
        return rtspLive;
    }

    /**
     * State is set to CONNECTING first because onCheckApiSucceeded drops its result unless the
     * state is still CONNECTING; the monitor starts before the check so Wi‑Fi events caused by
     * connectSavedWifi are caught.
     */
    public static void connect() {
        setState(State.CONNECTING);//连接中
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static boolean isConnected() {
        return state == State.CONNECTED;
    }

    public static boolean isConnecting() {
        return state == State.CONNECTING;
    }//连接中

    public static boolean isDisconnected() {
        return state == State.DISCONNECTED;
    }//断开ok

    public static boolean isDisconnecting() {
        return state == State.DISCONNECTING;
    }

    public static boolean isIdle() {
        return state == State.IDLE;
    }//空闲状态

    /**
     * Returns false until getProperties has stored a response, e.g. before the first successful
     * connect.
     */
    public static boolean isNewChipset() {
        if (propertiesResponse == null) {
            return false;
        }
        return propertiesResponse.isNewChipset;
    }

    public static boolean isRecording() {
        return recordStatus;
    }

    /**
     * Setter overload sharing the getter's name; it only replaces the cached flag and sends
     * nothing to the device.
     */
    public static void isRecording(boolean status) {
        recordStatus = status;
    }

    /**
     * Does nothing until properties have been fetched, so it is meaningful only after a successful
     * connect.
     */
    public static void saveSsidAndPwdToSync() {
        if (propertiesResponse != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), propertiesResponse.ssid, propertiesResponse.password);
        }
    }

    /**
     * Common exit for every failure path: log, unlock the network, then tear down the monitor,
     * both timers, the saved-network link, the state, the network binding and the net bridge.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        // thrown only to print the caller's stack trace
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
            stopWifiMonitor();
            stopConnectTimeout();
            stopDelayedDisconnect();
            disableSavedWifi();
            // Only a live or pending connection moves to DISCONNECTED; IDLE and DISCONNECTING are
            // left as they are, so repeated calls leave the state unchanged.
            if (isConnected() || isConnecting()) {
                setState(State.DISCONNECTED);
            }
            WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
            NetBridgeManager.getInstance().stop();
        }


    }

    private static String getTimeString() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    private static String getDateTime() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return f.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * True while a connect started by connectSavedWifi is waiting for Wi‑Fi;
     * onWifiConnectivityChanged uses it to tell a user-started connect from a random Wi‑Fi change.
     */
    private static synchronized boolean isCheckingConnectTimeOut() {
        return connectTimeoutTask != null;
    }

    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Runs on the connect thread; if disConnect already ran during the check, for example on
     * timeout, the state is no longer CONNECTING and the result is ignored.
     */
    private static void onCheckApiSucceeded() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // Stored before the state change so a later Wi‑Fi event in the CONNECTED branch compares
        // against the network just verified.
        saveCurrentNetworkId();
        setState(State.CONNECTED);
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_wykj", Context.MODE_PRIVATE);
        if (sp.getBoolean("enable_net_bridge", false)) {
            // The net bridge starts one second after connecting, and only when the saved
            // preference enables it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000L);
        }
    }

    /**
     * Wi‑Fi up while CONNECTED: a different network disconnects, the saved network cancels the
     * grace timer. Wi‑Fi up while not CONNECTED: the device check starts only on the saved network
     * with a connect timeout pending. Wi‑Fi down: ignored while a timeout is pending; otherwise a
     * 10-second grace when CONNECTED, an immediate disconnect when not.
     */
    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayedDisconnect();
                }

            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isCheckingConnectTimeOut();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接" + ", isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    stopConnectTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    resolveDeviceAddress();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While the connect timeout is pending, a drop is expected because connectSavedWifi
            // disconnects before enabling the saved network, so it must not abort the attempt.
            if (!isCheckingConnectTimeOut()) {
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
     * Takes the Wi‑Fi gateway as the device address and falls back to the default when the gateway
     * is null; a different gateway is only logged as a warning and the connect goes on.
     */
    private static void resolveDeviceAddress() {
        DrHelper.addPrepareLog("192.72.1.1");

        String ip = WiFiUtils.getInstance().getGateway();
        if (ip == null) {
            ip = "192.72.1.1";
        }
        deviceIP = ip;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.72.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }

        // The API check starts only from this callback, once the network lock step has run, so
        // device requests go through the locked Wi‑Fi network.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startApiCheck();
            }
        });
    }

    /**
     * Cancels any earlier timer first so at most one is pending; if 20 seconds pass without the
     * Wi‑Fi handler stopping it, it logs the result and disconnects.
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
        handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
    }

    /**
     * Same replace-then-post pattern as the connect timeout, with a delay set by the caller;
     * onWifiConnectivityChanged passes RECONNECT_WIFI_TIMEOUT.
     */
    private static synchronized void startDelayedDisconnect(long referTime) {
        stopDelayedDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, referTime);
    }

    /**
     * Wi‑Fi disabled disconnects at once, connected and disconnected events both go to
     * onWifiConnectivityChanged, and enabled is only logged.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
    }

    /**
     * Clearing the field matters as much as removing the callback, because
     * isCheckingConnectTimeOut reads the field.
     */
    private static synchronized void stopConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private static synchronized void stopDelayedDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    public static synchronized State getState() {
        return state;
    }

    /**
     * Publishes every call through DrHelper.postStatus, even when the new state equals the current
     * one.
     */
    public static synchronized void setState(State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        state = newState;
        DrHelper.postStatus(newState);
    }

    /**
     * State.valueOf throws IllegalArgumentException for a name that is not a State constant.
     */
    public static synchronized void setState(String newStateName) {
        setState(State.valueOf(newStateName));
    }

    /**
     * Only in advance-connect mode: drops the current Wi‑Fi and disables the stored network, and
     * broadcasts a failure action if disabling fails.
     */
    private static void disableSavedWifi() {
        boolean isFastConnect = DrHelper.isAdvanceConnect();
        if (!isFastConnect) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int id = loadNetworkId();
        if (id >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(id)) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Begins a new connect log; if Wi‑Fi is already up it goes straight to address resolution,
     * with no network-id check and no timeout.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            resolveDeviceAddress();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Synchronized with the null check so concurrent callers start at most one thread; the thread
     * clears the field when it finishes.
     */
    private static synchronized void startApiCheck() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                // The sync callbacks make each call block this thread; record status is the probe,
                // and only its isOK decides success, while the later calls are logged and their
                // responses stored whether or not they succeeded.
                RecordResponse cmdExecResponse = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                DrHelper.addConnectLog("检查指令执行状态：" + cmdExecResponse.status);
                if (cmdExecResponse.isOK()) {
                    recordStatus = cmdExecResponse.recording;
                    DrHelper.addConnectLog("检查指令执行成功");
                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());
                    propertiesResponse = DeviceApi.getProperties(ApiCallback.sync(PropertiesResponse.class));
                    DrHelper.addConnectLog("获取设备属性完成：" + propertiesResponse.isOK());
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
                    CamIdResponse camIdResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    // camId keeps its previous value when this request fails.
                    if (camIdResponse.isOK()) {
                        camId = camIdResponse.camId;
                    }
                    fetchAllSettingStatus = SettingsStatus.SETTINGS_STATUS_DONE;
                    onCheckApiSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + cmdExecResponse.status + "）");
                    onCheckApiFailed();
                }
                // Cleared after the outcome is handled, so a later connect can start a new check.
                connectThread = null;
            }
        };
        connectThread.start();
    }

    /**
     * Reconnects to the stored device network: validate the id, drop the current Wi‑Fi, arm the
     * timeout, then enable the saved network.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        stopConnectTimeout();
        savedNetworkId = loadNetworkId();
        // loadNetworkId returns -1 when nothing is stored or the stored id no longer exists.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            // A short pause between dropping the current Wi‑Fi and enabling the saved network.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Armed before enableWifi so that the Wi‑Fi connected event it triggers already sees a
            // pending timeout and proceeds to the device check.
            startConnectTimeout();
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

    /**
     * Reads the stored id and checks that the network still exists; if not, it returns -1 and
     * writes -1 back, so later reads start from -1.
     */
    public static int loadNetworkId() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = sp.getInt("SP_NETWORK_ID", -1);
        if (!WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            networkId = -1;
            saveNetworkId(networkId);
        }
        return networkId;
    }

    private static boolean isDeviceIpTheSame() {
        String deviceIPPrefix = "192.72.1.1";
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + deviceIPPrefix + ", My IP:" + myIP);
        if (TextUtils.isEmpty(myIP)) {
            return false;
        }
        int sec = myIP.lastIndexOf(".");
        if (sec == -1) {
            return false;
        }
        myIP = myIP.substring(0, sec);
        return deviceIPPrefix.startsWith(myIP);
    }

    /**
     * Persisted so the next connect() can find the device network again after the process
     * restarts.
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * apply() writes to disk asynchronously, while the in-memory preferences reflect the value at
     * once.
     */
    private static void saveNetworkId(int networkId) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sp.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }
}
