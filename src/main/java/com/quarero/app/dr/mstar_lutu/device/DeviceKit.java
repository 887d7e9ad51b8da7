/*
 * Manages one process-wide connection to a device reached over the phone's Wi-Fi, and keeps all of
 * it in static state. connect() moves to CONNECTING and starts a Wi-Fi state monitor. If Wi-Fi is
 * already up it probes the device at once; otherwise it re-enables a remembered network and waits
 * for the monitor to report the join. Probing takes the Wi-Fi gateway as the device address, then
 * runs a background thread of synchronous API calls that fill settings, camera id and the RTSP
 * live URL before the state becomes CONNECTED and the network id is remembered. Two handler
 * timers, one for rejoining the saved network and one for a Wi-Fi drop while connected, end in
 * disConnect(), which tears everything down; init() must run first because those timers post to
 * the handler it creates.
 */
package com.quarero.app.dr.mstar_lutu.device;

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
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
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
    private static final String LOG_TAG = "DeviceKit";
    /**
     * Grace period of 10 s that a Wi-Fi drop gets while CONNECTED; if the same network is not back
     * by then, disConnect runs.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10_000L;

    private static StringBuilder logBuilder;
    /**
     * Starts as in progress and is set to done only by the fetch thread after the record-status
     * check succeeds; nothing in this class sets it back.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * Default device address, replaced by resolveDeviceIp with the current Wi-Fi gateway; both URL
     * prefix builders read it.
     */
    public static String deviceIP = "192.72.1.1";
    public static AllSettingsResponse settings;
    public static String camId;
    public static String rtspLive;
    private static String[] indexLabels = new String[]{"0","1","2","3","4","5"};
    private static Handler handler;

    private static int attemptCount = 0;
    private static DrHelper.State state = DrHelper.State.IDLE;

    /**
     * In-memory copy of the remembered network id, -1 when none. Each connectivity change compares
     * it with the current network id to tell the device network from any other.
     */
    private static int savedNetworkId = -1;
    /**
     * Non-null exactly while the rejoin of the saved network is pending; isSavedWifiTimeoutPending
     * relies on this to tell a rejoin started by connectSavedWifi from other Wi-Fi events.
     */
    private static Runnable savedWifiTimeoutTask;
    private static final long SAVED_WIFI_TIMEOUT = 20_000L;
    private static Runnable delayDisConnectTask;
    /**
     * Non-null while a probe thread runs, so repeat calls to fetchDeviceInfo return without
     * starting a second probe.
     */
    private static Thread connectThread;
    private static WifiStateMonitor wifiStateMonitor;
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    public static boolean recordStatus = false;
    public static boolean sdcardFormatted = false;
    private static final DateFormat logTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);


    /**
     * Order matters: CONNECTING is set first because disConnect, which any later step may call,
     * only moves to DISCONNECTED from CONNECTED or CONNECTING.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);

        startWifiMonitor();

        checkWifiAndConnect();
    }

    /**
     * Common teardown for user calls, both timers, the monitor and probe failure. It stops the
     * monitor, cancels both timers, disables the saved network in advance-connect mode and changes
     * state only from CONNECTED or CONNECTING, so an IDLE kit stays IDLE.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect"); //避免出错卡死
        // Prints the caller's stack to the log without throwing, which shows which of the many
        // paths ended the connection.
        new RuntimeException("disConnect trace").printStackTrace();
        // The monitor is released and nulled, so the next connect() builds a fresh one.
        stopWifiMonitor();
        cancelSavedWifiTimeout();
        cancelDelayDisConnect();

        disableSavedWifi();

        //可能是在连接中 也可能是已经连接好
        if(isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void switchDevice() {
    }

    /**
     * Both prefixes read deviceIP at call time, so URLs built before resolveDeviceIp ran carry the
     * default address.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    public static boolean isConnected() {
        return state == DrHelper.State.CONNECTED;
    }

    public static boolean isIdle() {
        return state == DrHelper.State.IDLE;
    }

    public static boolean isDisconnecting() {
        return state == DrHelper.State.DISCONNECTING;
    }

    public static boolean isDisconnected() {
        return state == DrHelper.State.DISCONNECTED;
    }

    public static boolean isRecording() {
        return recordStatus;
    }

    public static boolean isConnecting() {
        return state == DrHelper.State.CONNECTING;
    }

    /**
     * Opens a fresh connect log. With Wi-Fi up it probes the current network as if it were the
     * device; otherwise it falls back to the remembered network.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        //wifi是否连接 如果连接那么直接开始检查是否在局域网
        if(WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectToDevice();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(LOG_TAG, "connectSavedWifi");
        cancelSavedWifiTimeout(); //防止被计时器回调自动断开（未立即连接上时自动断开）

        // -1 counts as "nothing saved". loadNetworkId returns -1 when the stored id
        // no longer exists.
        savedNetworkId = loadNetworkId();
        if(savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // The current network is dropped and given 100 ms before the saved one is enabled; an
            // interrupt only prints its trace and the steps go on.
            WiFiUtils.getInstance().disconnect();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timer starts before enableWifi so that a connected event arriving as soon as the
            // network is enabled finds isSavedWifiTimeoutPending true and is handled as this
            // rejoin.
            startSavedWifiTimeout();

            if(WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // disConnect also cancels the timer that was just started.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Acts only in advance-connect mode. loadNetworkId re-checks that the id still exists, and a
     * failed disable is announced with a local broadcast.
     */
    private static void disableSavedWifi() {
        if(!DrHelper.isAdvanceConnect()) {
            LogUtils.d(LOG_TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if(networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean result = WiFiUtils.getInstance().disableWifi(networkId);
            if(!result) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Replaces any pending rejoin timer. If the monitor has not reported the saved network within
     * 20 s, the task logs advice and disconnects.
     */
    private static synchronized void startSavedWifiTimeout() {
        cancelSavedWifiTimeout();
        savedWifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(savedWifiTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    private static synchronized void cancelSavedWifiTimeout() {
        if(savedWifiTimeoutTask != null) {
            handler.removeCallbacks(savedWifiTimeoutTask);
            savedWifiTimeoutTask = null;
        }
    }

    private static synchronized boolean isSavedWifiTimeoutPending() {
        return savedWifiTimeoutTask != null;
    }

    private static void connectToDevice() {
        DrHelper.addPrepareLog("192.72.1.1"); //定位网络中
        resolveDeviceIp();
    }

    /**
     * A null gateway falls back to the default address. A different address only adds a warning to
     * the log and does not stop the attempt.
     */
    private static void resolveDeviceIp() {
        deviceIP = WiFiUtils.getInstance().getGateway();
        if(deviceIP == null) {
            deviceIP = "192.72.1.1";
        }
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if(!deviceIP.equals("192.72.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // fetchDeviceInfo is passed as the callback, so probing starts only when
        // lockWiFiNetworkIfNeeded runs it.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                fetchDeviceInfo();
            }
        });
    }

    private static void handleConnectFailure() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(LOG_TAG, "onCheckAPIFailed");
        DeviceKit.disConnect();
    }

    /**
     * Runs on the probe thread. If disConnect ran meanwhile, for example from a timer or a Wi-Fi
     * loss, the state is no longer CONNECTING and the late success is dropped without saving the
     * network or going CONNECTED.
     */
    private static void handleConnectSuccess() {
        if(!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(LOG_TAG, "onCheckAPISucceeded");
        // The id is stored before CONNECTED is set, so later connectivity changes compare against
        // the network the device answered on.
        saveCurrentNetworkId();                        //自动连接入记录

        setState(DrHelper.State.CONNECTED);

        // The net bridge starts 1 s after connecting, and only when this preference is set; it
        // defaults to false.
        SharedPreferences pref = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_lutu", Context.MODE_PRIVATE);
        boolean enableNetBridge = pref.getBoolean("enable_net_bridge", false);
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
     * Trace while connected: Wi-Fi drops, no rejoin is pending, so a 10 s delayed disconnect
     * starts. If the same network id returns in time, that task is cancelled and the session
     * survives; a different id disconnects at once.
     */
    private static void handleWifiConnectivityChange() {
        if(WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");

            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if(isConnected()) {
                if(!isCorrectNetworkId) {
                    LogUtils.d(LOG_TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(LOG_TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
            } else {
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true");
                // True only while connectSavedWifi's timer runs, so a Wi-Fi join at any other time
                // while not connected starts no probe.
                boolean isConnectFromUser = isSavedWifiTimeoutPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if(isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");

                    LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelSavedWifiTimeout();
                    LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    connectToDevice();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false");
            // While the rejoin timer is pending, drops are expected, since connectSavedWifi itself
            // disconnects first; they are ignored and the timer decides.
            if(!isSavedWifiTimeoutPending()) {
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if(isConnected()) {
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect(); //并未建立连接上
                }
            }
        }
    }

    /**
     * Replaces any pending delayed disconnect, so repeated drops restart the countdown rather than
     * stacking tasks.
     */
    private static synchronized void startDelayDisConnect(long delay) {
        cancelDelayDisConnect();
        LogUtils.d(LOG_TAG, "startDelayDisConnect");
        delayDisConnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(LOG_TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisConnectTask, delay);
    }

    private static synchronized void cancelDelayDisConnect() {
        if(delayDisConnectTask != null) {
            LogUtils.d(LOG_TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectTask);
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
     * Connect and disconnect events go to the same handler, which re-reads the live Wi-Fi state
     * instead of trusting the event. Enabling Wi-Fi only logs, while disabling it disconnects at
     * once.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(LOG_TAG, "onWiFiConnected");
                handleWifiConnectivityChange();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(LOG_TAG, "onWiFiDisconnected");
                handleWifiConnectivityChange();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(LOG_TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(LOG_TAG, "onWiFiDisable");
                disConnect();
            }
        });

        wifiStateMonitor.start();
    }

    /**
     * The synchronized null check on connectThread keeps a second probe from starting while one is
     * running.
     */
    private static synchronized void fetchDeviceInfo() {
        if(connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                //check API
                RecordResponse record = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                // The record-status reply alone decides success or failure. Later calls only log
                // their isOK result and their fields are copied regardless, except camId, which is
                // kept only on isOK.
                DrHelper.addConnectLog("检查指令执行状态：" + record.status);
                if(record.isOK()) {
                    recordStatus = record.recording;
                    DrHelper.addConnectLog("检查指令执行成功");

                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());

                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());

                    //get camera menu
                    settings.cameraMenu = DeviceApi.getProperties("Camera.Menu.*",
                            ApiCallback.sync(CameraMenuResponse.class));
                    DrHelper.addConnectLog("获取CameraMenu完成：" + settings.cameraMenu.isOK());

                    //WIFI: SSID, password
                    NetWiFiResponse wifi = DeviceApi.getProperties("Net.WIFI_AP.*",
                            ApiCallback.sync(NetWiFiResponse.class));
                    settings.ssid = wifi.ssid;
                    settings.password = wifi.password;
                    DrHelper.addConnectLog("获取NetWiFi完成：" + wifi.isOK());

                    RtspAVResponse rtspAV = DeviceApi.getProperties("Camera.Preview.RTSP.av",
                            ApiCallback.sync(RtspAVResponse.class));
                    // The live URL is the RTSP prefix, then /liveRTSP/av, then the line value the
                    // device reports.
                    rtspLive = getRTSPPrefix() + "/liveRTSP/av" + rtspAV.line;
                    DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAV.isOK());

                    CamIdResponse camId = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    if(camId.isOK()) {
                        DeviceKit.camId = camId.camId;
                    }
                    // Marked done before handleConnectSuccess, so it stays done even when that
                    // method then drops a late success.
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;

                    handleConnectSuccess();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + record.status + "）");

                    handleConnectFailure();
                }
                // Cleared at the end of every run, success or failure, so a later connect can
                // probe again.
                connectThread = null;
            }
        };

        connectThread.start();
    }

    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * Reads the stored id, default -1, and returns it only if WiFiUtils still knows it. A stale id
     * is overwritten with -1 in storage and -1 is returned.
     */
    public static int loadNetworkId() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = sp.getInt("SP_NETWORK_ID", -1);
        if(WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    /**
     * apply() writes to disk in the background, but the new value is visible at once to later
     * reads of the same preferences.
     */
    private static void saveNetworkId(int networkId) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sp.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Compares the text before the last dot of the phone's address with the default device
     * address. For a phone address a.b.c.d the prefix is a.b.c, and the result is true when the
     * default address starts with that text. An empty address or one without a dot gives false.
     */
    private static boolean isDeviceOnSameSubnet() {
        String deviceIP = "192.72.1.1";
        String myIP = WiFiUtils.getInstance().getWifiIP();

        LogUtils.d(LOG_TAG, "Device IP:" + deviceIP + ", My IP:" + myIP);
        if(TextUtils.isEmpty(myIP)) {
            return false;
        }
        int index = myIP.lastIndexOf(".");
        if(index == -1) {
            return false;
        }
        String prefix = myIP.substring(0, index);

        return deviceIP.startsWith(prefix);
    }

    /**
     * Setter overload of isRecording that overwrites the cached recording flag.
     */
    public static void isRecording(boolean recording) {
        DeviceKit.recordStatus = recording;
    }

    private static String formatCurrentTime() {
        return logTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Local date as year-month-day followed by a newline.
     */
    private static String currentDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date(System.currentTimeMillis())) + "\n";
    }

    public static String getLiveStreamURL() {
        return rtspLive;
    }

    /**
     * Handler() binds to the calling thread's Looper, so all timer tasks run on that thread and
     * init() must be called on a thread that has one.
     */
    public static void init() {
        handler = new Handler();
    }

    /**
     * Does nothing until a probe has filled settings. Otherwise it saves the device's access-point
     * name and password under the current application code.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            String code = DRApplication.code();
            DrHelper.saveDVRWifiInfo(code, settings.ssid, settings.password);
        }
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that is not a State constant.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Every call is posted to DrHelper, including a repeat of the current state.
     */
    public static synchronized void setState( DrHelper.State state) {
        LogUtils.d(LOG_TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }
}
