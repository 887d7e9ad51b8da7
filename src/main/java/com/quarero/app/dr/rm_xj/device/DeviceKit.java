/*
 * Runs the whole connection lifecycle to the device over Wi-Fi through static state and timers
 * posted on mainHandler, so init() must run before connect(). connect() marks the state
 * CONNECTING, starts a Wi-Fi monitor, and then either goes straight to connectDevice() or first
 * brings up the saved network under a 20 s timeout. connectDevice() takes the gateway as the
 * device address and locks the network. The lock callback starts the HTTP engine and a socket
 * listener under a 10 s auth timeout. A positive socket notification moves the state to CONNECTED
 * and stores the network id, while a rejection, a timeout or a failed Wi-Fi step goes through
 * disConnect().
 */
package com.quarero.app.dr.rm_xj.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {

    /**
     * Grace period, 10 000 ms, before a connected session is torn down after Wi-Fi drops; a
     * reconnect to the same network within it cancels the disconnect.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * Window in which the socket listener must report a result before authTimeoutTask treats the
     * attempt as failed.
     */
    public static final long AUTH_TIMEOUT = 10 * 1000;
    public static final String ACTION_SOCKET_LISTENER_NOTIFY =
            "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    private static final String TAG = "DeviceKit";
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;
    /**
     * Cycled by getNextCameraMode; cameraModeIndex is the position of the value most recently
     * returned.
     */
    private static String[] cameraModes = new String[]{"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * -1 means no mode is known yet; otherwise it is compared against MODE_PHOTO, MODE_MOVIE and
     * MODE_PLAYBACK.
     */
    public static int currentMode = -1;
    private static StringBuilder logBuffer;
    private static Handler mainHandler;
    public static int sdcardStatus;
    public static boolean sdcardFormatted;
    /**
     * Fallback used until connectDevice replaces it with the current Wi-Fi gateway; both HTTP
     * prefix builders read it on every call.
     */
    public static String deviceIP = "192.168.43.1";
    /**
     * Written only through the synchronized setState, which also publishes each change through
     * DrHelper.postStatus.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Built once on first use and then reused, so removeCallbacks with this same instance can
     * cancel a pending timeout.
     */
    private static Runnable authTimeoutTask;
    public static String moveObserve;
    private static SocketListener socketListener;
    /**
     * Non-null only while a delayed disconnect is scheduled; cancelDelayDisconnect clears it.
     */
    private static Runnable delayDisconnectTask;
    private static WifiStateMonitor wifiMonitor;
    private static final long SAVED_WIFI_TIMEOUT_LONGER = 20 * 1000;
    /**
     * Non-null while a saved-network attempt from connectSavedWifi is in progress;
     * handleWifiChanged reads this as "the connection was started by us".
     */
    private static Runnable wifiTimeoutTask;
    /**
     * Network id the device was last reached on, or -1; handleWifiChanged compares the current
     * network against it.
     */
    private static int savedNetworkId = -1;
    public static String fwVersion;

    public static String imageRes;
    public static String videoRes;
    /**
     * Any value above zero counts as recording.
     */
    public static int recordStatus;
    public static String moviePark;
    public static String gSensor;
    public static int gsensorLevel;
    public static String soundIndicator;
    public static String loopingVideo;
    public static String recordMode;
    public static String wDR;
    public static String watermark;
    public static String wifiSSID;

    /**
     * Dropping the reference matters because startSocketListening only builds a new listener when
     * this field is null.
     */
    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }
    /**
     * Reached from the callback given to lockWiFiNetworkIfNeeded and starts the device handshake.
     */
    public static void onWifiLocked() {
        startConnecting();
    }

    public static void onApiCheckFailed() {
        handleApiCheckFailed();
    }

    public static Runnable getAuthTimeoutTask() {
        return authTimeoutTask;
    }

    /**
     * The state is set before anything else because handleApiCheckSucceeded ignores results unless
     * the state is CONNECTING. The monitor also starts before the Wi-Fi check so that events
     * caused by connectSavedWifi are seen.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Tears down every part of a session and can be called repeatedly. The state only moves to
     * DISCONNECTED from CONNECTED or CONNECTING, so an IDLE kit stays IDLE.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DeviceHttpEngine.stop();
        stopSocketListener();
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelWifiTimeout();
        cancelDelayDisconnect();
        // The auth task is only unscheduled, not cleared, because startSocketListening reuses the
        // same instance.
        if (authTimeoutTask != null) {
            mainHandler.removeCallbacks(authTimeoutTask);
        }
        // Disables the stored network only in advance-connect mode; otherwise it returns at once.
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    public static void onApiCheckSucceeded() {
        handleApiCheckSucceeded();
    }

    public static void onWifiChanged() {
        handleWifiChanged();
    }

    /**
     * The HTTP engine is started before the socket listener, whose success path leads to
     * CONNECTED.
     */
    private static synchronized void startConnecting() {
        DeviceHttpEngine.start();
        DrHelper.addConnectLog("开始连接设备");
        startSocketListening();
    }

    public static String getCommandHttpPrefix() {
        return "http://" + DeviceKit.deviceIP + ":7001";
    }

    public static String getHttpPrefix() {
        return "http://" + DeviceKit.deviceIP;
    }

    /**
     * The index moves forward before it is read, so the first call returns "1". With six entries,
     * index 5 becomes 6 % 6 = 0 and returns "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex++;
        cameraModeIndex = cameraModeIndex % cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    /**
     * Opens a new connect log and then either uses the live Wi-Fi connection or tries the stored
     * network.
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
     * Without a valid stored id there is nothing to try, so the attempt ends in disConnect with a
     * result message for the user.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelWifiTimeout();
        savedNetworkId = loadNetworkId();
        // loadNetworkId gives -1 when nothing is stored or the stored network no longer exists.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // Drops the current Wi-Fi and pauses 100 ms before enabling the stored network.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enableWifi so that the connected event from that call
            // finds isWifiTimeoutPending true and continues to connectDevice.
            startSavedWifiTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // disConnect also cancels the timeout that was just armed.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a looper
     * thread before any timer is posted.
     */
    public static void init() {
        mainHandler = new Handler();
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

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * When disableWifi fails, a local broadcast is sent so that listeners can react; nothing else
     * is retried here.
     */
    private static void disableSavedWifi() {
        if(!DrHelper.isAdvanceConnect()){
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            if(!WiFiUtils.getInstance().disableWifi(networkId)){
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }


    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    private static String formatTime() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    private static String currentDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * A stored id that no longer matches a configured network is reset to -1, so later reads do
     * not try it again. For example, a stored 7 whose network was removed persists -1 and returns
     * -1.
     */
    public static int loadNetworkId() {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = preferences.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        } else {
            persistNetworkId(-1);
            return -1;
        }
    }

    /**
     * A pending Wi-Fi timeout marks a connect that connectSavedWifi started.
     */
    private synchronized static boolean isWifiTimeoutPending() {
        return wifiTimeoutTask != null;
    }

    private static boolean isSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.43.1, My IP:" + myIP);
        if(!TextUtils.isEmpty(myIP)){
            int lastIndex = myIP.lastIndexOf(".");
            if(lastIndex != -1){
                String mySegment = myIP.substring(0,lastIndex);
                return "192.168.43.1".startsWith(mySegment);
            }
        }
        return false;
    }

    /**
     * Every failed handshake, whether rejected or timed out, ends the whole session.
     */
    private static void handleApiCheckFailed(){
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Results that arrive after the attempt has left CONNECTING, such as after a timeout already
     * disconnected, are ignored.
     */
    private static void handleApiCheckSucceeded() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // The network id is stored before the state change, so later Wi-Fi events and future
        // saved-network attempts compare against this network.
        saveNetworkId();
        setState(DrHelper.State.CONNECTED);
        //连接成功后，异步调用启动转发
        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.rm_xj", Context.MODE_PRIVATE);
        // The bridge starts only when this preference is true, which defaults to false, and it
        // starts one second later on mainHandler.
        boolean enable = sharedPreferences.getBoolean("enable_net_bridge", false);
        if (enable) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Handles four cases: connected while in session, connected during an attempt, and a drop with
     * or without a saved-network attempt pending.
     */
    private static void handleWifiChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean correctNetworkId = (savedNetworkId == WiFiUtils.getInstance().getNetworkId());
            // In a session, a reconnect to a different network ends it at once, while the same
            // network cancels the pending grace-period disconnect.
            if (isConnected()) {
                if(!correctNetworkId){
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                    return;
                }
                LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                cancelDelayDisconnect();
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isWifiTimeoutPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + correctNetworkId
                + " isConnectFromUser:" + isConnectFromUser);
                // Both conditions are needed. Other Wi-Fi connections during an attempt are
                // ignored and left for the saved-network timeout to end.
                if (correctNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelWifiTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    connectDevice();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a saved-network attempt is pending, drops are ignored so that the attempt gets
            // its full window.
            if (!isWifiTimeoutPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    // A live session gets the 10 s grace period; any other state disconnects
                    // immediately.
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * The gateway of the current Wi-Fi is taken as the device address, with the fixed default used
     * when it is null.
     */
    private static void connectDevice() {
        DrHelper.addPrepareLog("192.168.43.1");
        String deviceIp = WiFiUtils.getInstance().getGateway();
        deviceIP = deviceIp == null ? "192.168.43.1" : deviceIp;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        // A mismatch is only logged, and the connection continues with the gateway address.
        if(!deviceIP.equals("192.168.43.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // Connecting continues in onWifiLocked only once the lock callback runs.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiLocked();
            }
        });
    }

    private static void saveNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        persistNetworkId(savedNetworkId);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that is not a DrHelper.State
     * constant.
     */
    public synchronized static void setState(String stateName) {
        setState(DrHelper.State.valueOf(stateName));
    }

    private static void persistNetworkId(int networkId) {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        preferences.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Replaces any earlier pending timeout, so at most one WifiTimeoutTask is scheduled.
     */
    private synchronized static void startSavedWifiTimeout() {
        cancelWifiTimeout();
        wifiTimeoutTask = new WifiTimeoutTask();
        mainHandler.postDelayed(wifiTimeoutTask, SAVED_WIFI_TIMEOUT_LONGER);
    }
    /**
     * Cancels any earlier delayed disconnect first, so repeated drops restart the full delay.
     */
    private synchronized static void startDelayDisconnect(long delay) {
        cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new DelayDisconnectTask();
        mainHandler.postDelayed(delayDisconnectTask, delay);
    }

    /**
     * Builds a listener only when none exists, so a repeated call while listening does not restart
     * the auth timer.
     */
    private static void startSocketListening() {
        if (authTimeoutTask == null) {
            authTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    DrHelper.addConnectLog("连接认证超时");
                    DrHelper.addResultLog("当前连接的可能不是记录仪（后视镜）WiFi热点，请检查手机WiFi连接");
                    onApiCheckFailed();
                }
            };
        }
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(boolean connected) {
                    // Any notification cancels the pending auth timeout first, so a result and the
                    // timeout do not both report.
                    getMainHandler().removeCallbacks(getAuthTimeoutTask());
                    DrHelper.addConnectLog("收到通知，连接状态：" + connected);
                    LogUtils.d(TAG, "onNotify->connected:" + connected);
                    if (connected) {
                        onApiCheckSucceeded();
                    } else {
                        // A false notification is shown as a toast and a result message before the
                        // attempt fails.
                        DrHelper.addResultLog("当前已有手机正在连接后视镜，已连接手机需断开连接后才能使用!");
                        ToastUtils.showShortSafe("当前已有手机正在连接后视镜，已连接手机需断开连接后才能使用!");
                        onApiCheckFailed();
                    }
                }
            });
            // The timer is re-armed before listening starts, so it covers the whole handshake.
            mainHandler.removeCallbacks(authTimeoutTask);
            mainHandler.postDelayed(authTimeoutTask, AUTH_TIMEOUT);
            socketListener.startListener();
        }
    }

    /**
     * Connect and disconnect events both go to handleWifiChanged. Turning Wi-Fi off ends the
     * session at once, while turning it on is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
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

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Fires when the stored network has not come up within SAVED_WIFI_TIMEOUT_LONGER.
     */
    private static class WifiTimeoutTask implements Runnable {

        @Override
        public void run() {
            DrHelper.addConnectLog("自动连接记录仪WiFi超时");
            DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
            disConnect();
        }
    }

    /**
     * Clearing the field is what makes isWifiTimeoutPending false again.
     */
    private synchronized static void cancelWifiTimeout() {
        if (wifiTimeoutTask != null) {
            mainHandler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    /**
     * Fires when Wi-Fi stays down for the whole grace period while connected.
     */
    private static class DelayDisconnectTask implements Runnable {

        @Override
        public void run() {
            LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
            disConnect();
        }
    }

    private synchronized static void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Stores the status as a side effect and then tests it, e.g. 0 gives false and 2 gives true.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return isRecording();
    }

    /**
     * Every state change is logged and posted through DrHelper.postStatus while holding the class
     * lock.
     */
    public synchronized static void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }
}
