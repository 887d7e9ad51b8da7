/*
 * Drives the phone's Wi-Fi connection to a recording device and keeps the result in static state
 * that the rest of the app reads. connect() marks the state CONNECTING, starts a Wi-Fi monitor,
 * and then either calls connectDevice() when Wi-Fi is already up or re-enables the saved network
 * under a timeout; monitor callbacks come back in through handleWifiConnectivityChanged().
 * connectDevice() locks the network, then startDeviceCheck() queries the device on a worker
 * thread. That check ends in handleApiCheckSucceeded(), which sets CONNECTED and starts the
 * heartbeat and socket listener, or in disConnect(), which tears everything down. init() must run
 * first, because every delayed task is posted to its Handler.
 */
package com.quarero.app.dr.mstar_llht.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_llht.BuildConfig;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar_llht.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar_llht.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CameraMenuResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RtspAVResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * DeviceKit实现类，定义连接行为、以及对外接口
 */
public class DeviceKit {

    /**
     * Grace period after Wi-Fi drops while CONNECTED; if Wi-Fi returns on the saved network within
     * this time, the pending disconnect is cancelled.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10_000;
    private static final long WIFI_CONNECT_TIMEOUT = 20_000; //防止软件一直处于连接中，给个超时
    private static final String TAG = "DeviceKit";
    private static final String RTSP_STREAM_FLAG_KEY = "is_rtsp_stream";
    /**
     * Filled from the record-status reply during the device check, and overwritten by
     * isRecording(boolean).
     */
    public static boolean recordStatus;
    public static boolean sdcardFormatted;
    /**
     * All Setting
     */
    public static AllSettingsResponse settings;
    /**
     * Starts as in-progress and is set to done only at the end of a successful device check;
     * nothing here resets it.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * Replaced only by multiCameraSet with a non-empty list; multiCameraSwitch moves rtspLive
     * between its first two entries.
     */
    public static ArrayList<String> liveRtsps = new ArrayList<>();
    /**
     * First set by multiCameraSet from the settings' stream list, then replaced by the device
     * check with the RTSP prefix plus the preview line property, so the later assignment wins.
     */
    public static String rtspLive;
    public static String camId;
    private static int retryCount = 0;
    /**
     * Writes go through setState, which also publishes the value; the is* checks read it without
     * locking.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    private static WifiStateMonitor wifiMonitor;
    /**
     * A non-null value marks a saved-network connect as in progress; handleWifiConnectivityChanged
     * relies on this to tell such connects from other Wi-Fi changes.
     */
    private static Runnable connectTimeoutTask; // Runnable to check whether the current continuous connection timed out
    /**
     * Holds -1 when unknown; it is loaded in connectSavedWifi, updated after a successful check,
     * and compared with the current network id on every Wi-Fi change.
     */
    private static int savedNetworkId = -1;

    private static Runnable delayDisconnectTask; // Runnable to delay disconnect when the wifi is disconnected.

    private static StringBuilder sharedBuilder;

    /**
     * Base of both URL prefixes; connectDevice replaces it with the Wi-Fi gateway whenever one is
     * reported.
     */
    public static String deviceIP = "192.72.1.1";
    /**
     * Created by init(); every timeout and delayed task runs on this Handler's thread.
     */
    private static Handler mainHandler;
    /**
     * Stays non-null while a device check runs, which stops startDeviceCheck from starting a
     * second one; the worker clears it when it finishes.
     */
    private static Thread connectThread;
    private static SocketListener socketListener;

    private static String[] channelIds = {"0", "1", "2", "3", "4", "5"};
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    private static String currentTimeText() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    private static String currentDateText() {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateformat.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * Runs once the network lock completes and moves on to querying the device.
     */
    public static void onWifiLocked() {
        startDeviceCheck();
    }

    public static void onApiCheckSucceeded() {
        handleApiCheckSucceeded();
    }

    public static void onApiCheckFailed() {
        handleApiCheckFailed();
    }

    /**
     * The state must be CONNECTING before the check starts, because handleApiCheckSucceeded
     * ignores results in any other state.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        //Check WiFi connection before connect device
        checkWifiConnection();
    }

    /**
     * The device-check worker passes null here when it finishes, so that the next check can start.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return DeviceKit.connectThread;
    }

    /**
     * Tears down in order: unlocks Wi-Fi, stops the heartbeat and socket listener, removes the
     * monitor and both pending tasks, disables the saved network in advance-connect mode, then
     * unbinds Wi-Fi and stops the net bridge. The state changes to DISCONNECTED only from
     * CONNECTED or CONNECTING, so a repeated call posts no further status.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // Prints the current call stack to the log; the exception is caught at once and never
        // propagates.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisconnect();
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * Locked on the class, like the synchronized static methods that set and clear the task.
     */
    private static boolean hasConnectTimeout() {
        synchronized (DeviceKit.class) {
            return connectTimeoutTask != null;
        }
    }

    public static void switchDevice() {
    }

    public static void onWifiConnectivityChanged() {
        handleWifiConnectivityChanged();
    }

    /**
     * The method is synchronized together with the null check, so two quick calls start only one
     * worker; the worker then runs each query synchronously, one after another.
     */
    private static synchronized void startDeviceCheck() {
        if (connectThread == null) {
            DrHelper.addConnectLog("开始连接设备");
            connectThread = new Thread() {
                @Override
                public void run() {
                    RecordResponse res = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                    DrHelper.addConnectLog("检查指令执行状态：" + res.status);
                    // If the record-status query fails, none of the later queries run and the
                    // attempt ends through onApiCheckFailed.
                    if (res.isOK()) {
                        recordStatus = res.recording;
                        DrHelper.addConnectLog("检查指令执行成功");
                        //Sync time
                        DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());
                        // Tries the primary settings command first and uses the backup command
                        // only when that reply is not OK.
                        settings = DeviceApi.getAllSettingsTmx(ApiCallback.sync(AllSettingsResponse.class));
                        //Backup CMD
                        if (!settings.isOK()) {
                            settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                        }
                        multiCameraSet(settings.liveRtsps);
                        DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());

                        String cameraMenuKeys = "Camera.Menu.*";
                        // The reply is parsed as a camera menu response and attached to the
                        // settings object.
                        settings.cameraMenu = DeviceApi.getProperties(cameraMenuKeys, ApiCallback.sync(CameraMenuResponse.class));
                        DrHelper.addConnectLog("获取CameraMenu完成：" + settings.cameraMenu.isOK());

                        String netWifiKey = "Net.WIFI_AP.*";
                        NetWiFiResponse netWiFiResponse = DeviceApi.getProperties(netWifiKey, ApiCallback.sync(NetWiFiResponse.class));
                        // The device's Wi-Fi name and password are kept on settings so that
                        // saveSsidAndPwdToSync can store them later.
                        settings.ssid = netWiFiResponse.ssid;
                        settings.password = netWiFiResponse.password;
                        DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFiResponse.isOK());

                        String rtspAVKey = "Camera.Preview.RTSP.av";
                        RtspAVResponse rtspAVResponse = DeviceApi.getProperties(rtspAVKey, ApiCallback.sync(RtspAVResponse.class));
                        // For example, a line value of 1 gives the RTSP prefix followed by
                        // /liveRTSP/av1.
                        rtspLive = getRTSPPrefix() + "/liveRTSP/av" + rtspAVResponse.line;
                        DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAVResponse.isOK());

                        // Marked done before success is reported, so readers see complete data by
                        // the time the state turns CONNECTED.
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                        onApiCheckSucceeded();
                    } else {
                        DrHelper.addConnectLog("连接返回错误数据（" + res.status + "）");
                        //Something wrong with the camera, need to disconnect the wifi when network is wrong
                        onApiCheckFailed();
                    }
                    // Runs after either outcome, which lets a later connect start a fresh check.
                    DeviceKit.setConnectThread(null);
                }
            };
            connectThread.start();
        }
    }

    /**
     * Opens a new connect log, then either continues on the current Wi-Fi or falls back to the
     * saved recorder network.
     */
    private static void checkWifiConnection() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectDevice();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            //Try to reconnect the saved WiFi
            connectSavedWifi();
        }
    }

    /**
     * Follows deviceIP, so the prefix changes once connectDevice has read the gateway.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }


    /**
     * Null until a device check or multiCameraSet has set it.
     */
    public static String getLiveStreamURL() {
        return rtspLive;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Only a stored network id that still exists is tried; otherwise the attempt ends with
     * disConnect. The current network is dropped, and after a 100 ms pause the saved one is
     * enabled.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        savedNetworkId = loadNetworkId();
        //Has connected before, will try auto connect.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enableWifi because handleWifiConnectivityChanged treats
            // a pending timeout as a user-started connect, and only then calls connectDevice.
            scheduleConnectTimeout();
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
     * Replaces any earlier timeout; if the saved Wi-Fi has not led to connectDevice within 20
     * seconds, the whole attempt is torn down.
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
        mainHandler.postDelayed(connectTimeoutTask, WIFI_CONNECT_TIMEOUT);
    }

    /**
     * Acts only in advance-connect mode; if disabling the stored network fails, a local broadcast
     * reports the failure.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if (networkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean result = WiFiUtils.getInstance().disableWifi(networkId);
            if (!result) {
                Intent intent = new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED");
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
            }
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * Looper thread and before connect().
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

    public static boolean isRecording() {
        return recordStatus;
    }

    /**
     * If the system no longer knows the stored id, -1 is written in its place, so a stale id is
     * returned as -1 and never tried again.
     */
    public static int loadNetworkId() {
        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int netWorkId = sharedPreferences.getInt("SP_NETWORK_ID", -1);
        if (!WiFiUtils.getInstance().isNetworkIdExists(netWorkId)) {
            netWorkId = -1;
            saveNetworkId(netWorkId);
        }
        return netWorkId;
    }

    private static boolean isSameSubnet() {
        String deviceIP = "192.72.1.1";
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + deviceIP + ", My IP:" + myIP);

        if (TextUtils.isEmpty(myIP)) {
            return false;
        }
        int lastDotPos = myIP.lastIndexOf(".");
        if (lastDotPos == -1) {
            return false;
        }

        myIP = myIP.substring(0, lastDotPos);

        return deviceIP.startsWith(myIP);
    }

    /**
     * Null or empty lists are ignored and the previous streams kept; otherwise the first URL
     * becomes the live stream.
     */
    public static void multiCameraSet(ArrayList<String> data) {
        // 多摄数据不为空
        if (data != null && data.size() > 0) {
            liveRtsps = data;
            rtspLive = liveRtsps.get(0);
        }
    }

    /**
     * With two or more streams it alternates between the first two only: if the current URL equals
     * the first it becomes the second, otherwise the first, so a third entry is never picked. With
     * fewer streams it returns rtspLive unchanged.
     */
    public static String multiCameraSwitch() {
        // 多摄数据不为空
        if (rtspLive != null && liveRtsps.size() > 1) {
            if (rtspLive.equals(liveRtsps.get(0))) {
                rtspLive = liveRtsps.get(1);
            } else {
                rtspLive = liveRtsps.get(0);
            }
        }
        return rtspLive;
    }

    private static void handleApiCheckFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        //Wrong Connect, disconnect it.
        disConnect();
    }

    /**
     * Ignored unless still CONNECTING, so a result that arrives after a disconnect or timeout does
     * not bring the connection back.
     */
    private static void handleApiCheckSucceeded() {
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        saveCurrentNetworkId();
        //为了保证不是状态连接，提前缓存网络ID，然后广播事件，通知网络已连接成功。
        setState(DrHelper.State.CONNECTED);
        //Start heart beat
        DrHelper.get().startHeartBeat();
        startSocketListener();

        // The bridge starts only when this per-package preference enables it, and then one second
        // after the state becomes CONNECTED.
        SharedPreferences netBridgeSp = ContextForever.get().getSharedPreferences("net_bridge_" + BuildConfig.LIBRARY_PACKAGE_NAME, Context.MODE_PRIVATE);
        boolean isEnableBridge = netBridgeSp.getBoolean("enable_net_bridge", false);
        if (isEnableBridge) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Wi-Fi up while CONNECTED keeps the link only on the saved network id. Wi-Fi up while not
     * CONNECTED starts the device connect only if the id matches and a connect timeout is pending.
     * Wi-Fi down with no pending timeout waits RECONNECT_WIFI_TIMEOUT when CONNECTED, and
     * disconnects at once otherwise.
     */
    private static void handleWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (isCorrectNetworkId) {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                } else {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                }
                return;
            }

            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            // isConnectFromUser==true indicate it is a connect action by user
            boolean isConnectFromUser = hasConnectTimeout();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                connectDevice();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // Drops are ignored while a connect timeout is pending, because connectSavedWifi
            // itself disconnects the current network before enabling the saved one.
            if (!hasConnectTimeout()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                //WiFi disconnected, wait a while for it to come back before disconnecting
                if (isConnected()) {
                    scheduleDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Uses the Wi-Fi gateway as the device address, or the built-in default when no gateway is
     * reported; a mismatch is only logged and the connect still proceeds to the network lock.
     */
    private static void connectDevice() {
        DrHelper.addPrepareLog("192.72.1.1");

        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = (gateway != null) ? gateway : "192.72.1.1";

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.72.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                DeviceKit.onWifiLocked();
            }
        });
    }

    /**
     * Stores the network that carried the successful check, both in memory and in preferences, for
     * later reconnects and comparisons.
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }


    private static void saveNetworkId(int netWorkId) {
        SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("SP_NETWORK_ID", netWorkId).apply();
    }

    /**
     * Does nothing before the first settings fetch.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), settings.ssid, settings.password);
        }
    }

    /**
     * The name must match a DrHelper.State constant exactly; valueOf throws
     * IllegalArgumentException for any other name and NullPointerException for null.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Replaces any pending disconnect, so only the latest Wi-Fi drop starts the countdown.
     */
    private static synchronized void scheduleDelayDisconnect(long delay) {
        cancelDelayDisconnect();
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

    /**
     * Does nothing when no task is pending; clearing the field is what hasConnectTimeout reads.
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            mainHandler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    /**
     * Called when Wi-Fi returns on the saved network and during disConnect, so the delayed
     * teardown does not fire twice.
     */
    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            mainHandler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    /**
     * Created once per connection; stopSocketListener clears it on disconnect, so the next
     * connection creates a new one, and each notification is handed to LlhtErrorKit for parsing.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(String returnValue) {
                    //解析返回值
                    LlhtErrorKit.parse(returnValue);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * Both Wi-Fi connect and disconnect go to handleWifiConnectivityChanged, which re-reads the
     * current Wi-Fi state; disabling Wi-Fi disconnects at once, and enabling it only logs.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }


    /**
     * Overwrites the recording flag that the device check set.
     */
    public static void isRecording(boolean recordStatus) {
        DeviceKit.recordStatus = recordStatus;
    }

    /**
     * Every call publishes the state through DrHelper, even when the value has not changed.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

}
