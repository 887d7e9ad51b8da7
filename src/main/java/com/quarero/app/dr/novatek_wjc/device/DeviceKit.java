/*
 * Keeps one static connection to a Novatek-based dash camera over the phone's Wi-Fi, and caches
 * what it reads from the camera. connect() sets the state to CONNECTING and starts watching Wi-Fi.
 * It then either joins the saved camera network or, if Wi-Fi is already up, takes the camera IP
 * from the gateway. Once the network is locked, a background thread queries the camera, syncs date
 * and time, reads the Wi-Fi credentials and all settings, and then marks the state CONNECTED and
 * starts the socket listener. Wi-Fi events, a 20-second join timeout and a 10-second reconnect
 * grace period all lead into disConnect(), which tears everything down; all of this lives in
 * static fields shared by the Handler made in init() and the check thread.
 */
package com.quarero.app.dr.novatek_wjc.device;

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
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.SocketListener;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FWVersionResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MenuItemResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MovieSizeResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SsidAndPwdResponse;
import com.quarero.lib.dr.res.setting.config.ItemWrapper;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceKit {
    private static final String KEY_RTSP_STREAM = "is_rtsp_stream";
    /**
     * Grace period, in milliseconds, that a CONNECTED session survives after a Wi-Fi drop before
     * disConnect runs; handleWifiStateChanged schedules it.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10000;
    /**
     * Created by init(); every delayed task in this class is posted through it, so tasks run on
     * the looper of the thread that called init(). If connect() runs before init(), it is null and
     * the first scheduled timeout throws a NullPointerException.
     */
    private static Handler handler;

    // 固件版本
    public static String fwVersion;
    public static String wifiSSID;
    public static String wifiPWD;
    /**
     * Default camera address. resolveDeviceIp replaces it with the Wi-Fi gateway when one is
     * reported, and every HTTP and stream URL is built from it.
     */
    public static String deviceIP = "192.168.1.254";
    /**
     * 录像仪所有设置状态
     */
    public static AllSettingsResponse settings;
    /**
     * Only the value 1 counts as ready in isSDReady.
     */
    public static int sdcardStatus;
    /**
     * Taken from the value of the first record-status reply; any value above zero counts as
     * recording.
     */
    public static int recordStatus;

    public static String gSensor;
    public static String soundIndicator;
    public static String recordMode;
    public static String videoRes;
    public static String imageRes;
    public static String wDR;
    public static String ev;
    public static String watermark;
    public static String loopingVideo;
    public static String moveObserve;
    public static String parkingMode;
    public static String parkingFrame;
    public static String parkingTime;

    public static int gsensorLevel;

    /**
     * Set to ING before the settings fetch, then to DONE or ERROR from the reply, so readers can
     * tell a read in flight from a failed one.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    public static boolean sdcardFormatted;

    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;
    /**
     * Compared by isMovieMode, isPhotoMode and isPlaybackMode against MODE_MOVIE, MODE_PHOTO and
     * MODE_PLAYBACK.
     */
    public static int currentMode;

    private static WifiStateMonitor wifiMonitor;
    private static Thread connectThread;
    private static SocketListener socketListener;
    private static Runnable wifiTimeoutTask;
    /**
     * Time the saved camera network gets to come up after connectSavedWifi enables it; when it
     * expires, the attempt ends through disConnect.
     */
    private static final long WIFI_TIMEOUT_MS = 20000;
    /**
     * Cycled by getNextCameraMode. modeIndex starts at 0 and is incremented before use, so the
     * first call returns the second entry.
     */
    private static String[] cameraModes = {"0", "3", "1"};
    private static int modeIndex = 0;

    /**
     * Removes the pending join timeout, if any, and nulls the field; isWifiTimeoutPending reads a
     * null field as "no join attempt in progress".
     */
    private static synchronized void cancelWifiTimeout() {
        if (wifiTimeoutTask != null) {
            handler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    /**
     * Grace task posted when Wi-Fi drops during a CONNECTED session; non-null only while that
     * grace period is running.
     */
    private static Runnable delayDisConnectTask;

    /**
     * Cancelling this in time keeps the session alive when Wi-Fi comes back on the same network.
     */
    private static synchronized void cancelDelayDisConnect() {
        if (delayDisConnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    /**
     * Stops and drops the listener, so startSocketListener can create a fresh one on the next
     * successful connection.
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
     * At most one listener exists at a time; every code it reports is handed to
     * NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int code) {
                    NovaErrorKit.parse(code);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * Connect and disconnect events both go through handleWifiStateChanged, which decides by the
     * current state. Turning Wi-Fi off skips that path and disconnects at once.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                notifyWifiStateChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                notifyWifiStateChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Callback target once resolveDeviceIp has the network locked; it starts the device check.
     */
    public static void onWifiLocked() {
        startDeviceCheck();
    }

    public static void refreshSettingValues() {
        loadSettingValues();
    }

    public static void notifyCheckApiSucceeded() {
        onCheckApiSucceeded();
    }

    /**
     * Entry point. The state becomes CONNECTING first, because onCheckApiSucceeded only promotes a
     * CONNECTING state to CONNECTED, and disConnect only posts DISCONNECTED from CONNECTING or
     * CONNECTED.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void notifyCheckApiFailed() {
        onCheckApiFailed();
    }

    /**
     * Tears down in this order: network lock, socket listener, Wi-Fi monitor, both timers, the
     * saved camera network (advance-connect mode only), state, network binding, net bridge. It can
     * be called repeatedly; the state is reset only when it was CONNECTED or CONNECTING, so a
     * second call posts no new status.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");

        stopSocketListener();
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelWifiTimeout();
        cancelDelayDisConnect();
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * The check thread calls this with null when it finishes, which lets the next startDeviceCheck
     * run.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void notifyWifiStateChanged() {
        handleWifiStateChanged();
    }

    /**
     * 1.设备连接
     * 2.初始化信息
     */
    private static synchronized void startDeviceCheck() {
        // A non-null connectThread means a check is already running, so this call does nothing.
        // The method is synchronized so two callers cannot both start a thread.
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {

            @Override
            public void run() {
                // Each DeviceApi call here uses a synchronous callback and blocks this background
                // thread, so the steps run strictly one after another.
                DeviceResponse response = DeviceApi.getRecordStatus(ApiCallback.sync());

                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (response.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                //1 连接设备
                if (response.isDVRNetwork() && response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    //2 初始化信息
                    // 获取固件版本
                    DeviceKit.fwVersion = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class)).fwVersion;

                    // 设置日期
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    // 设置时间
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    // The SSID the phone reports is preferred, and the camera's own SSID is used
                    // only when that is empty. The password is always the camera's.
                    DeviceKit.wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse ssidAndPwd = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    DeviceKit.wifiSSID = TextUtils.isEmpty(DeviceKit.wifiSSID) ? ssidAndPwd.ssid : DeviceKit.wifiSSID;
                    DeviceKit.wifiPWD = ssidAndPwd.password;

                    // Reset to ING before each fetch, so a repeated check does not leave an
                    // earlier DONE or ERROR visible during the read.
                    DeviceKit.fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));

                    // Only a successful settings reply fills the cached fields and the menu and
                    // movie-size tables. Otherwise the status becomes ERROR and the cached fields
                    // keep their earlier values.
                    if(settings.isOK()){
                        refreshSettingValues();
                        MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuItemResponse.isOK());
                        // The dynamic menu config from the menu query replaces the one in the
                        // settings reply; the movie-size reply is then merged into it.
                        DeviceKit.settings.dynamicConfig = menuItemResponse.dynamicConfig;
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
                        List<String> movietexts = movieSizeResponse.texts;
                        // When the movie-size list is null or empty, the video resolution entry
                        // stays as the menu query provided it.
                        if(movietexts!=null && movietexts.size()>0){
                            // Builds a wrapper under the key "video_resolution" from the reply's
                            // parallel id and text lists and puts it into the dynamic config.
                            DeviceKit.settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(movieSizeResponse.name,"video_resolution",movieSizeResponse.ids, movietexts));
                        }

                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    }else{
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }
                    // Record status comes from the first check reply, not from the settings read.
                    DeviceKit.recordStatus = response.value;


                    // Success continues on this thread, so onCheckApiSucceeded's port probes, each
                    // with a 5-second limit, also block here.
                    notifyCheckApiSucceeded();

                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + response.status + "）");
                    // When the reply is not from the camera network, a user-facing hint is added
                    // before the failure path runs, which ends in disConnect.
                    if(!response.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }

                    notifyCheckApiFailed();

                }

                // Cleared on both paths so a later onWifiLocked can start a new check.
                setConnectThread(null);

            }

            ;
        };

        connectThread.start();
    }

    /**
     * Base URL for HTTP commands; it follows whatever resolveDeviceIp set.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    /**
     * RTSP address on the default port 554, the same port isRtspReachable probes.
     */
    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + "/xxxx.mov";
    }

    /**
     * Chooses by the preference that detectAndSaveStreamMode writes; with nothing stored, the
     * default is RTSP.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Advances cyclically. With the three entries, successive calls return "3", "1", "0", "3" and
     * so on.
     */
    public static String getNextCameraMode() {
        modeIndex ++;
        modeIndex = modeIndex % cameraModes.length;
        return cameraModes[modeIndex];
    }

    /**
     * Returns null when settings have not been read yet or the id is not in the status map.
     */
    public static String getSetting(int settingId) {
        return settings != null ? settings.curStatusMap.get(settingId) : null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * 检测是否支持 RTSP, 设置默认播放协议
     */
    private static boolean detectAndSaveStreamMode() {

        // The protocol that worked last is tried first, and the other only as a fallback. Example:
        // stored RTSP, port 554 refused, HTTP port 8192 answers; the result is true, false is
        // stored, and later stream URLs use HTTP. If neither answers, nothing is written and the
        // old preference stays.
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);

        boolean useRTSP = sp.getBoolean(KEY_RTSP_STREAM, true);

        boolean result = true;

        if (useRTSP) {
            result = isRtspReachable();
            if (!result) {
                result = isHttpReachable();
                useRTSP = false;
            } else {
                useRTSP = true;
            }
        } else {
            result = isHttpReachable();

            if (!result) {
                result = isRtspReachable();
                if (result) {
                    useRTSP = true;
                }
            }
        }

        if (result) {
            sp.edit().putBoolean(KEY_RTSP_STREAM, useRTSP).apply();
        }

        return result;

    }

    /**
     * Starts a fresh connect log, then branches. Without Wi-Fi, the saved camera network is joined
     * and the rest waits for a Wi-Fi event; with Wi-Fi already up, the IP is resolved at once.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (!WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        } else {
            DrHelper.addConnectLog("WiFi已连接");
            resolveDeviceIp();
        }
    }

    /**
     * Each call replaces the Handler. Tasks posted on the previous one are then out of reach of
     * the cancel methods, which call removeCallbacks on the current Handler.
     */
    public static void init() {
        handler = new Handler();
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
     * Reads the preference on every call; true when nothing has been stored.
     */
    public static boolean isRTSPStream() {

        return ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE)
                .getBoolean(KEY_RTSP_STREAM, true);
    }

    /**
     * Any positive record status counts; zero or a negative value means not recording.
     */
    public static boolean isRecording() {
        return recordStatus > 0;
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * Join sequence: load the saved id, drop the current Wi-Fi, wait 100 ms, arm the 20-second
     * timeout, then enable the saved network. Arming before enabling means the resulting connect
     * event finds a timeout pending and is handled as this attempt's own.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();

        LogUtils.d(TAG, "connectSavedWifi");
        cancelWifiTimeout();
        savedNetworkId = loadNetworkId();

        // The -1 that loadNetworkId returns for a missing or vanished network counts as no saved
        // network.
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));

            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleWifiTimeout();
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
     * Acts only in advance-connect mode. A failed disable is announced by a local broadcast for
     * another component to handle.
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
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    private static String formatCurrentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns the stored camera network id only while the system still knows it. Otherwise the
     * stored value is overwritten with -1, so later calls also see no saved network.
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

    /**
     * Formats today's date as year-month-day in the default locale, with a trailing newline.
     */
    private static String formatCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean isWifiTimeoutPending() {
        return wifiTimeoutTask != null;
    }

    /**
     * Any HTTP response counts as reachable, whatever its status code. Only an IOException,
     * including a connect or read timeout of 5 seconds, gives false.
     */
    private static boolean isHttpReachable() {
        boolean result = true;

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(getLiveHttpUrl()).openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(5 * 1000);

            con.getResponseCode();
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 判断手机的IP和记录仪的IP是否在同一网段
     */
    private static boolean isSameSubnet() {
        String mIP = WiFiUtils.getInstance().getWifiIP();

        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + mIP);

        if (TextUtils.isEmpty(mIP)) {
            return false;
        }

        int suffix = mIP.lastIndexOf(".");

        if (suffix == -1) {
            return false;
        }

        return "192.168.1.254".startsWith(mIP.substring(0, suffix));
    }

    /**
     * The whole test is a plain TCP connect to port 554 within 5 seconds; no RTSP request is sent.
     */
    private static boolean isRtspReachable() {
        boolean connected;

        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, 554), 5 * 1000);
            socket.close();
            connected = true;
        } catch (IOException e) {
            e.printStackTrace();
            connected = false;
        }

        return connected;
    }

    /**
     * Copies selected entries of the status map into the named fields; an absent id gives null.
     * Nothing happens while settings is null, so the fields keep their earlier values.
     */
    private static void loadSettingValues() {

        if (settings != null) {

            soundIndicator = settings.curStatusMap.get(2007);
            recordMode = settings.curStatusMap.get(2012);
            videoRes = settings.curStatusMap.get(2002);
            imageRes = settings.curStatusMap.get(1002);
            wDR = settings.curStatusMap.get(2004);
            ev = settings.curStatusMap.get(2005);
            watermark = settings.curStatusMap.get(2008);
            gSensor = settings.curStatusMap.get(2011);
            loopingVideo = settings.curStatusMap.get(2003);
            moveObserve = settings.curStatusMap.get(2006);
            parkingMode = settings.curStatusMap.get(3101);
            parkingFrame = settings.curStatusMap.get(9967);
            parkingTime = settings.curStatusMap.get(9968);

        }

    }

    /**
     * Any earlier timeout is cancelled first, so at most one is pending. When it fires, a hint
     * goes to the log and disConnect ends the attempt.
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
        handler.postDelayed(wifiTimeoutTask, WIFI_TIMEOUT_MS);

    }

    /**
     * Replaces any earlier grace task. If delayMS passes without cancelDelayDisConnect, the
     * session is torn down.
     */
    private static synchronized void scheduleDelayDisConnect(final long delayMS) {

        cancelDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisConnectTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisConnectTask, delayMS);
    }

    private static void onCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Runs on the check thread. The stream probe and saving the Wi-Fi id happen before the state
     * test, so they run even after disConnect has moved the state away from CONNECTING; the state
     * becomes CONNECTED only after that test.
     */
    private static void onCheckApiSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectAndSaveStreamMode();

        saveCurrentWifi();

        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);

        // The socket listener starts only after CONNECTED has been posted.
        startSocketListener();

        // The net bridge is opt-in through its own preference file, and it starts one second later
        // through the Handler.
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_wjc", Context.MODE_PRIVATE);
        boolean isEnableBridge = sp.getBoolean("enable_net_bridge", false);
        if(isEnableBridge){
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            },1000);
        }
    }

    /**
     * Records the current network id in memory, for the same-network test in
     * handleWifiStateChanged, and in preferences, for loadNetworkId.
     */
    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int netId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit().putInt("SP_NETWORK_ID", netId).apply();
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Changes only the local cache; the value is dropped when no settings are loaded.
     */
    public static void setSetting(int mainID, String value) {
        if (settings != null) {
            settings.curStatusMap.put(mainID, value);
        }
    }

    /**
     * The name must match a DrHelper.State constant exactly; otherwise valueOf throws
     * IllegalArgumentException.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Handles WiFi state changes: continues connecting, cancels a pending delayed disconnect, or disconnects.
     */
    private static void handleWifiStateChanged() {
        // Wi-Fi is connected. During a CONNECTED session, a reconnect to the same network id
        // cancels the grace task, and a different id disconnects at once. While still connecting,
        // the device check starts only if the id matches the saved one and a join timeout is
        // pending, that is, a join begun by connectSavedWifi.
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = (savedNetworkId == WiFiUtils.getInstance().getNetworkId());
            if (isConnected()) {
                // Wifi Connected one more time. then simply cancel the disconnected action here.
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
                return;
            }

            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isWifiTimeoutPending();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接" +
                    ", isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 " + "开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelWifiTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                resolveDeviceIp();

            }


        } else {
            // Wi-Fi is not connected. While a join timeout is pending, the drop is ignored and the
            // timeout decides. Otherwise a CONNECTED session gets the 10-second grace period, and
            // any other state disconnects now.
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!isWifiTimeoutPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    scheduleDelayDisConnect(DeviceKit.RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }

    }

    /**
     * The gateway of the current Wi-Fi is taken as the camera IP, with the default used when none
     * is reported. A different address is only logged; the flow still locks the network, and the
     * lock callback starts the device check.
     */
    private static void resolveDeviceIp() {
        DrHelper.addPrepareLog("192.168.1.254");
        String ip = WiFiUtils.getInstance().getGateway();

        deviceIP = ip != null ? ip : "192.168.1.254";

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");

        }

            WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable(){
                @Override
                public void run() {
                    onWifiLocked();
                }
            });

    }
    private static final String TAG = "DeviceKit";
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private static StringBuilder logBuilder;

    /**
     * Starts as IDLE and is written only through setState, which posts every change.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;

    /**
     * -1 means no saved network; it is compared with the current network id on each Wi-Fi change.
     */
    private static int savedNetworkId = -1;

    /**
     * Stores the given status, then reports whether it is positive; for example, 0 gives false and
     * 1 gives true.
     */
    public static boolean isRecording(int record) {
        recordStatus = record;
        return isRecording();
    }

    /**
     * Synchronized together with getState. Every call posts the new state through
     * DrHelper.postStatus, even when it is unchanged.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }


}
