/*
 * Manages the link to a device reached over Wi-Fi, with all state held in static fields. connect()
 * sets CONNECTING, starts a Wi-Fi monitor, and then takes one of two routes: it resolves the
 * device address on the current network, or it re-enables a saved network id. Once Wi-Fi is up,
 * resolveDeviceIp locks the network, and fetchDeviceInfo runs the device API calls in sequence on
 * a worker thread. Success goes through handleApiCheckSucceeded to CONNECTED, a socket listener
 * and optionally the net bridge. Failure, Wi-Fi loss or a timeout ends in disConnect, which tears
 * all of it down. Timeouts are posted on the handler made by init(), so init() must run before
 * connect().
 */
package com.quarero.app.dr.novatek_xwl.device;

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
import com.quarero.lib.dr.res.utils.DrHelper.State;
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

import static android.content.Context.MODE_PRIVATE;
import static com.quarero.lib.dr.res.utils.DrHelper.addConnectLog;
import static com.quarero.lib.dr.res.utils.DrHelper.addPrepareLog;
import static com.quarero.lib.dr.res.utils.DrHelper.addResultLog;
import static com.quarero.lib.dr.res.utils.DrHelper.newConnectLog;
import static com.quarero.lib.dr.res.utils.DrHelper.postStatus;
import static com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
import static com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
import static com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
import static com.quarero.lib.dr.res.utils.DrHelper.State.CONNECTED;
import static com.quarero.lib.dr.res.utils.DrHelper.State.CONNECTING;
import static com.quarero.lib.dr.res.utils.DrHelper.State.DISCONNECTED;
import static com.quarero.lib.dr.res.utils.DrHelper.State.DISCONNECTING;
import static com.quarero.lib.dr.res.utils.DrHelper.State.IDLE;

public class DeviceKit {
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.novatek.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    /**
     * These are compared against currentMode by isPhotoMode, isMovieMode and isPlaybackMode.
     * currentMode starts at -1, so none of those checks holds until something assigns it.
     */
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PHOTO = 0;
    public static final int MODE_PLAYBACK = 2;
    private static final String TAG = "DeviceKit";
    /**
     * Grace period used when Wi-Fi drops while CONNECTED. The disconnect is delayed by this much
     * so that a quick return to the same network can cancel it.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000L;
    /**
     * Stored in the preferences file named by DRApplication.code(). A missing value reads as true,
     * so RTSP is assumed until detectStreamMode stores a result.
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * Measured from the moment connectSavedWifi enables the saved network. If no matching connect
     * event cancels it within 20 seconds, disConnect runs.
     */
    private static final long WIFI_TIMEOUT_MS = 20*1000L;
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * cameraModeIndex starts at 0, so the first getNextCameraMode call returns "1". After "5" the
     * sequence wraps back to "0".
     */
    private static String[] CAMERA_MODES = new String[]{"0","1","2","3","4","5"};
    private static int cameraModeIndex = 0;
    /**
     * Created by init() and used to post the Wi-Fi timeout, the delayed disconnect and the delayed
     * net bridge start. It is null until init() runs.
     */
    private static Handler handler;
    private static WifiStateMonitor wifiMonitor;
    private static SocketListener socketListener;
    private static StringBuilder logBuilder;

    /**
     * Non-null while a fetchDeviceInfo worker is running. This blocks a second device check from
     * starting until the worker clears it through setConnectThread(null).
     */
    private static Thread connectThread;
    public static int currentMode = -1;
    /**
     * A default that resolveDeviceIp replaces with the Wi-Fi gateway address when one is reported.
     * All URLs and the RTSP probe are built from it.
     */
    public static String deviceIP = "192.168.1.254";
    public static boolean forceMultCam;
    public static boolean sdcardFormatted;
    public static String fwVersion;
    public static String wifiSSID;
    public static String wifiPWD;

    public static AllSettingsResponse settings;

    /**
     * wifiTimeoutTask is non-null exactly while a Wi-Fi timeout is pending.
     * handleWifiConnectivityChange reads this as the sign that the current Wi-Fi switch was
     * started by connectSavedWifi.
     */
    private static Runnable wifiTimeoutTask;
    private static Runnable delayDisConnectTask;

    private static State state = IDLE;
    /**
     * Network id to expect after reconnecting, set by connectSavedWifi and saveCurrentNetworkId. A
     * value of -1 means no saved network.
     */
    private static int savedNetworkId = -1;

    public static String soundIndicator;
    public static String recordMode;
    public static String videoRes;
    public static String imageRes;
    public static String wDR;
    public static String watermark;
    public static String gSensor;
    public static String loopingVideo;
    public static String moveObserve;
    public static String parkingRecord;
    public static String moviePark;

    public static int gsensorLevel;

    /**
     * Any value above zero makes isRecording() true.
     */
    public static int recordStatus;
    public static int sdcardStatus;

    /**
     * Set to SETTINGS_STATUS_ING before the settings request, then to DONE or ERROR depending on
     * whether the settings response was OK.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = SETTINGS_STATUS_ING;

    /**
     * Creates the listener at most once, and each notify result is handed to NovaErrorKit.parse.
     * It is called after CONNECTED is set, and disConnect clears it through stopSocketListener.
     */
    private static void ensureSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(final int result) {
                    NovaErrorKit.parse(result);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * Connect and disconnect events both go to onWifiStateChanged, which reads the current Wi-Fi
     * state again rather than trusting the event. Turning Wi-Fi off tears the connection down at
     * once, while turning it on is only logged.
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
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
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
     * Synchronized on the class, like scheduleWifiTimeout and isWifiTimeoutPending, so the field
     * and the posted callback change together. Nulling the field makes isWifiTimeoutPending false.
     */
    private static synchronized void cancelWifiTimeout() {
        if (wifiTimeoutTask != null) {
            handler.removeCallbacks(wifiTimeoutTask);
            wifiTimeoutTask = null;
        }
    }

    private static synchronized void cancelDelayDisConnect() {
        if (delayDisConnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    /**
     * Nulling the field after stopping makes repeat calls do nothing and lets ensureSocketListener
     * create a fresh listener next time.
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
     * These four public methods only forward to private handlers. fetchDeviceInfo calls the last
     * three from its worker thread, so those handlers run off the thread that called connect().
     */
    public static void startDeviceCheck() {
        fetchDeviceInfo();
    }

    public static void onSettingsFetched() {
        cacheSettingValues();
    }

    public static void onApiCheckSucceeded() {
        handleApiCheckSucceeded();
    }

    public static void onApiCheckFailed() {
        handleApiCheckFailed();
    }

    /**
     * The state is set first because handleApiCheckSucceeded only moves to CONNECTED while the
     * state is still CONNECTING. The monitor starts before the check so that Wi-Fi events during
     * the connection attempt are seen.
     */
    public static void connect() {
        setState(CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Safe to call more than once. The state becomes DISCONNECTED only from CONNECTED or
     * CONNECTING, so a call made while IDLE leaves the state IDLE.
     */
    public static void disConnect() {
        addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        stopSocketListener();
        // The throw always happens, so the catch block always runs the teardown, and
        // printStackTrace records the call path that led to the disconnect.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
            stopWifiMonitor();
            cancelWifiTimeout();
            cancelDelayDisConnect();
            // This acts only in advance-connect mode; see disableSavedWifi.
            disableSavedWifi();
            if (isConnected() || isConnecting()) {
                setState(DISCONNECTED);
            }
            WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
            NetBridgeManager.getInstance().stop();
        }
    }

    /**
     * Returns its argument. The worker in fetchDeviceInfo passes null when it finishes, which
     * allows the next device check to start.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    public static void onWifiStateChanged() {
        handleWifiConnectivityChange();
    }

    /**
     * Synchronized, and it returns at once while a worker exists, so at most one device check runs
     * at a time. Every DeviceApi call below returns its response directly and runs only after the
     * previous call has returned.
     */
    private static synchronized void fetchDeviceInfo() {
        if (connectThread != null) {
            return;
        }
        addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                DeviceResponse statusResp = DeviceApi.getRecordStatus(ApiCallback.<DeviceResponse>sync());
                addConnectLog("当前连接是否是记录仪WiFi：" + (statusResp.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                addConnectLog("检查指令执行状态：" + statusResp.status);
                //只有记录仪网络且指令执行成功，才继续后面的请求
                if(statusResp.isDVRNetwork() && statusResp.isOK()) {
                    addConnectLog("检查指令执行成功");
                    //查看固件版本
                    FWVersionResponse fwVersionResp = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    fwVersion = fwVersionResp.fwVersion;
                    //同步日期和时间
                    DeviceApi.setDeviceDate(ApiCallback.<DeviceResponse>sync());
                    DeviceApi.setDeviceTime(ApiCallback.<DeviceResponse>sync());
                    // The SSID of the phone's current network is preferred. The SSID the device
                    // reports is used only when that value is empty.
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID() ;

                    //查询WiFi名称和密码
                    SsidAndPwdResponse ssidAndPwdResp = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResp.ssid : wifiSSID;
                    wifiPWD = ssidAndPwdResp.password;
                    //查询设置初始信息
                    fetchAllSettingStatus = SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    if(settings.isOK()) {
                        // Caches values from curStatusMap before the menu and movie-size calls
                        // below change dynamicConfig.
                        onSettingsFetched();
                        //调用3031接口，查询动态菜单,更新菜单中一些枚举
                        final MenuItemResponse response = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        addConnectLog("3031执行结果："+response.isOK());
                        // Assigned whatever response.isOK() returns; the result is only logged.
                        settings.dynamicConfig = response.dynamicConfig;
                        //调用3030接口，更新视频分辨率，更新菜单中的视频分辨率
                        MovieSizeResponse responseMovie = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        addConnectLog("3030执行结果："+responseMovie.isOK());
                        List<String> movieTexts = responseMovie.texts;
                        // Only a non-empty text list replaces the video_resolution entry.
                        // Otherwise the entry from the dynamic menu is kept.
                        if(movieTexts!=null && movieTexts.size()>0){
                            ItemWrapper wrapper = ItemWrapper.fromIdsAndTexts(responseMovie.name,
                                    "video_resolution",
                                    responseMovie.ids,
                                    responseMovie.texts);
                            settings.dynamicConfig.putItemWrapper(wrapper);
                        }
                        fetchAllSettingStatus = SETTINGS_STATUS_DONE;
                    }else{
                        fetchAllSettingStatus = SETTINGS_STATUS_ERROR;
                    }
                    // This runs even when the settings fetch failed, so a device check with a
                    // settings error still ends in onApiCheckSucceeded.
                    recordStatus = statusResp.value;
                    onApiCheckSucceeded();
                }else{
                    addConnectLog("连接返回错误数据（" + statusResp.status + "）");
                    if (!statusResp.isDVRNetwork()) {
                        addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    onApiCheckFailed();
                }
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * The HTTP live stream uses port 8192. The RTSP URL names no port, so it uses the RTSP default
     * of 554, which is the port isRtspReachable probes.
     */
    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + "/xxxx.mov";
    }

    /**
     * Reads the stored preference on every call, so the choice made by detectStreamMode takes
     * effect without any other state.
     */
    public static String getLiveStreamURL() {
        boolean rtspStream = isRTSPStream();
        if(rtspStream){
            return getLiveRtspUrl();
        }else{
            return getLiveHttpUrl();
        }

    }

    /**
     * For example, with the index at 5, it becomes 6, 6 % 6 gives 0, and "0" is returned.
     */
    public static String getNextCameraMode() {
        cameraModeIndex ++;
        cameraModeIndex %= CAMERA_MODES.length;
        return CAMERA_MODES[cameraModeIndex];
    }

    /**
     * Returns null before any settings have been fetched, or when the id is not in curStatusMap.
     */
    public static String getSetting(int settingId) {
        return settings != null ? settings.curStatusMap.get(settingId) : null;
    }

    public static synchronized State getState() {
        return state;
    }

    /**
     * Probes the preferred transport first and falls back to the other one. For example,
     * preference true, RTSP port closed and HTTP answering stores false; preference false, HTTP
     * failing and RTSP answering stores true. When both fail, nothing is stored and false is
     * returned. Each probe can block for about five seconds or more, and it runs on the
     * device-check worker.
     */
    private static boolean detectStreamMode() {

        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), MODE_PRIVATE);
        boolean isRtsp = sp.getBoolean(RTSP_STREAM_KEY, true);
        boolean isRtspEnabled = false;
        if (isRtsp) {
            isRtspEnabled = isRtspReachable();
            if (!isRtspEnabled) {
                boolean isHttpEnabled = isHttpReachable();
                if (!isHttpEnabled) {
                    //都不可用
                    return false;
                }
            }
        } else {
            boolean isHttpEnabled = isHttpReachable();
            if (!isHttpEnabled) {
                boolean isRtspSupported = isRtspReachable();
                if (isRtspSupported) {
                    isRtspEnabled = true;
                } else {
                    //都不可用
                    return false;
                }
            }
        }
        sp.edit().putBoolean(RTSP_STREAM_KEY, isRtspEnabled).apply();
        return true;
    }

    /**
     * Starts a fresh connect log. With Wi-Fi already up, it goes straight to IP resolution without
     * comparing network ids; without Wi-Fi, it falls back to the saved network.
     */
    private static void checkWifiAndConnect() {
        newConnectLog();
        addConnectLog("开始检查WiFi连接");
        boolean isWifiConnected = WiFiUtils.getInstance().isWifiConnected();
        if(isWifiConnected) {
            addConnectLog("WiFi已连接");
            //当前Wifi已连接
            resolveDeviceIp();
        }else{
            addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one, before any timeout is scheduled.
     */
    public static void init() {
        handler = new Handler();
    }

    public static boolean isConnected() {
        return state == CONNECTED;
    }

    public static boolean isConnecting() {
        return state == CONNECTING;
    }

    public static boolean isDisconnected() {
        return state == DISCONNECTED;
    }

    public static boolean isDisconnecting() {
        return state == DISCONNECTING;
    }

    public static boolean isIdle() {
        return state == IDLE;
    }
    public static boolean isMovieMode() {
        return currentMode == MODE_MOVIE;
    }

    /**
     * True when multi-cam is forced, or when the stored stream mode is HTTP rather than RTSP.
     */
    public static boolean isMultCam() {
        return forceMultCam || !isRTSPStream();
    }

    public static boolean isPhotoMode() {
        return currentMode == MODE_PHOTO;
    }

    public static boolean isPlaybackMode() {
        return currentMode == MODE_PLAYBACK;
    }

    public static boolean isRTSPStream() {
        return ContextForever.get().getSharedPreferences(DRApplication.code(), MODE_PRIVATE).getBoolean(RTSP_STREAM_KEY, true);
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Only the value 1 counts as ready.
     */
    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    /**
     * The timeout is scheduled before enableWifi so that the resulting connect event finds
     * isWifiTimeoutPending true and goes on to resolveDeviceIp. The 100 ms sleep blocks the
     * calling thread.
     */
    private static void connectSavedWifi() {
        addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelWifiTimeout();
        savedNetworkId = loadNetworkId();
        // Any id from zero up counts as a saved network. loadNetworkId() returns -1 when none is
        // stored or the stored one no longer exists.
        if (savedNetworkId >= 0) {
            addConnectLog("已保存的WiFi名称："+ WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            scheduleWifiTimeout();
            if(WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                addConnectLog("正在尝试连接已保存的记录仪WiFi");
            }else{
                addConnectLog("尝试连接已保存的记录仪WiFi失败");
                // disConnect also cancels the timeout that was just scheduled.
                disConnect();
            }
        } else {
            addConnectLog("未找到已连接过的记录仪WiFi");
            addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Does nothing outside advance-connect mode. When the saved network cannot be disabled, a
     * local broadcast is sent so that other components can react.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadNetworkId();
        if(networkId >= 0){
            WiFiUtils.getInstance().disconnect();
            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    private static String currentTimeString() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns -1 when nothing is stored. When the stored id no longer exists on the phone, the
     * stored value is also reset to -1, so later calls skip the lookup result at once.
     */
    public static int loadNetworkId() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("SP_NETWORK", MODE_PRIVATE);
        int networkId = sp.getInt("SP_NETWORK_ID", -1);
        if (!WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            //被删掉了
            saveNetworkId(-1);
            networkId = -1;
        }
        return networkId;
    }

    private static String currentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean isWifiTimeoutPending() {
        return wifiTimeoutTask != null;
    }

    /**
     * Any HTTP answer counts as reachable, including error status codes, because only an
     * IOException returns false. The connect and read timeouts of 5 s each bound the wait at about
     * 10 s.
     */
    private static boolean isHttpReachable() {

        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(5000);
            urlc.getResponseCode();
            urlc.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isSameSubnet() {
        final String myIp = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:" + "192.168.1.254" + ", My IP:" + myIp);
        if (TextUtils.isEmpty(myIp)) {
            return false;
        } else {
            final int lastDot = myIp.lastIndexOf(".");
            if (lastDot != -1) {
                return "192.168.1.254".startsWith(myIp.substring(0, lastDot));
            } else {
                return false;
            }
        }
    }


    /**
     * Only a TCP connect to port 554 within 5 s is tested; no RTSP request is sent.
     */
    private static boolean isRtspReachable() {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void handleApiCheckFailed() {
        addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * Stream detection and saving the network id happen even when the state has already left
     * CONNECTING, for example after a disConnect from another thread. In that case the method
     * returns without setting CONNECTED.
     */
    private static void handleApiCheckSucceeded() {
        addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        detectStreamMode();
        saveCurrentNetworkId();
        if (!isConnecting()) {
            return;
        }
        setState(CONNECTED);
        ensureSocketListener();

        //done connected, start net bridge;
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_xwl", MODE_PRIVATE);
        boolean enabled = sp.getBoolean("enable_net_bridge", false);
        if(enabled){
            // The bridge starts one second later on the handler thread, and only when enabled in
            // the plugin's net-bridge preferences.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager manager = NetBridgeManager.getInstance();
                    manager.start();
                }
            }, 1000);
        }
    }

    /**
     * The SSID and password come from the last device check, so they are null if no check has
     * completed.
     */
    public static void saveSsidAndPwdToSync(){
        final String account = DRApplication.code();
        DrHelper.saveDVRWifiInfo(account, wifiSSID, wifiPWD);
    }

    /**
     * Does nothing before settings are fetched, and it does not refresh the cached fields such as
     * videoRes.
     */
    public static void setSetting(int settingId, String value) {
        if (settings != null) {
            settings.curStatusMap.put(settingId, value);
        }
    }

    /**
     * Converts the name with State.valueOf and delegates to setState(State).
     */
    public static synchronized void setState(String state) {
        setState(State.valueOf(state));
    }

    /**
     * There are five cases. Wi-Fi up while CONNECTED on another network id leads to disConnect.
     * Wi-Fi up while CONNECTED on the same id cancels the delayed disconnect. Wi-Fi up while not
     * connected continues only when the id matches and a timeout is pending. Wi-Fi down while a
     * timeout is pending is ignored, because the switch started by connectSavedWifi is still in
     * progress. Otherwise, Wi-Fi down delays the disconnect by 10 s when CONNECTED and disconnects
     * at once when not.
     */
    private static void handleWifiConnectivityChange(){
        boolean isWifiConnected = WiFiUtils.getInstance().isWifiConnected();

        if(isWifiConnected) {
            //当前Wifi已连接
            addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                //已经在连接状态
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isWifiTimeoutPending();
                addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:"+ isCorrectNetworkId +" isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelWifiTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    resolveDeviceIp();
                }
            }
        } else {
            //当前Wifi已断开
            addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!isWifiTimeoutPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if(isConnected()) {
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                }else{
                    disConnect();
                }
            }
        }
    }

    /**
     * The Wi-Fi gateway is used as the device address, with the default used when the gateway is
     * null. A mismatch with the default is only logged. The device check starts in the callback,
     * after the network lock has been handled.
     */
    private static void resolveDeviceIp() {
        addPrepareLog("192.168.1.254");
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway == null ? "192.168.1.254" : gateway;
        addConnectLog("记录仪当前IP：" + deviceIP);
        if(!deviceIP.equals("192.168.1.254")){
            addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        // When Wifi connected success, we need lock the network.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                //开始连接设备
                startDeviceCheck();
            }
        });
    }

    /**
     * Copies values by numeric setting id, and a missing id leaves its field null. moviePark
     * prefers id 3038 and falls back to 8115 when 3038 is absent.
     */
    private static void cacheSettingValues(){
        if(settings != null){
            soundIndicator = settings.curStatusMap.get(2007);
            recordMode = settings.curStatusMap.get(2012);
            videoRes = settings.curStatusMap.get(2002);
            imageRes = settings.curStatusMap.get(1002);
            wDR = settings.curStatusMap.get(2004);
            watermark = settings.curStatusMap.get(2008);
            gSensor = settings.curStatusMap.get(2011);
            loopingVideo = settings.curStatusMap.get(2003);
            moveObserve = settings.curStatusMap.get(2006);
            parkingRecord = settings.curStatusMap.get(8903);
            String moviePark20 = settings.curStatusMap.get(3038);
            String moviePark10 = settings.curStatusMap.get(8115);
            moviePark = moviePark20 == null ? moviePark10 : moviePark20;
        }
    }

    /**
     * Remembers the network the device answered on. connectSavedWifi can later re-enable it, and
     * handleWifiConnectivityChange compares against it.
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    private static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Replaces any timeout already pending. For example, if enableWifi is called and no matching
     * connect event arrives within 20 s, the task logs the timeout and calls disConnect.
     */
    private static synchronized void scheduleWifiTimeout() {
        cancelWifiTimeout();
        wifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                addConnectLog("自动连接记录仪WiFi超时");
                addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(wifiTimeoutTask, WIFI_TIMEOUT_MS);
    }

    /**
     * Replaces any pending delayed disconnect. handleWifiConnectivityChange cancels it when Wi-Fi
     * comes back on the saved network id before the delay ends.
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
        handler.postDelayed(delayDisConnectTask, delay);
    }

    /**
     * Stores the value and then evaluates it, so 0 returns false and 1 returns true.
     */
    public static boolean isRecording(int recordStatus){
        DeviceKit.recordStatus = recordStatus;
        return isRecording();
    }

    /**
     * Each call is logged and posted through postStatus, even when the state does not change.
     */
    public static synchronized void setState(State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        postStatus(state);
    }
}
