/*
 * Manages the phone's link to a dashcam over the camera's Wi-Fi hotspot, and keeps the last-read
 * device settings in static fields. connect() sets the state to CONNECTING and starts a Wi-Fi
 * monitor. It then either resolves the device IP on the current Wi-Fi or re-enables the saved
 * camera network under a timeout. Once the network is locked, a background thread runs a fixed
 * series of synchronous device API calls and fills the static fields. It then reports success,
 * which moves the state to CONNECTED and starts the heartbeat, notification listener and optional
 * net bridge, or failure, which tears everything down through disConnect. All state is static and
 * shared across threads, and init() must run before any method that posts to handler.
 */
package com.quarero.app.dr.novatek_bszy_ppg.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_ppg.device.beans.CmdQueryResponse;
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
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {

    private static final String TAG = "DeviceKit";

    /**
     * Compared against currentMode by isPhotoMode, isMovieMode and isPlaybackMode.
     */
    public static final int MODE_PHOTO      = 0;
    public static final int MODE_MOVIE      = 1;
    public static final int MODE_PLAYBACK   = 2;
    /**
     * Grace period before disConnect runs when Wi-Fi drops while already CONNECTED, giving the
     * link 10 seconds to come back.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;

    /** Setting values **/
    public static String wifiPWD, wifiSSID;
    /**
     * fwVersion is filled by the connect thread from the firmware-version query.
     */
    public static String fwVersion, version;
    /**
     * Settings snapshot fetched during connect; curStatusMap maps an item id to its current value
     * string, read by getSetting, written by setSetting and copied into the named fields by
     * loadSettingValues.
     */
    public static AllSettingsResponse settings;

    /**
     * Filled only by loadSettingValues, so they stay null until a successful settings fetch.
     */
    public static String monitorMode, vibrateRecord, screenProtect, videoEncode, speedWarning, movieEV, bootSound;

    /**
     * Any value above 0 means recording; set from the first record-status response at the end of a
     * successful connect, or by isRecording(int).
     */
    public static int recordStatus = 0;
    /**
     * 1 means urgency recording; set from the device during connect and by handleCustomNotify.
     */
    public static int urgencyState = 0;

    public static boolean isSpeechActivated = false;
    public static boolean isSupportSpeech = false;
    /**
     * Reset to ING before each settings fetch, then set to DONE or ERROR depending on whether
     * getAllSettings succeeded.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    /**
     * isSDReady treats only 1 as ready.
     */
    public static int sdcardStatus = 0;
    public static boolean sdcardFormatted;
    public static int gsensorLevel;
    /**
     * isMultiCam treats any value above 1 as multi-camera; handleCustomNotify sets it to 1 or 2.
     */
    public static int cameraCount;
    public static String moveObserve, loopingVideo, wDR, watermark, gSensor, videoRes, imageRes, soundIndicator, recordMode, moviePark;
    /** Setting values END **/

    private static final int NOTIFY_URGENCY_ON      = 0x000b;
    /**
     * Together with NOTIFY_URGENCY_ON, these four are the only notify types handleCustomNotify
     * consumes.
     */
    private static final int NOTIFY_URGENCY_OFF     = 0x000c;
    private static final int NOTIFY_SINGLE_CAMERA   = 0x000f;
    private static final int NOTIFY_MULTI_CAMERA    = 0x0010;

    //connectivity
    private static final long SAVED_WIFI_CONNECT_TIMEOUT = 20 * 1000;
    /**
     * Preference key for the live-stream protocol; when absent, RTSP (true) is assumed.
     */
    private static final String KEY_RTSP_STREAM         = "is_rtsp_stream";
    /**
     * Default device address, replaced by the Wi-Fi gateway in resolveDeviceIp when one is known;
     * all stream URLs are built from it.
     */
    public static String deviceIP                       = "192.168.1.254";
    private static StringBuilder builder;
    /**
     * Created by init() on the calling thread's looper; every timeout and delayed task posts here,
     * so init must run first.
     */
    private static Handler handler;
    /**
     * Each is non-null only while its delayed task is pending; isReconnectWifiPending reads the
     * first one as a reconnect-in-progress flag.
     */
    private static Runnable reconnectWifiTimeoutTask, delayDisConnectTask;
    /**
     * Non-null while the device-check thread runs; startConnectThread returns early when it is
     * set, so only one check runs at a time.
     */
    private static Thread connectThread;
    private static WifiStateMonitor wifiStateMonitor;
    private static SocketListener socketListener;
    /**
     * getNextCameraMode cycles modeIndex through these six names.
     */
    private static String[] MODE_NAMES = {"0", "1", "2", "3", "4", "5"};
    private static int modeIndex = 0;
    /**
     * -1 matches none of the MODE_ constants, so all three mode checks return false until it is
     * set.
     */
    public static int currentMode = -1;

    /**
     * Starts IDLE and is written only through setState.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Network id of the dashcam Wi-Fi, or -1 when there is none; handleWifiConnectivityChanged
     * compares the current network against it.
     */
    private static int savedNetworkId = -1;
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Clearing the field also makes isReconnectWifiPending false; this does nothing when no
     * timeout is pending.
     */
    private static synchronized void cancelReconnectWifiTimeout() {
        if (reconnectWifiTimeoutTask != null) {
            handler.removeCallbacks(reconnectWifiTimeoutTask);
            reconnectWifiTimeoutTask = null;
        }
    }

    /**
     * Called when Wi-Fi returns to the saved network and on every disConnect.
     */
    private static synchronized void cancelDelayDisConnect() {
        if (delayDisConnectTask != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    /**
     * Dropping the reference lets startSocketListener create a fresh listener on the next
     * successful connect.
     */
    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    /**
     * connect() creates a new monitor each time, so this one is discarded after stopping.
     */
    private static void stopWifiMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    /**
     * Called from resolveDeviceIp's lock callback, and this is what begins the device check.
     */
    public static void onWifiNetworkLocked() {
        startConnectThread();
    }

    public static void refreshSettings() {
        loadSettingValues();
    }

    /**
     * Invoked from the connect thread, so the success handling and its state changes run on that
     * background thread.
     */
    public static void onCheckApiSucceeded() {
        applyCheckApiSucceeded();
    }

    public static void onCheckApiFailed() {
        applyCheckApiFailed();
    }

    /**
     * The state must be CONNECTING first: applyCheckApiSucceeded promotes only from CONNECTING,
     * and disConnect posts DISCONNECTED only from CONNECTING or CONNECTED.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiConnection();
    }

    public static void onWifiConnectivityChanged() {
        handleWifiConnectivityChanged();
    }

    /**
     * Releases the network lock, stops the heartbeat and listener, and cancels pending tasks and
     * monitoring. It disables the saved Wi-Fi in advance-connect mode, then unbinds and stops the
     * net bridge. Called from IDLE, it leaves the state unchanged.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        cancelDelayDisConnect();

        new RuntimeException("disConnect trace").printStackTrace();

        stopWifiMonitor();
        cancelReconnectWifiTimeout();
        // Returns at once unless DrHelper.isAdvanceConnect() is true.
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * Returns its argument; the connect thread passes null when it finishes, so a later
     * startConnectThread can launch a new check.
     */
    public static Thread setConnectThread(Thread connectThread) {
        DeviceKit.connectThread = connectThread;
        return connectThread;
    }

    /**
     * Runs the device handshake off the caller's thread with synchronous calls in a fixed order.
     * Record status comes first as the gate. Then come command capability, speech, urgency, camera
     * count, firmware, date and time push, SSID and password, and finally all settings with the
     * menu and movie-size details.
     */
    private synchronized static void startConnectThread() {
        if (connectThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {
                // This first response decides the outcome: isDVRNetwork and isOK must both hold,
                // otherwise nothing else is queried and the failure path runs.
                DeviceResponse recordStatusResp = DeviceApi
                    .getRecordStatus(ApiCallback.sync());

                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (recordStatusResp.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                DrHelper.addConnectLog("检查指令执行状态：" + recordStatusResp.status);
                if (recordStatusResp.isDVRNetwork()
                    && recordStatusResp.isOK()) {

                    DrHelper.addConnectLog("检查指令执行成功");

                    CmdQueryResponse cmdResp = DeviceApi
                        .queryCMD(ApiCallback.sync(CmdQueryResponse.class));

                    // Speech status is queried only when both querying and activating speech are
                    // supported; otherwise isSpeechActivated keeps its previous value.
                    DeviceKit.isSupportSpeech =
                        cmdResp.supportQuerySpeech && cmdResp.supportActivateSpeech;
                    if (DeviceKit.isSupportSpeech) {
                        DeviceResponse speechResp =
                            DeviceApi.querySpeech(ApiCallback.sync());
                        // A status of 1 means activated; any other status means not activated.
                        DeviceKit.isSpeechActivated = (speechResp.status == 1);
                    }

                    //urgency
                    DeviceResponse urgencyResp = DeviceApi.getUrgencyState(ApiCallback.sync());
                    DeviceKit.urgencyState = urgencyResp.value;

                    //camera count
                    DeviceResponse cameraCountResp = DeviceApi.getCameraCount(ApiCallback.sync());
                    DeviceKit.cameraCount = cameraCountResp.value;

                    //FW Version
                    FWVersionResponse versionResp = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    DeviceKit.fwVersion = versionResp.fwVersion;

                    //Date
                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    //Time
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    // The phone's current SSID wins; the SSID the device reports is used only when
                    // the phone's SSID is empty.
                    DeviceKit.wifiSSID = WiFiUtils.getInstance().getSafeSSID();

                    SsidAndPwdResponse ssidAndPwd = DeviceApi
                        .getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));
                    DeviceKit.wifiSSID = TextUtils.isEmpty(DeviceKit.wifiSSID) ? ssidAndPwd.ssid : DeviceKit.wifiSSID;
                    DeviceKit.wifiPWD = ssidAndPwd.password;

                    // Set back to ING before the fetch, so readers see in-progress rather than a
                    // stale DONE or ERROR from an earlier connect.
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

                    DeviceKit.settings = DeviceApi
                        .getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
                    // refreshSettings copies the fresh map into the static fields; the menu and
                    // movie-size results are attached to this same settings object, so they must
                    // follow getAllSettings.
                    if (DeviceKit.settings.isOK()) {
                        refreshSettings();
                        MenuItemResponse res =
                            DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));

                        DrHelper.addConnectLog("3031执行结果：" + res.isOK());
                        DeviceKit.settings.dynamicConfig = res.dynamicConfig;
                        //3030
                        MovieSizeResponse movieSizeResponse = DeviceApi.queryMovieSize(ApiCallback.sync(MovieSizeResponse.class));
                        DrHelper.addConnectLog("3030执行结果：" + movieSizeResponse.isOK());
                        // The video_resolution item is put into dynamicConfig only when the device
                        // returned at least one text; a null or empty list leaves dynamicConfig as
                        // the menu query set it.
                        if (movieSizeResponse.texts != null && movieSizeResponse.texts.size() > 0) {
                            DeviceKit.settings.dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(movieSizeResponse.name, "video_resolution", movieSizeResponse.ids, movieSizeResponse.texts));
                        }

                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        // A failed settings fetch does not abort the connect; the success path
                        // below still runs, with ERROR status.
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }

                    // Taken from the very first response, and stored only after all the other
                    // queries.
                    DeviceKit.recordStatus = recordStatusResp.value;

                    // Reached whenever the first check passed, whatever the settings outcome.
                    DeviceKit.onCheckApiSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + recordStatusResp.status + "）");
                    if (!recordStatusResp.isDVRNetwork()) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }
                    DeviceKit.onCheckApiFailed();
                }
                // Cleared last, so another check cannot start while this one is still querying.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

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
     * Picks the protocol by the saved preference, which updateRtspStreamPreference may rewrite
     * after each successful connect.
     */
    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * Advances before reading, so the first call returns "1". After "5", modeIndex goes to 6,
     * wraps to 0, and "0" is returned.
     */
    public static String getNextCameraMode() {
        modeIndex++;
        modeIndex = modeIndex % MODE_NAMES.length;
        return MODE_NAMES[modeIndex];
    }

    /**
     * Returns null when no settings were fetched or the item id is absent.
     */
    public static String getSetting(int itemType) {
        return settings != null ? settings.curStatusMap.get(itemType) : null;
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    /**
     * Probes the preferred protocol and switches only if it fails and the other answers. Example:
     * with RTSP preferred, port 554 refuses and HTTP answers, so false is saved and true returned.
     * If both fail, the preference stays and false is returned. Each probe can block up to 5
     * seconds; this runs on the connect thread.
     */
    private static boolean updateRtspStreamPreference() {
        SharedPreferences sp =
            ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSPStream = sp.getBoolean(KEY_RTSP_STREAM, true);
        boolean isLiveStreamReachable = true;

        if (isRTSPStream) {
            if (!isRtspReachable()) {
                isLiveStreamReachable = isHttpReachable();
                if (isLiveStreamReachable) isRTSPStream = false;
            }
        } else {
            if (!isHttpReachable()) {
                isLiveStreamReachable = isRtspReachable();
                if (isLiveStreamReachable) isRTSPStream = true;
            }
        }
        if (isLiveStreamReachable) {
            sp.edit().putBoolean(KEY_RTSP_STREAM, isRTSPStream).apply();
        }
        return isLiveStreamReachable;
    }

    /**
     * Any other type returns false and skips the UI refresh; handled types update urgency or
     * camera count and then refresh the playback UI.
     */
    public static boolean handleCustomNotify(int type) {
        boolean isHandled = true;
        switch (type) {
            case NOTIFY_URGENCY_ON: {
                DeviceKit.urgencyState = 1;
                break;
            }
            case NOTIFY_URGENCY_OFF: {
                DeviceKit.urgencyState = 0;
                break;
            }
            case NOTIFY_SINGLE_CAMERA: {
                DeviceKit.cameraCount = 1;
                break;
            }
            case NOTIFY_MULTI_CAMERA: {
                DeviceKit.cameraCount = 2;
                break;
            }
            default: {
                isHandled = false;
            }
        }
        if (isHandled) {
            NotifyKit.refreshPlayActUI();
        }
        return isHandled;
    }

    /**
     * With Wi-Fi already up, this goes straight to resolving the device IP; otherwise it tries the
     * saved dashcam network. Each attempt starts a new connect log here.
     */
    private static void checkWifiConnection() {
        ContextForever.get();
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        final WiFiUtils wiFiUtils = WiFiUtils.getInstance();
        if (wiFiUtils.isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            resolveDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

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

    /**
     * Reads the cached monitorMode, not the map; once settings exist, any value other than "0",
     * including null, counts as on.
     */
    public static boolean isMonitorModeON() {
        if (settings != null) {
            return !"0".equals(monitorMode);
        } else {
            return false;
        }
    }

    public static boolean isMovieMode() {
        return currentMode == MODE_MOVIE;
    }

    public static boolean isMultiCam() {
        return cameraCount > 1;
    }

    public static boolean isPhotoMode() {
        return currentMode == MODE_PHOTO;
    }

    public static boolean isPlaybackMode() {
        return currentMode == MODE_PLAYBACK;
    }

    /**
     * With no stored preference, RTSP is assumed.
     */
    public static boolean isRTSPStream() {
        final Context context = ContextForever.get();
        SharedPreferences sp = context.getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_RTSP_STREAM, true);
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Stores status as the new recordStatus before testing it; for example, 0 clears recording and
     * returns false.
     */
    public static boolean isRecording(int status) {
        recordStatus = status;
        return recordStatus > 0;
    }

    public static boolean isSDReady() {
        return sdcardStatus == 1;
    }

    public static boolean isUrgencyRecording() {
        return urgencyState == 1;
    }

    /**
     * Reconnects the phone to the saved dashcam network: disconnect, pause 100 ms, arm the
     * 20-second timeout, then enable the saved network. The timeout is armed before enabling, so
     * the connected callback sees isReconnectWifiPending as true and continues the connect.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelReconnectWifiTimeout();
        // loadNetworkId returns -1 for an id that no longer exists or when nothing is saved.
        savedNetworkId = loadNetworkId();
        if (savedNetworkId >= 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startReconnectWifiTimeout();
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
     * In advance-connect mode only, disconnects and disables the saved dashcam network; a failed
     * disable is announced by a local broadcast.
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

    private static String formatCurrentTime() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Checks the stored id against the system's networks; a stale or missing id is overwritten
     * with -1 in preferences and -1 is returned.
     */
    public static int loadNetworkId() {
        int netId = ContextForever.get()
            .getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
            .getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(netId)) {
            return netId;
        } else {
            saveNetworkId(-1);
            return -1;
        }
    }

    private static String formatCurrentDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis())) + '\n';
    }

    private synchronized static boolean isReconnectWifiPending() {
        return reconnectWifiTimeoutTask != null;
    }

    /**
     * Any HTTP response code, even an error code, counts as reachable; only an IOException, such
     * as a 5-second timeout, counts as unreachable.
     */
    private static boolean isHttpReachable() {
        boolean isReachable = true;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(DeviceKit.getLiveHttpUrl()).openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.getResponseCode();
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            isReachable = false;
        }
        return isReachable;
    }

    /**
     * Drops the last dot-separated part of the phone's Wi-Fi IP and checks that the fixed default
     * address, not deviceIP, starts with the rest. An empty IP or one with no dot gives false.
     */
    private static boolean isSameSubnet() {
        String localIp = WiFiUtils.getInstance().getWifiIP();
        LogUtils.d(TAG, "Device IP:192.168.1.254, My IP:" + localIp);
        if (TextUtils.isEmpty(localIp)) {
            return false;
        }
        int secondDotIndex = localIp.lastIndexOf(".");
        if (secondDotIndex == -1) {
            return false;
        }
        localIp = localIp.substring(0, secondDotIndex);
        return "192.168.1.254".startsWith(localIp);
    }

    /**
     * Only checks that a TCP connection to port 554 on deviceIP opens within 5 seconds; no RTSP
     * exchange takes place.
     */
    private static boolean isRtspReachable() {
        boolean isReachable = true;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, 554), 5 * 1000);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            isReachable = false;
        }
        return isReachable;
    }

    private static void applyCheckApiFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * The stream preference and network id are saved before the state check. After that it
     * proceeds only from CONNECTING, so a success arriving after disConnect does not revive the
     * connection.
     */
    private static void applyCheckApiSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        updateRtspStreamPreference();
        saveCurrentWifi();
        if (!isConnecting()) {
            return;
        }
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
        Context context = ContextForever.get();
        SharedPreferences sp = context.getSharedPreferences("net_bridge_com.quarero.app.dr.novatek_bszy_ppg", Context.MODE_PRIVATE);
        // The net bridge starts only when this preference is enabled, one second later on the
        // handler.
        if (sp.getBoolean("enable_net_bridge", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetBridgeManager.getInstance().start();
                }
            }, 1000);
        }
    }

    /**
     * Records the current network as the dashcam network, in memory and in preferences, so later
     * reconnects and network-change checks target it.
     */
    public static void saveCurrentWifi() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * The string must be the exact name of a State constant.
     */
    public synchronized static void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Writes only the map; cached fields such as monitorMode keep old values until refreshSettings
     * runs. Ignored when no settings exist.
     */
    public static void setSetting(int itemType, String value) {
        if (settings != null) {
            settings.curStatusMap.put(itemType, value);
        }
    }

    public static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
            .edit()
            .putInt("SP_NETWORK_ID", networkId)
            .apply();
    }

    /**
     * Both values come from the last connect and may be null before one.
     */
    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    /**
     * Uses three inputs: whether Wi-Fi is up, whether the network is the saved one, and whether a
     * saved-Wi-Fi reconnect is pending. While CONNECTED, another network disconnects at once, and
     * the saved network cancels the delayed disconnect. Otherwise only the saved network with a
     * pending reconnect goes on to IP resolution.
     */
    private static void handleWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = (savedNetworkId == WiFiUtils.getInstance().getNetworkId());
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
            } else {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
                boolean isConnectFromUser = isReconnectWifiPending();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:"
                    + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if (isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    cancelReconnectWifiTimeout();
                    LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    resolveDeviceIp();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // During a pending reconnect a drop is ignored, since connectSavedWifi disconnects on
            // purpose. Otherwise a live connection gets the grace period and any other state
            // disconnects now.
            if (!isReconnectWifiPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT); //10 seconds
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * The gateway is taken as the device address, falling back to the default; a different gateway
     * is only logged, not rejected. The device check starts from the lock callback, not here.
     */
    private static void resolveDeviceIp() {
        DrHelper.addPrepareLog("192.168.1.254");
        String gateway = WiFiUtils.getInstance().getGateway();
        DeviceKit.deviceIP = gateway != null ? gateway : "192.168.1.254";
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiNetworkLocked();
            }
        });
    }

    /**
     * Copies fixed item ids into named fields; a missing id sets the field to null. With no
     * settings, the fields keep their old values.
     */
    private static void loadSettingValues() {
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = DeviceKit.settings.curStatusMap.get(2007);
            DeviceKit.recordMode = DeviceKit.settings.curStatusMap.get(2012);
            DeviceKit.videoRes = DeviceKit.settings.curStatusMap.get(2002);
            DeviceKit.imageRes = DeviceKit.settings.curStatusMap.get(1002);
            DeviceKit.wDR = DeviceKit.settings.curStatusMap.get(2004);
            DeviceKit.watermark = DeviceKit.settings.curStatusMap.get(2008);
            DeviceKit.gSensor = DeviceKit.settings.curStatusMap.get(2011);

            DeviceKit.loopingVideo = DeviceKit.settings.curStatusMap.get(2003);
            DeviceKit.moviePark = DeviceKit.settings.curStatusMap.get(3038);
            DeviceKit.moveObserve = DeviceKit.settings.curStatusMap.get(2006);

            DeviceKit.monitorMode = DeviceKit.settings.curStatusMap.get(8050);
            DeviceKit.vibrateRecord = DeviceKit.settings.curStatusMap.get(8051);
            DeviceKit.screenProtect = DeviceKit.settings.curStatusMap.get(8060);
            DeviceKit.videoEncode = DeviceKit.settings.curStatusMap.get(8083);
            DeviceKit.speedWarning = DeviceKit.settings.curStatusMap.get(8084);
            DeviceKit.movieEV = DeviceKit.settings.curStatusMap.get(2005);
            DeviceKit.bootSound = DeviceKit.settings.curStatusMap.get(8085);
        }
    }

    /**
     * Cancelling first keeps at most one timeout pending; if the saved network has not connected
     * within 20 seconds, the task logs and disconnects.
     */
    private synchronized static void startReconnectWifiTimeout() {
        cancelReconnectWifiTimeout();
        reconnectWifiTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(reconnectWifiTimeoutTask, SAVED_WIFI_CONNECT_TIMEOUT);
    }

    /**
     * Cancelling first keeps only the latest delay pending; connectivity returning to the saved
     * network cancels it before it fires.
     */
    private synchronized static void startDelayDisConnect(long delay) {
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
     * Creates at most one listener; each device notification id goes to NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int msgId) {
                    NovaErrorKit.parse(msgId);
                }
            });
            socketListener.startListener();
        }
    }

    /**
     * Wi-Fi connecting and disconnecting both go through handleWifiConnectivityChanged, Wi-Fi
     * being disabled disconnects immediately, and Wi-Fi being enabled is only logged.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {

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
        wifiStateMonitor.start();
    }

    /**
     * Every call publishes through DrHelper.postStatus, even when the state is unchanged.
     */
    public synchronized static void setState(DrHelper.State state) {
        LogUtils.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }

}
