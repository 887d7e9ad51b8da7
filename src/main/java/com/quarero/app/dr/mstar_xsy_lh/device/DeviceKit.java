/*
 * Manages the link to a dashcam over its WiFi hotspot: it gets the phone onto the right network,
 * checks the device over HTTP, caches what it reports, and tears everything down on failure or
 * loss of WiFi. A connect call sets the state to CONNECTING and starts a WiFi monitor. It then
 * either uses the current network or rejoins the saved one under a timeout. Next it reads the
 * gateway address, locks the network and runs a background check thread that fetches status,
 * properties and settings. The fetched responses, the device address, the pending timeout tasks
 * and the connection state are static fields shared by the UI handler, the monitor callbacks and
 * that thread.
 */
package com.quarero.app.dr.mstar_xsy_lh.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_xsy_lh.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.setting.config.Item;
import com.quarero.app.dr.mstar_xsy_lh.device.beans.PropertiesResponse;
import com.quarero.app.dr.mstar_xsy_lh.device.beans.SettingItem;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.dr.res.utils.DrHelper.State;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, so the process has one shared device connection; the synchronized
 * methods lock on the class.
 */
public class DeviceKit {

    private static final String TAG = "DeviceKit";

    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    /**
     * 10,000 ms of grace after WiFi drops while CONNECTED, before handleWifiStateChange tears the
     * link down.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 1000 * 10;
    /**
     * 20,000 ms allowed for the saved network to come up after connectSavedWifi asks for it.
     */
    private static final long SAVED_WIFI_TIMEOUT = 1000 * 20;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private static WifiStateMonitor wifiMonitor;

    public static String deviceIP = "192.72.1.1"; //记录仪当前IP（连接WiFi后取自网关）

    /**
     * Null until init() runs, and every post, remove and timeout goes through it, so init() must
     * come first.
     */
    private static Handler handler;

    public static String camId;
    public static boolean sdcardFormatted = false;
    public static String rtspLive;

    public static boolean recordStatus;//当前是否在录像状态，连接时取自getRecordStatus的recording值

    public static PropertiesResponse propertiesResponse;
    public static AllSettingsResponse settings;

    /**
     * Stays in progress until the check thread finishes its fetches.
     */
    public static SettingsStatus fetchAllSettingStatus = SettingsStatus.SETTINGS_STATUS_ING;

    private static String[] selectionValues = {"0", "1", "2", "3", "4", "5"};

    private static int retryCount = 0;

    /**
     * Non-null while connectSavedWifi is waiting for its join; handleWifiStateChange reads this to
     * tell a join it asked for from any other WiFi event.
     */
    private static Runnable wifiTimeoutTask;

    /**
     * Non-null while a device check runs; startDeviceCheck returns early in that case, so only one
     * check runs at a time.
     */
    private static Thread connectThread;

    /**
     * Pending disconnect queued after WiFi dropped while CONNECTED; removed if the same network
     * comes back.
     */
    private static Runnable delayDisconnectTask;

    private static State state = State.IDLE;
    private static StringBuilder logBuilder;

    /**
     * In-memory copy of the stored network id, -1 for none; handleWifiStateChange compares the
     * current network id against it.
     */
    private static int savedNetworkId = -1;

    /**
     * Removes the pending grace disconnect from the handler, so a WiFi drop that recovers in time
     * leaves the link up.
     */
    private static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    public static void onWifiLocked() {
        startDeviceCheck();
    }

    public static void applySettings() {
        applyPropertiesToSettings();
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * State goes to CONNECTING first because onDeviceCheckSucceeded only finishes a connection
     * from that state.
     */
    public static void connect() {
        setState(State.CONNECTING);
        startWifiMonitor();
        checkWifiConnection();
    }

    public static void notifyDeviceCheckSucceeded() {
        onDeviceCheckSucceeded();
    }

    /**
     * Tears down in a fixed order: monitor, pending timeouts, saved-network disable, state, then
     * network binding and net bridge. Each step checks for null or mode, so repeated calls are
     * harmless.
     */
    public static void disConnect(){
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        // The throw exists only to print the current call stack. All the teardown runs inside the
        // catch, so it runs on every call.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
            DeviceKit.stopWifiMonitor();
            DeviceKit.cancelWifiTimeout();
            DeviceKit.cancelDelayDisconnect();
            DeviceKit.disableSavedWifi();
            // An IDLE or DISCONNECTED state is left as is, so a repeat call posts no extra status.
            if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
                DeviceKit.setState(State.DISCONNECTED);

            }
            WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
            NetBridgeManager.getInstance().stop();
        }
    }

    public static void notifyDeviceCheckFailed() {
        onDeviceCheckFailed();
    }

    /**
     * Returns the thread it was given. The check thread passes null when it ends so a later check
     * can start.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void onWifiChanged() {
        handleWifiStateChange();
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

    /**
     * Starts the device check on its own thread, since each DeviceApi call with a sync callback
     * blocks until its response returns.
     */
    private static synchronized void startDeviceCheck() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {

                RecordResponse recordResponse = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                DrHelper.addConnectLog("检查指令执行状态：" + recordResponse.status);
                // Only a good record-status reply goes on to fetch the rest; any other status
                // fails the whole connection.
                if (recordResponse.isOK()) {
                    DeviceKit.recordStatus = recordResponse.recording;
                    DrHelper.addConnectLog("检查指令执行成功");
                    propertiesResponse = DeviceApi.getProperties(ApiCallback.sync(PropertiesResponse.class));
                    DrHelper.addConnectLog("获取设备属性完成：" + propertiesResponse.isOK());
                    // The network-info reply, when OK, overrides the SSID and password held in the
                    // properties response.
                    NetWiFiResponse netWiFiResponse = DeviceApi.getNetworkInfo(ApiCallback.sync(NetWiFiResponse.class));
                    if (netWiFiResponse.isOK()) {
                        propertiesResponse.ssid = netWiFiResponse.ssid;
                        propertiesResponse.password = netWiFiResponse.password;
                    }

                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
                    // Runs after both the properties and the settings are stored, because it
                    // merges one into the other.
                    applySettings();

                    CamIdResponse camIdResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    if (camIdResponse.isOK()) {
                        camId = camIdResponse.camId;
                    }

                    // Marked done once the fetches return, whatever their isOK results were.
                    fetchAllSettingStatus = SettingsStatus.SETTINGS_STATUS_DONE;

                    // Time sync waits 2 s and then runs on a fresh thread, so its blocking call
                    // stays off the handler's thread.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                @Override
                                public void run() {
                                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());
                                }
                            }.start();
                        }
                    }, 1000 * 2);

                    notifyDeviceCheckSucceeded();
                }else {
                    //返回错误状态数据
                    DrHelper.addConnectLog("连接返回错误数据（" + recordResponse.status + "）");
                    notifyDeviceCheckFailed();
                }
                // Reached on both the success and the failure path, clearing the guard in
                // startDeviceCheck.
                setConnectThread(null);
            }


        };
        connectThread.start();
    }

    /**
     * Starts a new connection log. A live WiFi link goes straight to the gateway step, and
     * otherwise the saved network is tried.
     */
    private static void checkWifiConnection() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            connectToGateway();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Creates the handler on the calling thread's Looper, so call it from a thread that has one.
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

    public static boolean isRecording(){
        return recordStatus;
    }

    /**
     * Ids of 0 and above count as a saved network; -1 is none.
     */
    private static void connectSavedWifi() {
        // Drops the current WiFi and asks for the stored network, then waits for
        // handleWifiStateChange to see the join or for the timeout to fire.
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelWifiTimeout();
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                // Blocks the caller for 100 ms between the disconnect and the enable request.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enableWifi, so the connect event that follows already
            // finds it pending and counts the join as requested.
            startWifiTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // If the enable request fails, or no network is stored, the connection ends at
                // once.
                disConnect();
            }
        } else {
            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Only in advance-connect mode, disconnects and disables the stored network so the phone does
     * not stay on the dashcam hotspot.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int netWorkId = loadNetworkId();
        if (netWorkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean disabled = WiFiUtils.getInstance().disableWifi(netWorkId);
            if (!disabled){
                // A failed disable is reported to the app through a local broadcast.
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Sets each setting item's selected value from the device properties. It needs both the
     * settings list and the properties, and quietly does nothing if either is absent.
     */
    private static void applyPropertiesToSettings() {
        if (settings == null || settings.settings == null || propertiesResponse == null)
            return;

        for (final SettingItem settingItem : settings.settings) {
            String key = settingItem.id;
            // Two setting ids are respelled to the key names parseProperites is given.
            if (key.equals("Videores")) {
                key = "VideoRes";
            } else if (key.equals("Gsensor")) {
                key = "GSensor";
            }

            settingItem.sel = propertiesResponse.parseProperites(key);
            // An AWB value of "0" is shown as AUTO; a VideoRes value such as "1080P30fps" becomes
            // "1080P30".
            if (key.equals("AWB") && settingItem.sel.equals("0")) {
                settingItem.sel = "AUTO";
            }else if (key.equals("VideoRes")){
                settingItem.sel = settingItem.sel.replaceAll("fps", "");
            }else if (key.equalsIgnoreCase("ev")){
                for (Item item : settingItem.items) {
                    // Builds each EV item's label from its id. For example "EVN100" gives "N100",
                    // then "-100", then -1.0 and the text "-1.0". "EVP050" gives 0.5, and since it
                    // is above zero the text is "+0.5".
                    float value = Float.parseFloat(item.id.replaceAll("EV", "").replaceAll("N", "-").replaceAll("P", ""))/100;
                    item.text = String.format("%.1f", value);
                    if (value > 0) {
                        item.text = "+" + item.text;
                    }
                }
            }
        }
    }

    /**
     * Returns the stored network id only if that network still exists in the WiFi configuration.
     * Otherwise it resets the stored value to -1 and returns -1.
     */
    public static int loadNetworkId() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = sp.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        } else {
            saveNetworkId(-1);
        }
        return -1;
    }

    private static String formatTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String formatDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean isWaitingWifiTimeout() {
        return wifiTimeoutTask != null;
    }

    private static boolean isSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.72.1.1, My IP:" + myIP);
        if (!TextUtils.isEmpty(myIP)) {
            int index = myIP.lastIndexOf(".");
            if (index != -1) {
                String device = "192.72.1.1";
                String subNetwork = myIP.substring(0, index);
                return device.startsWith(subNetwork);
            }
        }
        return false;
    }

    /**
     * Any failed check ends in a full disConnect.
     */
    private static void onDeviceCheckFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    private static void onDeviceCheckSucceeded() {
        // A disconnect during the check moves the state away from CONNECTING, and this return
        // keeps a late success from marking a dropped link as connected.
        if (!isConnecting()) {
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        // Stores the network that worked so the next connectSavedWifi and WiFi-change checks use
        // it.
        saveCurrentNetworkId();
        setState(State.CONNECTED);

        // The net bridge starts 1 s after CONNECTED, and only when its preference is on.
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_xsy_lh", Context.MODE_PRIVATE);
        boolean enable = sp.getBoolean("enable_net_bridge", false);
        if(enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Reacts to WiFi connect and disconnect events from the monitor according to the current
     * state.
     */
    private static void handleWifiStateChange() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            // When already CONNECTED, a different network means a disconnect, and the same network
            // means a pending grace disconnect is cancelled.
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    //如果是网络断开延时之后，去除延时断开的状态
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                // When not yet connected, the gateway step runs only for the stored network and
                // only while a join started by connectSavedWifi is pending; other joins are
                // ignored.
                boolean isConnectFromUser = isWaitingWifiTimeout();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接"+", isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelWifiTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    connectToGateway();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // A drop while a join is pending is ignored, because the 20 s timeout handles it.
            if (!isWaitingWifiTimeout()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (DeviceKit.isConnected()) {
                    // A CONNECTED link gets 10 s to recover before it is torn down; any other
                    // state disconnects at once.
                    startDelayDisconnect(DeviceKit.RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Does nothing until a device check has stored the properties.
     */
    public static void saveSsidAndPwdToSync() {
        if(propertiesResponse != null){
            DrHelper.saveDVRWifiInfo(DRApplication.code(), propertiesResponse.ssid, propertiesResponse.password);
        }
    }

    public static void switchDevice() {
    }

    /**
     * State.valueOf throws IllegalArgumentException for a name that is not a State constant.
     */
    public static synchronized void setState(String state){
        setState(State.valueOf(state));
    }

    /**
     * Takes the device address from the WiFi gateway, falling back to the default address when the
     * gateway is null. It then locks the network and starts the device check from the lock
     * callback.
     */
    private static void connectToGateway() {
        DrHelper.addPrepareLog("192.72.1.1");
        String gateWay = WiFiUtils.getInstance().getGateway();
        if (gateWay == null) {
            gateWay = "192.72.1.1";
        }
        deviceIP = gateWay;
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        // Logs a warning when the gateway differs from the default address, but the connection
        // goes on anyway.
        if(!deviceIP.equals("192.72.1.1")){
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiLocked();
            }
        });
    }

    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * apply() writes the value in the background, and later reads in this process see it at once.
     */
    private static void saveNetworkId(int networkId){
        ContextForever.get().getSharedPreferences("SP_NETWORK",Context.MODE_PRIVATE)
                .edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Re-arming replaces any earlier timeout, so at most one is pending. On expiry it logs a hint
     * and disconnects.
     */
    private static synchronized void startWifiTimeout() {
        DeviceKit.cancelWifiTimeout();
        DeviceKit.wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                DeviceKit.disConnect();
            }
        };
        DeviceKit.handler.postDelayed(wifiTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    /**
     * Replaces any pending grace disconnect with one that fires after the given delay.
     */
    private static synchronized void startDelayDisconnect(long delay) {
        DeviceKit.cancelDelayDisconnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        DeviceKit.delayDisconnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                DeviceKit.disConnect();
            }
        };
        DeviceKit.handler.postDelayed(delayDisconnectTask, delay);
    }

    /**
     * Sends WiFi connected and disconnected events through handleWifiStateChange. WiFi being
     * disabled ends the connection at once, and WiFi being enabled is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Clearing the field as well as the handler callback makes isWaitingWifiTimeout report false
     * from then on.
     */
    private static synchronized void cancelWifiTimeout() {
        if (DeviceKit.wifiTimeoutTask != null) {
            DeviceKit.handler.removeCallbacks(DeviceKit.wifiTimeoutTask);
            DeviceKit.wifiTimeoutTask = null;
        }
    }

    /**
     * Overwrites the recording flag that the check thread set from the device.
     */
    public static void isRecording(boolean isRecording){
        DeviceKit.recordStatus = isRecording;
    }

    /**
     * Every state change is logged and then posted through DrHelper.postStatus. The check thread
     * may call it off the handler's thread.
     */
    public synchronized static void setState(State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }
}
