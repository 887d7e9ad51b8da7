/*
 * Manages the phone's link to a dash-camera device over the device's WiFi hotspot as a static
 * state machine. connect() sets CONNECTING, starts a WiFi monitor, and then either checks the
 * device at once (WiFi already up) or re-enables the network id saved from the last success and
 * waits for the monitor, with a 20-second timeout. Once WiFi is up, connectDevice uses the gateway
 * as the device address and runs a background check that fills the public static result fields and
 * ends in CONNECTED or in disConnect. init() must run first, because every timeout and delayed
 * task is posted on the shared Handler it creates.
 */
package com.quarero.app.dr.mstar_hy.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_hy.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_hy.device.beans.CurrentSetResponse;
import com.quarero.app.dr.mstar_hy.device.beans.SettingItem;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RtspAVResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.DrHelper.State;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    /**
     * Grace period in milliseconds after WiFi drops while CONNECTED; if the same network returns
     * within it, handleWifiChanged cancels the pending disconnect and the session survives.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    private static final String TAG = "DeviceKit";
    /**
     * Filled only by the check thread, so it is null until the first device check reaches the full
     * settings fetch.
     */
    public static AllSettingsResponse allSettings;
    public static String camId;

    /**
     * Replaced by the WiFi gateway in connectDevice; getHttpPrefix and getRTSPPrefix are both
     * built from it.
     */
    public static String deviceIP = "192.168.1.1";
    /**
     * Set to done after a full settings fetch; nothing here sets it back.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    private static final long SAVED_WIFI_TIMEOUT = 20000;
    private static final String IS_RTSP_STREAM_KEY = "is_rtsp_stream";
    public static boolean recordStatus;
    public static String rtspLive;
    public static boolean sdcardFormatted;
    /**
     * Each pending-task field is non-null only while its Runnable is posted; the cancel methods
     * remove the Runnable and null the field.
     */
    private static Runnable delayDisconnectTask;
    private static Handler handler;
    private static StringBuilder logBuilder;
    private static String[] numbers = {"0", "1", "2", "3", "4", "5"};
    private static int counter = 0;
    /**
     * Non-null while a device check runs; runDeviceCheck returns early in that case, and the
     * thread clears it when it ends.
     */
    private static Thread connectThread;
    /**
     * Besides being a timeout, a non-null value marks a WiFi connection that connectSavedWifi
     * started, which handleWifiChanged relies on.
     */
    private static Runnable wifiTimeoutTask;
    private static State state = State.IDLE;
    /**
     * -1 means no usable saved network; otherwise the id is compared with the current network on
     * every WiFi change.
     */
    private static int savedNetworkId = -1;
    private static WifiStateMonitor wifiMonitor;
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    public static void startDeviceCheck() {
        runDeviceCheck();
    }

    public static void handleCheckSucceeded() {
        onCheckApiSucceeded();
    }

    public static void handleCheckFailed() {
        onCheckApiFailed();
    }

    /**
     * State is set before anything else so that onCheckApiSucceeded's CONNECTING guard passes. The
     * monitor starts before the connect attempt so it sees the events that enableWifi causes.
     */
    public static void connect() {
        setState(State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        // Connect and disconnect events both go to handleWifiChanged, which reads the real WiFi
        // state again. WiFi being switched off ends the session at once.
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                onWifiChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }
        });
        wifiMonitor.start();
    }

    /**
     * Any WiFi connection goes straight to the device check without comparing network ids; the
     * check itself decides whether the device is supported.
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

    /**
     * Can run more than once: the monitor, timeout and delay steps each check for null first. It
     * runs on the Handler thread or on the check thread, depending on the caller.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        try {
            throw new RuntimeException("disConnect trace");
        } catch(Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelWifiTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();

        // IDLE and DISCONNECTING are left unchanged, so a teardown with no session running posts
        // no new status.
        if (isConnected() || isConnecting()) {
            setState(State.DISCONNECTED);
        }

        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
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

    public static synchronized State getState() {
        return state;
    }

    public static void isRecording(boolean b) {
        recordStatus = b;
    }

    /**
     * Compares only the network part: the phone address cut at its last dot must be a prefix of
     * the default device address. An empty or dotless address gives false.
     */
    private static boolean isSameSubnet() {
        String ip = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.1, My IP:" + ip);
        if (!TextUtils.isEmpty(ip)) {
            int position = ip.lastIndexOf(".");
            if (position != -1) {
                String subNet = ip.substring(0, position);
                return "192.168.1.1".startsWith(subNet);
            }
        }
        return false;
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelWifiTimeout();
        // loadNetworkId already resets the stored id to -1 when WiFi no longer knows it.
        savedNetworkId = loadNetworkId();
        // Ids of 0 and above count as saved; -1 means none was stored or it no longer exists.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // The current network is dropped first, with a short pause. The timeout is posted
            // before enableWifi so that wifiTimeoutTask exists when the connected event arrives.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleWifiTimeout();
            boolean result = WiFiUtils.getInstance().enableWifi(savedNetworkId);
            if (result) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                disConnect();
            }
        } else {
            // With nothing saved there is nothing to wait for, so the attempt ends at once.
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Works only in advance-connect mode; it disconnects and disables the saved network, and sends
     * a local broadcast if disabling fails.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Returns its argument; the check thread passes null at its end so that a later connect can
     * start a new check.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so call this on a Looper
     * thread such as the main thread; timeouts and the bridge start run there.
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

    /**
     * Stores the status only when settings exist; before the first settings fetch the value is
     * dropped and the result is false.
     */
    public static synchronized boolean isSDCardReady(String sdStatus) {
        if (allSettings != null) {
            allSettings.sdStatus = sdStatus;
        }
        return isSDCardReady();
    }

    /**
     * Ready only when the status is exactly NORMAL; a null status or null settings give false.
     */
    public static synchronized boolean isSDCardReady() {
        if (allSettings != null && allSettings.sdStatus != null) {
            return allSettings.sdStatus.equals("NORMAL");
        }
        return false;
    }

    public static void onWifiChanged() {
        handleWifiChanged();
    }

    /**
     * Does nothing before a check has fetched settings, because ssid and password live on
     * allSettings.
     */
    public static void saveSsidAndPwdToSync() {
        if (allSettings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), allSettings.ssid, allSettings.password);
        }
    }

    /**
     * The key must match a State constant name exactly, or State.valueOf throws
     * IllegalArgumentException.
     */
    public static synchronized void setState(String key) {
        setState(State.valueOf(key));
    }

    /**
     * Posts every call through DrHelper.postStatus, even when the state is unchanged.
     */
    public static synchronized void setState(State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        state = newState;
        DrHelper.postStatus(newState);
    }

    public static void switchDevice() {
    }

    private static String getCurrentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()))
                + "\n";
    }

    private static synchronized boolean hasWifiTimeoutTask() {
        return wifiTimeoutTask != null;
    }

    /**
     * For example, a stored id of 7 whose network was removed from the phone is overwritten with
     * -1, and -1 is returned.
     */
    public static int loadNetworkId() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int id = sp.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
            return id;
        } else {
            saveNetworkId(-1);
            return -1;
        }
    }

    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * A late success after a timeout or failure has already run disConnect is ignored, because the
     * state is then no longer CONNECTING.
     */
    private static void onCheckApiSucceeded() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");

        // The network id is saved before CONNECTED, because handleWifiChanged compares later
        // reconnects against it.
        saveCurrentNetworkId();
        setState(State.CONNECTED);
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_hy", Context.MODE_PRIVATE);
        boolean enabled = sp.getBoolean("enable_net_bridge", false);
        // The bridge starts one second later on the Handler thread, and only when its preference
        // is true (default false).
        if (enabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    private static void handleWifiChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean correctNetworkId;
            // Compares against the id remembered by connectSavedWifi or saveCurrentNetworkId, not
            // against the stored preference.
            correctNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();


            // While CONNECTED, a reconnect to another network ends the session; a reconnect to the
            // same one cancels the pending delayed disconnect.
            if (isConnected()) {
                if (!correctNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                // When not yet connected, the device check starts only if this is the saved
                // network and a WiFi timeout is pending, meaning connectSavedWifi started this
                // connection.
                boolean isConnectFromUser = hasWifiTimeoutTask();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + correctNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (correctNetworkId) {
                    if (isConnectFromUser) {
                        DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                        cancelWifiTimeout();
                        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                        connectDevice();
                    }
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a WiFi timeout is pending, a drop is ignored; this covers the deliberate
            // disconnect in connectSavedWifi. Otherwise a CONNECTED session waits
            // RECONNECT_WIFI_TIMEOUT (10 s) and any other state disconnects now.
            if (!hasWifiTimeoutTask()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    scheduleDelayDisconnect(DeviceKit.RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    private static void connectDevice() {
        DrHelper.addPrepareLog("192.168.1.1");
        String host = WiFiUtils.getInstance().getGateway();
        // A null gateway falls back to the default address; a different gateway is only logged as
        // a warning and is still used.
        deviceIP = host == null ? "192.168.1.1" : host;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // The device check runs only from the lock callback, after the network lock step.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startDeviceCheck();
            }
        });
    }

    /**
     * Together with the connectThread null test, the class lock allows at most one check thread.
     * The API calls block through ApiCallback.sync, so they run off the caller's thread.
     */
    private static synchronized void runDeviceCheck() {
        if (connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");


        connectThread = new Thread() {
            @Override
            public void run() {
                RecordResponse recordResponse = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                DrHelper.addConnectLog("检查指令执行状态：" + recordResponse.status);
                // Anything but an OK record-status reply fails the check before any settings are
                // read.
                if (recordResponse.isOK()) {
                    recordStatus = recordResponse.recording;

                    DrHelper.addConnectLog("检查指令执行成功");

                    CurrentSetResponse currentSetResponse = DeviceApi.getCurrentSettings(ApiCallback.sync(CurrentSetResponse.class));
                    DrHelper.addConnectLog("获取当前设置项完成：" + currentSetResponse.isOK());
                    String himpdvr = currentSetResponse.getVal("Camera.Menu.DevInfo.name");
                    // A device whose name is empty or does not start with "him" is treated as
                    // unsupported and fails the check.
                    if (!TextUtils.isEmpty(himpdvr) && himpdvr.startsWith("him")) {
                        DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());



                        // 获取设备可选项
                        allSettings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));

                        DrHelper.addConnectLog("获取设置可选项完成：" + allSettings.isOK());


                        // 循环赋值，给设置项的"sel"字段赋值

                        for (SettingItem s : allSettings.settings) {
                            s.sel = currentSetResponse.getVal(s.id);
                        }

                        // 获取固件版本

                        allSettings.fwVersion = currentSetResponse.getVal("Camera.Menu.DevInfo.ver");

                        // 获取SD卡状态

                        allSettings.sdStatus = currentSetResponse.getVal("Camera.Menu.CardInfo.CardStatus");

                        // 获取WIFI热点信息
                        NetWiFiResponse netWiFiResponse = DeviceApi.getProperties("Net.WIFI_AP.CryptoKey", ApiCallback.sync(NetWiFiResponse.class));
                        allSettings.ssid = netWiFiResponse.ssid;
                        allSettings.password = netWiFiResponse.password;
                        DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFiResponse.isOK());
                        // When the device reports no SSID, the SSID of the phone's current WiFi is
                        // used.
                        if (TextUtils.isEmpty(allSettings.ssid)) {
                            allSettings.ssid = WiFiUtils.getInstance().getSSID();
                        }

                        // 获取直播URL

                        RtspAVResponse rtspAVResponse = DeviceApi.getProperties("Camera.Preview.RTSP.av", ApiCallback.sync(RtspAVResponse.class));
                        rtspLive = getRTSPPrefix() + "/liveRTSP/av" + rtspAVResponse.line;
                        DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAVResponse.isOK());
                        CamIdResponse camIdResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));

                        // When the reply is not OK, the camId from an earlier check is kept.
                        if (camIdResponse.isOK()) {
                            camId = camIdResponse.camId;
                        }

                        // Marked done before the success callback, so listeners of the CONNECTED
                        // status already see complete settings.
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                        handleCheckSucceeded();
                    } else {
                        DrHelper.addResultLog("此插件不支持该记录仪，请检查插件编码");
                        handleCheckFailed();
                    }
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（"+recordResponse.status+"）");
                    handleCheckFailed();
                }
                // Runs after both success and failure, and only after the callbacks return, so a
                // new check cannot start while one is reporting.
                setConnectThread(null);

            }
        };
        connectThread.start();
    }

    private static void saveCurrentNetworkId() {
        // Reads the id of the current WiFi, the network the device was just reached on.
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    private static void saveNetworkId(int networkId) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        // apply() writes the preference asynchronously; loadNetworkId in the same process still
        // sees the new value.
        sp.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Any earlier timeout is cancelled first, so only one is pending. When it fires, disConnect
     * clears the field through cancelWifiTimeout.
     */
    private static synchronized void scheduleWifiTimeout() {
        cancelWifiTimeout();
        wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(wifiTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    /**
     * Replaces any pending delayed disconnect, so repeated WiFi drops restart the delay instead of
     * stacking tasks.
     */
    private static synchronized void scheduleDelayDisconnect(long delayInMs) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectTask, delayInMs);
    }

    private static synchronized void cancelWifiTimeout() {
        if (wifiTimeoutTask != null) {
            handler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Nulling the monitor lets the next connect() create a new one and keeps disConnect from
     * stopping it twice.
     */
    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }
}
