/*
 * Drives the phone-to-dashcam connection as a static state machine. connect() starts a WiFi state
 * monitor, then either probes the device over the current WiFi or re-enables a network ID saved in
 * shared preferences, guarded by a timeout. Once WiFi is up, connectToDevice takes the gateway as
 * the device address, and a background thread checks the recording status, loads settings into
 * static fields, marks the state CONNECTED and starts the heartbeat. WiFi events decide whether to
 * continue, wait for the network to return, or tear down through disConnect. init() must run
 * first, because every timeout and delayed action is posted on the handler it creates.
 */
package com.quarero.app.dr.goke.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.goke.device.bean.FWVersionResponse;
import com.quarero.app.dr.goke.device.bean.GetAudioResponse;
import com.quarero.app.dr.goke.device.bean.GetGSensorResponse;
import com.quarero.app.dr.goke.device.bean.GetImageResponse;
import com.quarero.app.dr.goke.device.bean.GetParkingResponse;
import com.quarero.app.dr.goke.device.bean.GetRecordInfoResponse;
import com.quarero.app.dr.goke.device.bean.GetRecordModeResponse;
import com.quarero.app.dr.goke.device.bean.GetRecordStatusResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {

    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    private final static String TAG = "DeviceKit";

    /**
     * Set to ING before the settings are fetched and to DONE only after all of them have returned,
     * so readers can tell whether the static settings fields are complete; it stays ING if the
     * status check fails.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    /**
     * Grace period when WiFi drops while CONNECTED: a delayed disconnect fires after 10 s unless
     * the same network returns first.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    /**
     * How long connectSavedWifi waits (20 s) for the saved dashcam network to come up before the
     * timeout runnable calls disConnect.
     */
    private final static long SAVED_WIFI_TIMEOUT = 20000;

    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.ark.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    private static String[] Sources = new String[]{"0", "1", "2", "3", "4", "5"};
    private static int RETRY_COUNT = 0;
    /**
     * 设备IP
     */
    public static String deviceIP = "192.168.63.9";

    /**
     * 当前模式，0：拍照，1：摄像，2：回放
     */
    public static int currentMode = -1;
    /**
     * 录制状态
     */
    public static String recordStatus;
    /**
     * SD卡状态
     */
    public static int sdcardStatus;

    /**
     * 当前状态
     */
    private static DrHelper.State state = DrHelper.State.IDLE;

    /**
     * Created by init(); every timeout and delayed action is posted here, so calling connect()
     * before init() leaves it null and the first post throws NullPointerException.
     */
    private static Handler handler;

    //取消连接的handler
    private static Runnable reconnectTimeoutRunnable, delayDisconnectRunnable;
    /**
     * Also serves as a guard: non-null means a probe is running, so startConnectThread returns
     * early; the thread sets it back to null when it ends.
     */
    private static Thread connectThread;
    /**
     * Network ID of the dashcam WiFi, -1 when none; onWifiConnectivityChanged compares it with the
     * current network ID to detect a switch to another network.
     */
    private static int savedNetworkId = -1;
    private static WifiStateMonitor wifiStateMonitor;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);


    public static String videoRes;
    public static String loopingVideo;
    public static String soundIndicator;
    public static String recordMode;
    public static GetImageResponse imageResponse;
    public static String gSensor;
    public static String parking;
    public static String fwVersion;
    public static String wifiSSID;
    public static String wifiPWD;

    public static void init() {
        handler = new Handler();
    }

    /**
     * check wifi and connect
     */
    public static void connect() {
        // The state must be CONNECTING first, because onCheckApiSucceeded promotes to CONNECTED
        // only from CONNECTING; if disConnect runs in between, a late success is dropped.
        setState(DrHelper.State.CONNECTING);

        // The monitor starts before the check, so WiFi events raised while the saved network
        // reconnects reach onWifiConnectivityChanged.
        startWifiMonitor();
        checkWifiAndConnect();
    }


    /**
     * disconnect
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        // Prints the current call stack to standard error so the log shows what triggered the
        // disconnect; the exception is caught at once and does not stop the teardown.
        try{
            throw new RuntimeException("disConnect trace");
        }catch (Exception e){
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelReconnectTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        // The state moves to DISCONNECTED only from CONNECTED or CONNECTING, so a repeated
        // disConnect does not post the same status again.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");

        NetBridgeManager.getInstance().stop();
    }

    public static void onWifiChanged() {
        onWifiConnectivityChanged();
    }

    public static void startDeviceConnection() {
        startConnectThread();
    }

    public static void onDeviceConnected() {
        onCheckApiSucceeded();
    }

    public static void onDeviceConnectFailed() {
        onCheckApiFailed();
    }


    /**
     * Synchronized together with the null check, so at most one probe thread runs; a second call
     * while one is running is ignored, not queued.
     */
    private static synchronized void startConnectThread() {
        if (connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                // 连接测试
                final GetRecordStatusResponse recordStatusResponse = DeviceApi.getRecordStatus(ApiCallback.sync(GetRecordStatusResponse.class));

                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (recordStatusResponse.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + recordStatusResponse.status);
                // Both conditions must hold: the response must mark this as the dashcam network
                // and report OK. Otherwise the thread logs the status and onDeviceConnectFailed
                // tears everything down.
                if (recordStatusResponse.isDVRNetwork() && recordStatusResponse.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    DeviceApi.setTime(ApiCallback.sync());

                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

                    //获取记录仪设置参数
                    GetRecordInfoResponse resolution = DeviceApi.getVideoResolution(ApiCallback.sync(GetRecordInfoResponse.class));

                    videoRes = resolution.resolution;
                    loopingVideo = resolution.rectime;

                    GetAudioResponse sndindicator = DeviceApi.getSoundIndicator(ApiCallback.sync(GetAudioResponse.class));
                    soundIndicator = sndindicator.recMute;

                    GetRecordModeResponse recordModeResponse = DeviceApi.getRecordMode(ApiCallback.sync(GetRecordModeResponse.class));
                    recordMode = recordModeResponse.recMode;

                    imageResponse = DeviceApi.getUpsidedown(ApiCallback.sync(GetImageResponse.class));

                    GetGSensorResponse gSensorResponse = DeviceApi.getGSensor(ApiCallback.sync(GetGSensorResponse.class));
                    gSensor = gSensorResponse.gsensordpi;

                    GetParkingResponse parkingResponse = DeviceApi.getParking(ApiCallback.sync(GetParkingResponse.class));
                    parking = parkingResponse.parkingdpi;

                    FWVersionResponse fwVersionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    fwVersion = fwVersionResponse.fwVersion;

                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    // The password is left empty, and saveSsidAndPwdToSync passes this empty value
                    // on.
                    wifiPWD = "";

                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;

                    // The recording status is stored last, just before the state is promoted to
                    // CONNECTED.
                    recordStatus = recordStatusResponse.recStat;

                    onDeviceConnected();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + recordStatusResponse.status + "）");
                    if (!recordStatusResponse.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    onDeviceConnectFailed();
                }

                // Cleared on both branches so that a later connect attempt can start a new probe
                // thread.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Returns its argument so the caller can assign and use it in one expression.
     */
    public static Thread setConnectThread(Thread t) {
        connectThread = t;
        return t;
    }


    /**
     * Starts a fresh connect log, then probes at once if WiFi is up, or otherwise tries the saved
     * dashcam network.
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

    /**
     * @return live stream url
     */
    public static String getLiveStreamURL() {
        String main = "rtsp://" + deviceIP + "/live/udp/ch1_0";
        String sub = "rtsp://" + deviceIP + "/live/udp/ch3_0";
        return main;
    }


    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static synchronized DrHelper.State getState() {
        return state;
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

    public static boolean isMovieMode() {
        return currentMode == MODE_MOVIE;
    }

    public static boolean isPhotoMode() {
        return currentMode == MODE_PHOTO;
    }

    public static boolean isPlaybackMode() {
        return currentMode == MODE_PLAYBACK;
    }

    /**
     * True only when recordStatus is exactly "1"; null or any other value gives false.
     */
    public static boolean isRecording() {
        return "1".equals(recordStatus);
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    private static String getTimeText() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getDateLine() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * @return true if has reconnect task waiting
     */
    private static synchronized boolean hasPendingReconnect() {
        return reconnectTimeoutRunnable != null;
    }

    /**
     * Reads the stored ID, default -1. If WiFiUtils reports that the ID no longer exists, the
     * stored value is reset to -1, so a stale ID is never returned.
     */
    public static int loadNetworkId() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = sp.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    private static boolean isSameSubnet() {
        String ip = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.63.9, My IP:" + ip);
        if (!TextUtils.isEmpty(ip)) {
            int dotAt = ip.lastIndexOf(".");
            if (dotAt != -1) {
                String subnet = ip.substring(0, dotAt);
                if ("192.168.63.9".startsWith(subnet)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every failed probe ends in a full teardown.
     */
    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static void onCheckApiSucceeded() {
        // Drops a success that arrives after disConnect or another state change.
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // The network ID is saved before the state becomes CONNECTED, so later WiFi events are
        // compared with the network that reached the device, and connectSavedWifi can re-enable
        // it.
        saveCurrentWifi();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.goke", Context.MODE_PRIVATE);

        // The bridge starts 1 s later on the handler, and only when the stored flag is true; the
        // default is false.
        if (sp.getBoolean("enable_net_bridge", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            // A WiFi connection to a different network ID than the saved one counts as a network
            // change.
            boolean isCorrectNetworkId = (savedNetworkId == WiFiUtils.getInstance().getNetworkId());
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    // 网络恢复
                    cancelDelayDisconnect();
                }
                return;
            }

            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");

            // A pending reconnect timeout means this WiFi connection is the one connectSavedWifi
            // asked for.
            boolean isConnectFromUser = hasPendingReconnect();

            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);

            // Both must hold; a connection to another network, or with no pending request, is
            // ignored here, and any pending 20 s timeout still runs.
            if (isCorrectNetworkId && isConnectFromUser) {
                // 用户的连接和网络id匹配才会触发
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");

                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                // The timeout is cancelled before probing so that it cannot tear down a probe in
                // progress.
                cancelReconnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                connectToDevice();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // 没有等待中的自动连接WiFi任务时断开连接
            if (!hasPendingReconnect()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                // 已连接时延迟断开，等待WiFi重连
                if (isConnected()) {
                    // A live connection gets the 10 s grace period; any other state is torn down
                    // at once.
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }

        }
    }


    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");

        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelReconnectTimeout();
        savedNetworkId = loadNetworkId();
        // -1 counts as no saved network.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));

            // Drops the current WiFi and sleeps 100 ms on the calling thread before enabling the
            // saved network.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enableWifi, so the connect events that follow find
            // hasPendingReconnect true and are treated as requested.
            startReconnectTimeout();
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

    private static void connectToDevice() {
        DrHelper.addPrepareLog("192.168.63.9");
        String gateway = WiFiUtils.getInstance().getGateway();

        // The gateway becomes the device address, with the default IP when it is null; every URL
        // built later uses deviceIP.
        deviceIP = gateway == null ? "192.168.63.9" : gateway;

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);

        // A mismatch is only logged; the connection still goes ahead.
        if (!deviceIP.equals("192.168.63.9")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }


        // The probe starts inside the Runnable handed to lockWiFiNetworkIfNeeded, so it runs only
        // when that call invokes it.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startDeviceConnection();

            }
        });

    }

    /**
     * Any earlier timeout is cancelled first so only one is pending; hasPendingReconnect depends
     * on this field staying non-null until cancelReconnectTimeout clears it.
     */
    private static synchronized void startReconnectTimeout() {
        cancelReconnectTimeout();
        reconnectTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };

        handler.postDelayed(reconnectTimeoutRunnable, SAVED_WIFI_TIMEOUT);
    }


    /**
     * Replaces any earlier delayed disconnect; it is cancelled when the saved network returns or
     * when disConnect runs.
     */
    private static synchronized void startDelayDisconnect(long timeout) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };

        handler.postDelayed(delayDisconnectRunnable, timeout);
    }

    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * Written with apply(), which saves asynchronously; -1 marks that no network is saved.
     */
    public static void saveNetworkId(int networkId) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sp.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Stores the given status and then tests it, so "1" returns true and sets the field to "1".
     */
    public static boolean isRecording(String recordStatusProperty) {
        recordStatus = recordStatusProperty;
        return isRecording();
    }

    /**
     * Every call posts the status through DrHelper.postStatus, even when the state is unchanged.
     */
    public static synchronized void setState(DrHelper.State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        state = newState;

        DrHelper.postStatus(newState);
    }

    /**
     * The text must match a State constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    public static synchronized void setState(String stateValue) {
        setState(DrHelper.State.valueOf(stateValue));
    }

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

                // WiFi being switched off tears down at once, with no grace period.
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                onWifiChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
    }


    /**
     * Removes the posted runnable and clears the field, which makes hasPendingReconnect false.
     */
    private static synchronized void cancelReconnectTimeout() {
        if (reconnectTimeoutRunnable != null) {
            handler.removeCallbacks(reconnectTimeoutRunnable);
            reconnectTimeoutRunnable = null;
        }
    }

    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectRunnable != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectRunnable);
            delayDisconnectRunnable = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    /**
     * Runs only in advance-connect mode. It disconnects and disables the stored network ID, and
     * sends a local broadcast if disabling fails.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        final int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

}
