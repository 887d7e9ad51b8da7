/*
 * Static hub for connecting to a recorder device. It stores Wi-Fi credentials per plugin code and
 * tracks which device code is connected. It collects connection diagnostics in two text buffers,
 * and holds the one DrCallback that device-specific code registers with init. Other code reads the
 * callback through get(), which falls back to a new default instance when nothing is registered.
 * State changes go out as local broadcasts: postStatus updates the connected code and then sends
 * STATE_CHANGED, with the state name as an extra that parseState turns back into a State.
 */
package com.quarero.lib.dr.res.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.medialist.map.Poi;
import com.quarero.lib.dr.res.medialist.map.PoiParserMOVx1;
import com.quarero.lib.dr.res.medialist.map.PoiParserMP4x1;
import com.quarero.lib.dr.res.medialist.map.PoiParserMP4x2;
import com.quarero.lib.dr.res.medialist.map.PoiParserTSx1;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.List;

import com.blankj.utilcode.util.AppUtils;

public class DrHelper {

    /**
     * Intent actions for local broadcasts; NotifyKit sends ACTION_DR_NOTIFY with its refresh,
     * reload, switch-camera and message extras.
     */
    public final static String ACTION_DR_NOTIFY = "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY";
    public final static String ACTION_SWITCH_DEVICE = "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE";
    public final static String ACTION_DR_EXITING = "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DR_EXITING";
    public final static String ACTION_DISCONNECT = "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT";
    /**
     * SharedPreferences file name and int key that hasSavedNetwork reads a saved network id from.
     */
    public final static String SP_NETWORK = "SP_NETWORK";
    public final static String SP_NETWORK_ID = "SP_NETWORK_ID";

    private static final String TAG = "DrHelper";
    public static final String LOCAL_MODE = "local_mode";
    /**
     * Action of the intent built by wrapState and sent by postStatus.
     */
    public static final String STATE_CHANGED = "com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED";
    public static final String GOTO_PAGE = "goto_page";
    public static final int GOTO_VIDEO = 0;
    public static final int GOTO_PHOTO = 1;
    private static final String NEWLINE = "\n";

    /**
     * Same as the four-argument form with feedback true, so a change is also broadcast.
     */
    public static synchronized void saveDVRWifiInfo(String code, String name, String password) {
        saveDVRWifiInfo(code, name, password, true);
    }

    /**
     * Stores "name:password:timestamp" under code in the "dr_wifi" preferences and writes only
     * when name or password differ from what is stored. Example: stored "car:1234:5000", called
     * with "car" and "1234": split gives three parts that match, so nothing is written and the old
     * timestamp stays. A name or password that contains ':' splits into more than three parts, so
     * it counts as changed and is rewritten on every call.
     */
    public static synchronized void saveDVRWifiInfo(String code, String name, String password, boolean feedback) {
        // Nulls become "" so the comparison below and the concatenation never see null or produce
        // the text "null".
        name = name == null ? "" : name;
        password = password == null ? "" : password;
        boolean changed;
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("dr_wifi", Context.MODE_PRIVATE);
        // The comparison and the write below both use the entry stored under code.
        String wifiInfo = preferences.getString(code, null);
        // No entry yet, or an empty one, always counts as a change.
        if (TextUtils.isEmpty(wifiInfo)) {
            changed = true;
        } else {
            String[] wis = wifiInfo.split(":");
            changed = wis.length != 3 || (!wis[0].equals(name) || !wis[1].equals(password));
        }
        if (changed) {
            wifiInfo = name + ":" + password + ":" + System.currentTimeMillis();
            // apply writes asynchronously; the in-memory preferences hold the new value at once.
            preferences.edit().putString(code, wifiInfo).apply();
            // Listeners are told only when something was actually written and feedback is true.
            if (feedback) {
                Intent intent = new Intent("com.quarero.carnet.ACTION_DR_WIFI_CHANGED");
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Connection log: newConnectLog writes the header, and addConnectLog appends time-stamped
     * lines. StringBuffer locks each append on its own, so lines from two threads may interleave.
     */
    public static StringBuffer logs = new StringBuffer();
    /**
     * Result lines, each prefixed with ">>" and no timestamp; emptied together with logs.
     */
    public static StringBuffer resultLogs = new StringBuffer();

    /**
     * Null means no device connected; set by setConnectedDVR, which postStatus calls.
     */
    private static String connectedDvr;

    /**
     * Also mirrors the value into SPUtils under "dvr_connected". isDVRConnected and
     * getConnectedDVR read only the in-memory field.
     */
    public static synchronized void setConnectedDVR(String connect) {
        connectedDvr = connect;
        SPUtils.getInstance().put("dvr_connected", connect);
    }

    /**
     * Empties both buffers, then writes the date, version code/name, plugin code, device info and
     * connect mode. The last line, about Wi-Fi being the preferred network, goes through
     * addConnectLog, so it also gets a time prefix.
     */
    public static void newConnectLog() {
        cleanConnectLog();
        logs.append(TimaUtil.getLogDate());
        String versionName = AppUtils.getAppVersionName(DRApplication.app.getPackageName());
        int versionCode = AppUtils.getAppVersionCode(DRApplication.app.getPackageName());
        logs.append("版本信息：" + versionCode + "/" + versionName + NEWLINE);
        logs.append("插件编码：" + DRApplication.code() + NEWLINE);
        logs.append(TimaUtil.getLogdeviceInfo() + NEWLINE);
        // Reads the flag that setAdvanceConnect stores; it defaults to false.
        logs.append("连接模式：" + (isAdvanceConnect() ? "高级连接" : "普通连接") + NEWLINE);
        addConnectLog("WiFi是首选网络：" + (WiFiUtils.getInstance().isWifiNetworkActive() ? "是" : "否"));
    }

    /**
     * Each entry is one line: time prefix, text, newline.
     */
    public static void addConnectLog(String log) {
        logs.append(TimaUtil.getLogTime());
        logs.append(log);
        logs.append(NEWLINE);
    }

    /**
     * Appends five time-stamped lines: a start marker, the SSID, phone IP, gateway IP and the
     * given default IP.
     */
    public static void addPrepareLog(String defaultIP) {
        addConnectLog("准备连接设备");
        addConnectLog("WiFi名称：" + WiFiUtils.getInstance().getSSID());
        addConnectLog("手机IP：" + WiFiUtils.getInstance().getWifiIP());
        addConnectLog("网关IP：" + WiFiUtils.getInstance().getWiFiGateway());
        addConnectLog("此插件默认IP：" + defaultIP);

    }

    public static void addResultLog(String log) {
        resultLogs.append(">>");
        resultLogs.append(log);
        resultLogs.append(NEWLINE);
    }


    /**
     * setLength(0) empties the buffers but keeps their capacity.
     */
    public static synchronized void cleanConnectLog() {
        logs.setLength(0);
        resultLogs.setLength(0);
    }

    public static String getConnectLog() {
        return logs.toString();
    }

    public static String getResultLog() {
        return resultLogs.toString();
    }

    /**
     * True once setConnectedDVR has received a non-null code, until it receives null.
     */
    public static synchronized boolean isDVRConnected() {
        return connectedDvr != null;
    }

    public static synchronized String getConnectedDVR() {
        return connectedDvr;
    }

    /**
     * The single registered callback: null before init and after release.
     */
    private static DrCallback callback;

    public static synchronized void init(DrCallback c) {
        callback = c;
    }

    /**
     * Never returns null. Without a registration it builds a new anonymous DrCallback with all
     * defaults on every call, so state set on that object, such as setPlaying or setLoadCancel, is
     * not seen by the next get().
     */
    public static synchronized DrCallback get() {
        return callback == null ? new DrCallback() {
        } : callback;
    }

    /**
     * Tells a real registration apart from the default that get() would return.
     */
    public static synchronized boolean isDrAttached() {
        return callback != null;
    }

    public static synchronized void release() {
        callback = null;
    }

    public static void setAdvanceConnect(boolean value) {
        // Stored under "advance" in the "connect_wifi_advacne" file; isAdvanceConnect reads the
        // same file and key.
        ContextForever.get().getSharedPreferences("connect_wifi_advacne", Context.MODE_PRIVATE).edit().putBoolean("advance", value).apply();
    }

    public static boolean isAdvanceConnect() {
        return ContextForever.get().getSharedPreferences("connect_wifi_advacne", Context.MODE_PRIVATE).getBoolean("advance", false);
    }

    public static boolean hasSavedNetwork() {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences(SP_NETWORK, Context.MODE_PRIVATE);
        // -1 when no id was saved; whether that id counts as present is decided by WiFiUtils.
        int networkId = preferences.getInt(SP_NETWORK_ID, -1);
        return WiFiUtils.getInstance().isNetworkIdExists(networkId);
    }

    /**
     * Returns null when the intent is null, the "state" extra is missing (valueOf rejects null) or
     * the name matches no State; every exception is swallowed.
     */
    public static State parseState(Intent intent) {
        State state = null;
        try {
            String stateName = intent.getStringExtra("state");
            state = State.valueOf(stateName);
        } catch (Exception e) {
        }
        return state;
    }

    public static Intent wrapState(State state) {
        Intent intent = new Intent(STATE_CHANGED);
        // Stores the enum name, the form State.valueOf in parseState expects. A null state throws
        // here.
        intent.putExtra("state", state.name());
        return intent;
    }

    /**
     * CONNECTED records DRApplication.code() as the connected device and sends an extra connected
     * broadcast, and DISCONNECTED clears it. The other states change nothing. The STATE_CHANGED
     * broadcast is sent last for every state, after the connected code is updated, so receivers
     * that query isDVRConnected see the new value.
     */
    public static void postStatus(State state) {
        switch (state) {
            case CONNECTED:
                setConnectedDVR(DRApplication.code());
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_CONNECTED_BROADCAST"));
                break;
            case DISCONNECTED:
                setConnectedDVR(null);
                break;
        }
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(wrapState(state));
    }

    /**
     * parseState and wrapState turn these names into strings and back, so a broadcast carries the
     * constant name.
     */
    public enum State {
        IDLE, CONNECTING, CONNECTED, CONNECT_FAILED, DISCONNECTING, DISCONNECTED, REJECTED_BY_TIMA
    }

    /**
     * Result type of fetchAllSettingStatus; the default implementation reports
     * SETTINGS_STATUS_ERROR.
     */
    public enum SettingsStatus {
        SETTINGS_STATUS_ING,
        SETTINGS_STATUS_ERROR,
        SETTINGS_STATUS_DONE,
    }

    /**
     * Completion handler for device commands. onSuccess and onFailure both end in done(), on the
     * UI thread when an Activity was given and on the caller's thread otherwise. before and after
     * are empty hooks that nothing here calls.
     */
    public static abstract class CommandCallback {
        private Activity activity;

        public CommandCallback() {
        }

        public CommandCallback(Activity activity) {
            this.activity = activity;
        }

        public void before() {

        }

        /**
         * With an Activity, done() is posted to its UI thread and may run after this method
         * returns.
         */
        public void onSuccess() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                });
            } else {
                done();
            }
        }


        /**
         * The error text is not passed on; by default success and failure both end in the same
         * done().
         */
        public void onFailure(String error) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                });
            } else {
                done();
            }
        }

        public void after() {

        }

        public void done() {

        }
    }


    /**
     * Default behaviour for device-specific operations, meant to be subclassed and registered with
     * DrHelper.init. Most methods return a fixed answer or call the given callback at once. Only
     * playing, inMediaList, fromStorage and loadCanceled hold state, and that state lives only as
     * long as the registered instance does.
     */
    public static abstract class DrCallback {

        ////////////////////////////////////播放本地图片视频//////////////////////////////////
        private boolean inMediaList;
        private boolean playing = false;

        /**
         * 设置播放状态
         */
        public void setPlaying(boolean play) {
            playing = play;
        }

        public boolean isPlaying() {
            return playing;
        }

        public boolean isInMediaList() {
            return inMediaList;
        }

        public void setInMediaList(boolean set) {
            inMediaList = set;
        }

        public boolean noPlayActivity() {
            return false;
        }

        /**
         * Null means not set; any Integer value is stored as given.
         */
        private Integer fromStorage = null;

        public void setFromStorage(Integer fromStorage) {
            this.fromStorage = fromStorage;
        }

        public Integer getFromStorage() {
            return fromStorage;
        }

        public String appID() {
            return "";
        }

        public String deviceIP() {
            return "127.0.0.1";
        }

        /**
         * True only for the two chip codes listed; a null or empty DRApplication.icChip() gives
         * false. parseVideoFile uses it to pick a parser.
         */
        public boolean isNovatek() {
            String chip = DRApplication.icChip();
            if (!TextUtils.isEmpty(chip)) {
                switch (chip) {
                    case "NTFF":
                    case "NT9X":
                        return true;
                }
            }
            return false;
        }

        /**
         * Same check as isNovatek with the other two chip codes; getMediaListThread depends on it.
         */
        public boolean isMstar() {
            String chip = DRApplication.icChip();
            if (!TextUtils.isEmpty(chip)) {
                switch (chip) {
                    case "AI8X":
                    case "AIFF":
                        return true;
                }
            }
            return false;
        }


        /**
         * 是否显示事件录像按钮
         */
        public boolean showEventRecordButton() {
            return false;
        }

        /**
         * 预览是否自动启动
         */
        public boolean autoPreview() {
            return false;
        }

        /**
         * 预览/回看显示是否显示十字线
         */
        public boolean crossLines() {
            return false;
        }

        /**
         * 隐藏十字线
         */
        public void hideCrossLines() {
        }

        /**
         * Boolean rather than boolean: null here means the default has no answer, which is
         * different from false.
         */
        public Boolean isEvent() {
            return null;
        }

        /**
         * Null means no answer, as in isEvent.
         */
        public Boolean isAudioOn() {
            return null;
        }

        public boolean isRecording() {
            return false;
        }

        public boolean enterMediaListCheck() {
            return false;
        }

        public boolean enterSettingsCheck() {
            return false;
        }

        /**
         * 摄像头总数只有一个的时候 这里num可以不一致。多个摄像头的时候 这里的index需要一一对应
         */
        public boolean isRecording(int index) {
            return false;
        }

        public int loadNetworkId() {
            return -1;
        }

        public void saveSsidAndPwdToSync() {
        }

        public boolean isMultiCam() {
            return true;
        }

        public CustomConfig getLiveConfig() {
            return CustomConfig.defaultLiveConfig();
        }

        public CustomConfig getMediaCodecConfig(String code) {
            return CustomConfig.defaultCommonConfig();
        }

        /**
         * One thread when isMstar() is true, three otherwise; e.g. icChip() "AIFF" gives 1 and an
         * empty chip gives 3.
         */
        public int getMediaListThread() {
            return (isMstar()) ? 1 : 3;
        }

        //连接部分的回调
        public boolean enableNetBridge() {
            return false;
        }

        public boolean is4G() {
            return false;
        }

        public boolean isConnected() {
            return false;
        }

        public boolean isDisconnecting() {
            return false;
        }

        public void connect() {
        }

        public boolean isDisconnected() {
            return false;
        }

        public boolean isConnecting() {
            return false;
        }

        public void disConnect() {
        }

        public void release() {
        }

        /**
         * 回看设置全部
         */
        public SettingsStatus fetchAllSettingStatus() {
            // The default reports failure, so callers see settings as not loaded unless a subclass
            // overrides it.
            return SettingsStatus.SETTINGS_STATUS_ERROR;
        }

        /**
         * 插件直播的链接
         */
        public String getLiveStreamURL() {
            return "";
        }

        /**
         * 打开插件的设置页面
         */
        public void startSetting(Activity activity) {
        }

        public void startDr4G(Activity activity) {
            Log.d(TAG, "startDr4G...");
        }

        public void previewDelay() {
        }

        public void recordDelay() {
        }

        /**
         * 异步 开启录像
         */
        public void startRecordAsync() {
        }

        public String getElementKey(int index) {
            return null;
        }

        /**
         * 让DVR进行存储切换（注意：需要等待Dvr进行存储切换完成，并等待）
         */
        public boolean switchStorage() {
            return false;
        }

        /**
         * 切换录像存储位置
         *
         * @param index          点击某个位置
         */
        public void switchStorage(final int index, final CommandCallback commandCallback) {
            // Fails at once with "Not support"; through CommandCallback this only leads to done().
            commandCallback.onFailure("Not support");
        }

        /**
         * 根据位置返回设置界面相应的文字
         */
        public String getMenuItemText(String key) {
            return key;
        }

        /**
         * 回看删除文件
         *
         * @param circle   1 保存 0删除
         */
        public int deleteFile(String filename, int circle) {
            return 0;
        }

        /**
         * 回看锁定文件
         */
        public int lockFile(String filename) {
            return 0;
        }

        /**
         * 回看解锁文件
         */
        public int unlockFile(String filename) {
            return 0;
        }

        /**
         * 滴滴声
         */
        public void soundIndicator(String tip) {

        }

        /**
         * 触发开始录像上报
         */
        public void startRecord(CommandCallback callback) {
            // Default record and photo commands fail at once with a null error, which leads
            // straight to done().
            callback.onFailure(null);
        }

        /**
         * 触发开始事件录像上报
         */
        public void startEventRecord(CommandCallback callback) {
            callback.onFailure(null);
        }

        /**
         * 触发停止录像上报
         */
        public void stopRecord(CommandCallback callback) {
            callback.onFailure(null);
        }

        /**
         * 触发拍照的上报
         */
        public void takePhoto(CommandCallback callback) {
            callback.onFailure(null);
        }

        /**
         * Default page size is 0; subclasses set the real value.
         */
        public int mediaPageSize() {
            return 0;
        }

        /**
         * 预览前是否需要先开启录制
         */
        public boolean liveViewNeedRecording() {
            return false;
        }

        /**
         * 缩略图加载中是否需要等待后再退出回看
         */
        public boolean isSpecialNeedWait() {
            return false;
        }

        /**
         * 设备很慢：缩略图逐个加载
         */
        public boolean oliN201VeryVerySlow() {
            return false;
        }

        /**
         * 分页加载失败时是否忽略错误
         */
        public boolean ignorePageLoadError() {
            return false;
        }

        /**
         * 回看播放是否可拖动
         */
        public boolean playerSeekable(String url) {
            return true;
        }

        /**
         * 两条命令之间的等待
         */
        public void commandDelay() {
        }

        /**
         * By default forwards to the two-argument form, passing type as its type argument; that
         * form does nothing unless overridden.
         */
        public void loadRemoteFiles(final int type, final int fileType, final int page, final int startIndex, final LoadFilesActionListener listener) {
            // fileType, page and startIndex are dropped; only type and listener are forwarded.
            loadRemoteFiles(type, listener);
        }

        public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        }

        /**
         * 回看界面取消获取文件列表
         */
        public void setLoadCancel(boolean cancel) {
            // Stays set until called again; nothing here resets it when a new load starts.
            loadCanceled = cancel;
        }

        /**
         * 是否取消获取文件列表
         */
        public boolean isCanceled() {
            return loadCanceled;
        }

        /**
         * Declared after its accessors but set at construction, so it starts false.
         */
        private boolean loadCanceled = false;


        public boolean enableMultiSelect() {
            return true;
        }

        public boolean pauseToPlayActivity() {
            return false;
        }

        /**
         * 切换mSetting下的摄像头
         */
        public void switchCamera(CommandCallback commandCallback) {
            commandCallback.onFailure(null);
        }

        /**
         * 是否需要在摄像头切换的时候  对播放页进行重新load
         */
        public boolean reloadPlayerAfterSwitchCamera() {
            return false;
        }

        /**
         * 录制状态下按下预览按钮 需要重新load播放
         */
        public boolean reloadPlayerWhileSwitchRecord() {
            return true;
        }

        /**
         * 切换到Movie模式
         */
        public void switchModeMovie(final CommandCallback callback) {
            // Mode switches and page-entry hooks succeed at once by default, so callers go on
            // without waiting for a device.
            callback.onSuccess();
        }

        /**
         * 进入回看播放界面时 调用
         */
        public void doEnterPlay(CommandCallback callback) {
            callback.onSuccess();
        }

        /**
         * 进入回看列表界面时 调用
         */
        public void doOpenDrMediaList(CommandCallback callback) {
            callback.onSuccess();
        }

        /**
         * 打开插件设置界面时 调用
         */
        public void doOpenDrSettings(CommandCallback callback) {
            callback.onSuccess();
        }

        /**
         * 退出播放界面时 调用
         */
        public void doExitPlay() {
        }

        /**
         * 切换到Playback模式
         */
        public void switchModePlayback(final CommandCallback callback) {
            callback.onSuccess();
        }

        /**
         * 切换到Photo模式
         */
        public void switchModePhoto(final CommandCallback callback) {
            callback.onSuccess();
        }

        /**
         * 调用媒体列表的视频列表Activity
         */
        public void startMediaListVideo(Context context) {
        }

        /**
         * 调用媒体列表的相册列表Activity
         */
        public void startMediaListPhoto(Context context) {
        }

        /**
         * 调用媒体列表的Activity
         */
        public void startLocalMediaList(Context context) {
        }

        public boolean handleCustomNotify(int msgid) {
            return false;
        }

        public boolean forceMediaCodec() {
            return true;
        }

        public boolean enableHisiliconFileSize() {
            return false;
        }

        public boolean checkBind(Activity activity, boolean pre, CommandCallback commandCallback) {
            return false;
        }

        public void startDeviceList(Activity activity) {
        }

        public boolean showCameraId() {
            return true;
        }

        public void hackDVR() {
        }

        public void startHeartBeat() {
        }

        public void stopHeartBeat() {
        }

        public void notifyDVRAppEnter(CommandCallback callback) {
            // The enter/exit notifications below all succeed at once by default.
            callback.onSuccess();
        }

        public void notifyDvrAppExit(CommandCallback callback) {
            callback.onSuccess();
        }

        public void notifyDVRAppEnterPlayList(CommandCallback callback) {
            callback.onSuccess();
        }

        public void notifyDVRAppExitPlayList(CommandCallback callback) {
            callback.onSuccess();
        }

        public void notifyDVRAppEnterPlaying(CommandCallback callback) {
            callback.onSuccess();
        }

        public void notifyDVRAppExitPlaying(CommandCallback callback) {
            callback.onSuccess();
        }

        public void prepareAutoDownload(CommandCallback callback) {
            // Auto download is reported as failed by default.
            callback.onFailure(null);
        }

        public void loadEventVideos(LoadFilesActionListener listener) {
            // Event videos are refused at once through the listener.
            listener.onActionFailed("Not support!");
        }

        public List<Poi> parseVideoFile(String uri) {
            List<Poi> trackInfos;
            // Chooses a track parser from the file name and chip. Null or empty gives null. A name
            // ending in "ts" in any case uses the TS parser, e.g. "clip.TS" becomes "clip.ts"; the
            // test has no dot, so "clip.mts" matches as well. Otherwise isNovatek() picks the MP4
            // parser with a MOV retry, and any other chip uses the second MP4 parser.
            if (TextUtils.isEmpty(uri))
                trackInfos = null;
            else if (uri.toLowerCase().endsWith("ts"))
                trackInfos = PoiParserTSx1.parseFile(uri);
            else if (isNovatek()) {
                trackInfos = PoiParserMP4x1.parseFile(uri);
                // A null from the MP4 parser leads to a second attempt with the MOV parser on the
                // same file.
                if (trackInfos == null)
                    trackInfos = PoiParserMOVx1.parseFile(uri); // trial MOV format
            } else
                trackInfos = PoiParserMP4x2.parseMP4File(uri);
            return trackInfos;
        }

    }
}
