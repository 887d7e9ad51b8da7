/*
 * Manages one app-wide connection to a dash cam reached over its Wi-Fi hotspot, with all state
 * held in static fields. connect() marks the session CONNECTING and starts a Wi-Fi monitor. If
 * Wi-Fi is already up it resolves the device IP; otherwise it re-enables the saved camera network
 * under a timeout. Wi-Fi events all pass through onWifiConnectivityChanged, which starts the
 * device handshake, cancels a pending delayed disconnect, or tears the session down. The handshake
 * thread registers with the device, reads its state and settings, then moves to CONNECTED, while
 * disConnect undoes every step. init() must run before any timeout is scheduled, and the saved
 * network id in shared preferences links one session to the next.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_sjd_mkd.device.beans.AllSettingsResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.SocketListener;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamNumResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceAttrResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.ParamCapabilityResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.ParamResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.PreviewCamIdResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.WiFiInfoResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Not instantiated in the shown code; callers use the static methods and read the public static
 * fields after a connect has filled them.
 */
public class DeviceKit {

    /**
     * Grace period for a Wi-Fi drop while CONNECTED: the disconnect is delayed this long so that a
     * quick reconnect to the same network id can cancel it in onWifiConnectivityChanged.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;

    /**
     * Compared with the workMode string the device reports in its work state.
     */
    public static final String MODE_PHOTO = "PHOTO";
    public static final String MODE_PLAYBACK = "PLAYBACK";
    /**
     * The value the device uses for movie mode differs from the constant's name, so match on the
     * value.
     */
    public static final String MODE_MOVIE = "NORM_REC";

    private static final String LOG_TAG = "DeviceKit";
    /**
     * Time allowed for the saved network to come back after enableWifi before the attempt is
     * abandoned with disConnect.
     */
    private static final long CONNECT_TIMEOUT = 20 * 1000;

    /**
     * Preference key read by isRTSPStream and written by detectStreamMode; when nothing is stored,
     * RTSP is assumed.
     */
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";

    private static StringBuilder logBuffer;

    /**
     * Values cycled by getNextCameraMode; cameraModeIndex always stays within 0 to length-1.
     */
    private static String[] cameraModes = {"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * -1 until the handshake reads the camera count; isMultiCam is false for -1, 0 and 1.
     */
    private static int camCount = -1;
    /**
     * Created by init() and bound to the looper of the thread that calls it, so timeout and
     * delayed-disconnect runnables run there. Scheduling or cancelling before init() would throw
     * NullPointerException.
     */
    private static Handler handler;
    private static SocketListener socketListener;
    private static WifiStateMonitor wifiMonitor;
    /**
     * Non-null while a handshake thread is running; startConnectThread refuses to start a second
     * one, and the thread clears this field when it finishes.
     */
    private static Thread connectThread;
    /**
     * Non-null only while an app-started reconnect to the saved network is pending, which
     * hasConnectTimeout uses to tell that reconnect apart from Wi-Fi changes made by the user.
     */
    private static Runnable connectTimeoutRunnable;
    /**
     * Pending grace-period disconnect, or null when none is scheduled; replaced or cleared only
     * under the class lock.
     */
    private static Runnable delayDisconnectRunnable;

    /**
     * Formats wall-clock time down to milliseconds for currentTimeText.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Replaced only when the directory-capability query succeeds, so a failed query leaves any
     * earlier list in place.
     */
    public static List<String> capabilities;

    public static String camId;
    public static String camChnl;
    public static String sdcardStatus;
    public static String fwVersion;

    public static String wifiSSID;
    public static String wifiPWD;
    public static boolean disablePWD;
    /**
     * 1 means recording, 0 means not; set from the work state during the handshake and by
     * isRecording(int).
     */
    public static int recordStatus;
    //graviti sensor level
    public static int gsensorLevel;
    public static boolean sdcardFormatted;

    /**
     * A new object is built on every fetchAllSettings call, so values written through setSetting
     * are lost on refresh.
     */
    public static AllSettingsResponse settings;

    /**
     * Starts as in-progress and is set to done at the end of fetchAllSettings; the code shown
     * never sets it back.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * Empty until the handshake reads it; the cam-parameter queries in fetchAllSettings are scoped
     * by this value, so it must be read first.
     */
    public static String workMode = "";

    /**
     * Written only through setState, which also posts every change through DrHelper.
     */
    private static DrHelper.State connectState = DrHelper.State.IDLE;

    /**
     * Id of the network the last session succeeded on, or -1 for none; it is compared with the
     * live network id to detect a switch to another hotspot.
     */
    private static int savedNetworkId = -1;

    /**
     * Four cases. Wi-Fi up and session CONNECTED: a different network id disconnects at once,
     * while the same id cancels the grace disconnect. Wi-Fi up and not connected: the handshake
     * starts only for the saved id during an app-started reconnect. Wi-Fi down with no reconnect
     * pending: a connected session gets the grace period, any other state disconnects at once.
     */
    private static void onWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()){
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()){
                if(!isCorrectNetworkId) {
                    LogUtils.d(LOG_TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                }else {
                    LogUtils.d(LOG_TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisconnect();
                }
            }else{
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true");
                // A pending connect timeout is the marker that connectSavedWifi started this
                // reconnect; without it, joining the saved network by hand does not start a
                // handshake here.
                boolean isConnectFromUser = hasConnectTimeout();
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
                if(isCorrectNetworkId && isConnectFromUser) {
                    DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                    LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                    // The timeout is cleared before the handshake starts so that it cannot fire
                    // and tear down a connection that is already in progress.
                    cancelConnectTimeout();
                    LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                    resolveDeviceIp();
                }
            }
        }else{
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a reconnect is pending, a drop is expected, because connectSavedWifi
            // disconnects the current Wi-Fi before enabling the saved network; reacting here would
            // abort its own reconnect.
            if(!hasConnectTimeout()){
                LogUtils.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if(isConnected()){
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                }else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Entry point for the monitor callbacks; it re-reads the live Wi-Fi state rather than trusting
     * which event fired.
     */
    public static void onWifiStateChanged(){
        onWifiConnectivityChanged();
    }

    private static synchronized boolean hasConnectTimeout(){
        return connectTimeoutRunnable != null;
    }

    /**
     * Fallback address used when the Wi-Fi gateway cannot be read; a gateway other than this is
     * still used, but a warning is written to the connect log.
     */
    private static final String DEFAULT_DEVICE_IP = "192.168.11.1";
    public static String deviceIP = DEFAULT_DEVICE_IP;

    private static void resolveDeviceIp(){
        DrHelper.addPrepareLog(DEFAULT_DEVICE_IP);
        String gateway = WiFiUtils.getInstance().getGateway();
        deviceIP = gateway == null ? DEFAULT_DEVICE_IP : gateway;

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if(!deviceIP.equals(DEFAULT_DEVICE_IP)){
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }

        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                startDeviceConnection();
            }
        });
    }

    /**
     * Called on a successful handshake so that the next connect can re-enable this same network
     * when Wi-Fi is off.
     */
    private static void saveCurrentNetworkId(){
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * Persisted with apply(), so the write happens in the background; -1 is stored to mean no
     * saved network.
     */
    private static void saveNetworkId(int networkId){
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", networkId)
                .apply();
    }

    /**
     * Any earlier timeout is cancelled first, so at most one is pending; when it fires it logs the
     * timeout with a hint and runs the full disConnect.
     */
    private static synchronized void scheduleConnectTimeout() {
        cancelConnectTimeout();
        connectTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT);
    }

    /**
     * Replaces any pending grace disconnect, so repeated drops restart the countdown rather than
     * stacking runnables.
     */
    private static synchronized void startDelayDisconnect(long delayTime) {
        cancelDelayDisconnect();
        LogUtils.d(LOG_TAG, "startDelayDisConnect");
        delayDisconnectRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(LOG_TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisconnectRunnable, delayTime);
    }


    /**
     * Only one listener is created; later calls do nothing until stopSocketListener clears the
     * field.
     */
    private static void startSocketListener(){
        if (socketListener == null){
            socketListener = new SocketListener();
            socketListener.startListener();
        }
    }

    /**
     * Connected and disconnected events both go to onWifiStateChanged, which checks the real
     * state; turning Wi-Fi off disconnects at once, and turning it on is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {

            @Override
            public void onWiFiConnected() {
                LogUtils.d(LOG_TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(LOG_TAG, "onWiFiDisconnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(LOG_TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(LOG_TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }
        });
        wifiMonitor.start();
    }

    /**
     * The capability list returned for the alternating key/value pairs serves as both the item ids
     * and their display texts.
     */
    private static void putCamItemWrapper(DynamicConfig config, String name, String textRest, String... keys){
        List<String> capabilities = queryCamParamCapability(keys);
        config.putItemWrapper(ItemWrapper.fromIdsAndTexts(name, textRest, capabilities, capabilities));
    }

    private static void putCommItemWrapper(DynamicConfig config, String name, String textRest, String... keys){
        List<String> capabilities = queryCommParamCapability(keys);
        config.putItemWrapper(ItemWrapper.fromIdsAndTexts(name, textRest, capabilities, capabilities));
    }

    /**
     * Synchronized together with setConnectThread, so two quick connects cannot start two
     * handshakes. Every DeviceApi call on this thread is a blocking request, which is why the work
     * runs off the calling thread.
     */
    private static synchronized void startConnectThread() {
        if (connectThread != null) return;
        DrHelper.addConnectLog("开始连接设备");
        connectThread = new Thread() {
            @Override
            public void run() {

                DeviceResponse registerResponse = DeviceApi.registerClient(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态：" + registerResponse.status);
                // Nothing else is queried unless registration succeeds; a failed registration goes
                // straight to onConnectFailed and a full teardown.
                if (registerResponse.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    startListening();

                    WorkStateResponse stateResponse = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
                    // Only the exact string "true" counts as recording; any other value, including
                    // null, gives 0.
                    recordStatus = "true".equals(stateResponse.running) ? 1 : 0;
                    workMode = stateResponse.workMode;

                    DeviceAttrResponse attrResponse = DeviceApi.getDeviceAttr(ApiCallback.sync(DeviceAttrResponse.class));
                    fwVersion = attrResponse.softVersion;

                    //WiFi
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    WiFiInfoResponse wifiInfoResponse = DeviceApi.getWiFiInfo(ApiCallback.sync(WiFiInfoResponse.class));
                    // The SSID seen by the phone wins; the SSID reported by the device is used
                    // only when the phone gives an empty one.
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? wifiInfoResponse.wifissid : wifiSSID;
                    wifiPWD = wifiInfoResponse.wifikey;
                    // An empty or null key from the device marks the hotspot as having no
                    // password.
                    disablePWD = TextUtils.isEmpty(wifiPWD);

                    CamNumResponse camNumResponse = DeviceApi.getCamNum(ApiCallback.sync(CamNumResponse.class));
                    setCamCount(StorageUtil.safeParseInt(camNumResponse.camNum));

                    //get campreview info
                    PreviewCamIdResponse idResponse = DeviceApi.getPreviewCamId(ApiCallback.sync(PreviewCamIdResponse.class));
                    // The channel is only asked for when a preview camera id was returned, so both
                    // fields keep their earlier values if this query fails.
                    if (idResponse.isOK()){
                        camId = idResponse.previewCamId;
                        CamChnlResponse chnlResponse = DeviceApi.getCamChnl(camId, ApiCallback.sync(CamChnlResponse.class));
                        if(chnlResponse.isOK()){
                            camChnl = chnlResponse.camChnl;
                        }
                    }

                    ParamCapabilityResponse capabilityResponse = DeviceApi.getDirCapability(ApiCallback.sync(ParamCapabilityResponse.class));
                    if (capabilityResponse.isOK()){
                        capabilities = capabilityResponse.capability;
                    }


                    // The response is not checked; a failure here does not stop the handshake.
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    // Settings are fetched before the success callback, so CONNECTED is posted
                    // only after fetchAllSettingStatus is done.
                    refreshSettings();
                    onConnectSucceeded();
                } else {
                    onConnectFailed();
                }
                // Runs on both the success path and the failure path, so a later connect can start
                // a new thread.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    public static void startDeviceConnection(){
        startConnectThread();
    }

    public static void startListening(){
        startSocketListener();
    }

    /**
     * Returns the value just assigned.
     */
    public static int setCamCount(int camCount) {
        return DeviceKit.camCount = camCount;
    }

    public static void switchDevice(){
    }

    /**
     * The state must be CONNECTING before the Wi-Fi work starts, because onApiCheckSucceeded gives
     * up unless it still sees CONNECTING. The monitor is started before the Wi-Fi check so that
     * events during the reconnect are not missed.
     */
    public static void connect(){
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    public static void refreshSettings(){
        fetchAllSettings();
    }

    /**
     * Each query is a blocking round trip to the device. The key/value arguments become a request
     * map, for example "workmode", workMode, "type", "MEDIAMODE" becomes {workmode=<mode>,
     * type=MEDIAMODE}. Only some settings also get a DynamicConfig item built from their
     * capability list.
     */
    private static void fetchAllSettings(){
        settings = new AllSettingsResponse();
        settings.videoRes = queryCamParam("workmode", workMode, "type", "MEDIAMODE");
        putCamItemWrapper(settings.dynamicConfig, "MEDIAMODE", "video_resolution", "workmode", workMode, "type", "MEDIAMODE");
        settings.videoCodec = queryCamParam("workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        putCamItemWrapper(settings.dynamicConfig, "ENC_PAYLOAD_TYPE", "video_codec", "workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        settings.soundIndicator = queryCommParam("type", "AUDIO");
        settings.flip = queryCamParam("workmode", workMode, "type", "FLIP");
        settings.voice = queryCommParam("type", "INTELLIGENT_VOICE");
        settings.loopingVideo = queryCamParam("workmode", workMode, "type", "REC_SPLIT_TIME");
        putCamItemWrapper(settings.dynamicConfig, "REC_SPLIT_TIME", "looping_video", "workmode", workMode, "type", "REC_SPLIT_TIME");
        settings.screenOff = queryCommParam("type", "SCREEN_DORMANT");
        putCommItemWrapper(settings.dynamicConfig, "SCREEN_DORMANT", "screen_off", "type", "SCREEN_DORMANT");
        settings.gSensor = queryCommParam("type", "GSR_SENSITIVITY");
        putCommItemWrapper(settings.dynamicConfig, "GSR_SENSITIVITY", "gsensor", "type", "GSR_SENSITIVITY");
        settings.timelapse = queryCommParam("type", "LAPSE_REC_TIME");
        putCommItemWrapper(settings.dynamicConfig, "LAPSE_REC_TIME", "timelapse", "type", "LAPSE_REC_TIME");
        settings.moviePark = queryCommParam("type", "GSR_PARKING");
        putCommItemWrapper(settings.dynamicConfig, "GSR_PARKING", "movie_park", "type", "GSR_PARKING");
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
    }

    /**
     * Tears down in a fixed order: Wi-Fi lock, heartbeat, socket listener, monitor, both pending
     * runnables, then device unregistration without waiting for a reply. The state changes to
     * DISCONNECTED only from CONNECTED or CONNECTING, so repeated calls do not post the status
     * again.
     */
    public static void disConnect(){
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        try {
            // Prints the current call stack so the log shows which path triggered the disconnect.
            Exception exception = new RuntimeException("disConnect trace");
            exception.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisconnect();
        DeviceApi.unregisterClient(ApiCallback.async());

        disableSavedWifi();
        if (isConnected() || isConnecting()){
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        NetBridgeManager.getInstance().stop();
    }

    /**
     * The field is cleared so that startSocketListener can create a fresh listener next time.
     */
    private static void stopSocketListener(){
        if(socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    private static void stopWifiMonitor(){
        if(wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * Shares the class lock with scheduleConnectTimeout and hasConnectTimeout, so the check,
     * remove and clear steps cannot interleave with a new schedule.
     */
    private static synchronized void cancelConnectTimeout(){
        if(connectTimeoutRunnable != null) {
            handler.removeCallbacks(connectTimeoutRunnable);
            connectTimeoutRunnable = null;
        }
    }

    private static synchronized void cancelDelayDisconnect(){
        if(delayDisconnectRunnable != null) {
            LogUtils.d(LOG_TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectRunnable);
            delayDisconnectRunnable = null;
        }
    }

    public static void onConnectSucceeded(){
        onApiCheckSucceeded();
    }

    public static void onConnectFailed(){
        onApiCheckFailed();
    }

    /**
     * If the session left CONNECTING while the handshake ran, for example because disConnect was
     * called, the socket listener started by the thread is stopped and nothing else happens.
     * Otherwise the network id is saved, CONNECTED is posted and the heartbeat starts. When the
     * stored flag is set, the net bridge starts one second later on the handler thread.
     */
    private static void onApiCheckSucceeded(){
        if (!isConnecting()) {
            stopSocketListener();
            return;
        }
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(LOG_TAG, "onCheckAPISucceeded");
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();

        boolean enableNetBridge = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.hisilicon_sjd_mkd", Context.MODE_PRIVATE).getBoolean("enable_net_bridge", false);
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
     * A failed handshake goes through the same full teardown as any other disconnect.
     */
    private static void onApiCheckFailed(){
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(LOG_TAG,"onCheckAPIFailed");
        disConnect();
    }

    public static boolean isConnected(){
        return connectState == DrHelper.State.CONNECTED;
    }

    public static boolean isConnecting(){
        return connectState == DrHelper.State.CONNECTING;
    }

    public static boolean isDisconnected(){
        return connectState == DrHelper.State.DISCONNECTED;
    }

    public static boolean isDisconnecting(){
        return connectState == DrHelper.State.DISCONNECTING;
    }

    public static boolean isIdle(){
        return connectState == DrHelper.State.IDLE;
    }

    public static synchronized DrHelper.State getState() {
        return connectState;
    }

    /**
     * Synchronized, and it posts the status even when the state is unchanged.
     */
    public static synchronized void setState(DrHelper.State state) {
        LogUtils.d(LOG_TAG, "setState:" + state);
        connectState = state;
        DrHelper.postStatus(state);
    }

    /**
     * DrHelper.State.valueOf throws IllegalArgumentException for a name that matches no state.
     */
    public static synchronized void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Stores the given status, then reports it, so isRecording(1) returns true and later calls to
     * isRecording() also return true.
     */
    public static boolean isRecording(int status){
        recordStatus = status;
        return isRecording();
    }

    public static boolean isRecording() {
        return recordStatus == 1;
    }

    /**
     * Only the exact string "1" means the card is ready; null or any other value returns false.
     */
    public static boolean isSDReady() {
        return "1".equals(sdcardStatus);
    }

    public static boolean isMultiCam(){
        return camCount > 1;
    }

    public static boolean isPhotoMode(){
        return MODE_PHOTO.equals(workMode);
    }

    public static boolean isMovieMode(){
        return MODE_MOVIE.equals(workMode);
    }

    public static boolean isPlaybackMode(){
        return MODE_PLAYBACK.equals(workMode);
    }

    /**
     * Reads the same preference that detectStreamMode writes, defaulting to RTSP.
     */
    public static boolean isRTSPStream(){
        return ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE).getBoolean(RTSP_STREAM_KEY, true);
    }

    public static String getHttpPrefix(){
        return "http://" + deviceIP;
    }

    /**
     * Live view over HTTP uses port 8192 on the device IP.
     */
    public static String getLiveHttpUrl(){
        return getHttpPrefix() + ":8192";
    }

    public static String getLiveRtspUrl(){
        return "rtsp://" + deviceIP + ":554/livestream/" + camChnl;
    }

    public static String getLiveStreamURL(){
        return DeviceKit.isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    /**
     * The index is advanced before it is read, so the first call returns "1", and after "5" it
     * wraps back to "0".
     */
    public static String getNextCameraMode(){
        cameraModeIndex++;
        cameraModeIndex = cameraModeIndex % cameraModes.length;
        return cameraModes[cameraModeIndex];
    }

    public static void init() {
        handler = new Handler();
    }

    /**
     * Arguments are read as key, value, key, value. An odd count returns an empty map, so ("type")
     * sends no parameters at all, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> toParamMap(String... params){
        HashMap<String, String> paramMap = new HashMap<>();
        int length = params.length;
        if (length % 2 == 1){
            return paramMap;
        }
        for (int i = 0; i < length; i += 2) {
            String key = params[i];
            String value = params[i + 1];
            paramMap.put(key, value);
        }
        return paramMap;
    }

    /**
     * Produces text such as 14:03:07.250 in the phone's time zone.
     */
    private static String currentTimeText(){
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns null until settings have been fetched at least once.
     */
    public static String getSetting(String key) {
        return settings != null ? settings.settings.get(key) : null;
    }

    /**
     * Silently ignored before the first fetch; the value is also dropped by the next refresh.
     */
    public static void setSetting(String key, String value) {
        if(settings != null) {
            settings.settings.put(key, value);
        }
    }

    /**
     * The common-parameter queries are not scoped by work mode, while queryCamParam callers pass
     * workmode in their pairs.
     */
    private static String queryCommParam(String... keyValues) {
        ParamResponse response = DeviceApi.getCommParam(
                ApiCallback.sync(ParamResponse.class),
                toParamMap(keyValues)
        );
        return response.value;
    }

    private static List<String> queryCamParamCapability(String... keyValues) {
        ParamCapabilityResponse response = DeviceApi.getCamParamCapability(
                ApiCallback.sync(ParamCapabilityResponse.class),
                toParamMap(keyValues)
        );
        return response.capability;
    }

    private static List<String> queryCommParamCapability(String... keyValues) {
        ParamCapabilityResponse response = DeviceApi.getCommParamCapability(
                ApiCallback.sync(ParamCapabilityResponse.class),
                toParamMap(keyValues)
        );
        return response.capability;
    }

    private static String queryCamParam(String... keyValues) {
        ParamResponse response = DeviceApi.getCamParam(
                ApiCallback.sync(ParamResponse.class),
                toParamMap(keyValues)
        );
        return response.value;
    }

    /**
     * Stores the hotspot credentials read during the handshake under the plugin code.
     */
    public static void saveSsidAndPwdToSync(){
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    // If WiFi is already connected go on with the device, otherwise reconnect the saved dash cam network by its id
    private static void checkWifiAndConnect(){
        // Each connect attempt starts a fresh connect log.
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        if (WiFiUtils.getInstance().isWifiConnected()){
            DrHelper.addConnectLog("WiFi已连接");
            resolveDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * A stored id that no longer exists on the phone is reset to -1 in preferences, so callers
     * only ever receive a live id or -1.
     */
    public static int loadNetworkId(){
        int netWorkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(netWorkId)){
            return netWorkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    /**
     * Runs on the caller's thread and includes a 100 ms sleep. The timeout is scheduled before
     * enableWifi so that, when the connected event arrives, hasConnectTimeout already reports an
     * app-started reconnect. If enableWifi fails, or no saved id exists, the attempt ends with
     * disConnect.
     */
    private static void connectSavedWifi(){
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(LOG_TAG, "connectSavedWifi");
        DeviceKit.cancelConnectTimeout();
        savedNetworkId = loadNetworkId();
        // -1 counts as no saved network. loadNetworkId returns -1 when nothing is
        // stored or the stored id no longer exists.
        if (savedNetworkId >= 0){
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)){
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            }else{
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
     * Acts only in advance-connect mode. It drops and disables the saved network, and sends a
     * local broadcast when disabling fails so the UI can react.
     */
    private static void disableSavedWifi(){
        if(!DrHelper.isAdvanceConnect()){
            LogUtils.d(LOG_TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int tempNetworkId = loadNetworkId();
        if (tempNetworkId >= 0) {
            WiFiUtils.getInstance().disconnect();
            boolean disableWifi = WiFiUtils.getInstance().disableWifi(tempNetworkId);
            if(!disableWifi) {
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * Any HTTP response, whatever its status code, counts as reachable; only an IOException, such
     * as a 5 second connect or read timeout, returns false.
     */
    private static boolean canReachHttp(){
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reachability here is a plain TCP connect to the RTSP port within 5 seconds; no RTSP request
     * is sent.
     */
    private static boolean canReachRtsp(){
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

    // Tries the stored stream type first, falls back to the other one and stores what worked
    private static boolean detectStreamMode(){
        // Example: stored RTSP, port 554 unreachable, HTTP reachable stores false and returns
        // true. If both fail it returns false and leaves the stored choice unchanged.
        boolean rtspStreamSupported = false;
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean isRTSPStream = sp.getBoolean(RTSP_STREAM_KEY, true);
        if (isRTSPStream){
            if (canReachRtsp()){
                rtspStreamSupported = true;
            } else if (!canReachHttp()){
                return false;
            }
        } else {
            if (!canReachHttp()){
                if (!canReachRtsp()){
                    return false;
                }
                rtspStreamSupported = true;
            }
        }
        sp.edit().putBoolean(RTSP_STREAM_KEY, rtspStreamSupported).apply();
        return true;
    }

    /**
     * Date in yyyy-MM-dd form using the default locale, followed by a newline; a new formatter is
     * built on each call.
     */
    private static String currentDateStamp(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * Returns the value just assigned; the handshake thread passes null here to release the guard
     * in startConnectThread.
     */
    public static Thread setConnectThread(Thread connectThread) {
        return DeviceKit.connectThread = connectThread;
    }

}
