/*
 * Adapts the shared dashcam helper contract to this device by forwarding to DeviceKit, which holds
 * static state (connection, current mode, recording and event flags, SD status, settings), and to
 * DeviceApi, which sends commands and answers through ApiCallback. Most actions run as a chain:
 * check that the SD card is ready, put the device in the needed mode through switchModeMovie or
 * switchModePlayback, then send the command and report to the caller's CommandCallback. Opening
 * the media list stops recording before switching to playback. Entering play refreshes the cached
 * SD status before switching to movie mode.
 */
package com.quarero.app.dr.novatek_bszy_ppg.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_ppg.BuildConfig;
import com.quarero.app.dr.novatek_bszy_ppg.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_ppg.device.DeviceApi;
import com.quarero.app.dr.novatek_bszy_ppg.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_ppg.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.NovaHeartBeatKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {

    private static final String TAG = "DrCallbackImpl";

    /**
     * Shows a short toast (switch mode failed, try again later) when the playback switch fails,
     * then passes the same reason on; success passes straight through.
     */
    private void switchToPlaybackWithFeedback(final DrHelper.CommandCallback callback) {
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String reason) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(reason);
            }
        });
    }

    /**
     * With no ready SD card this reports success without sending anything; otherwise stopRecord
     * would fail on the same check and block opening settings or the media list. With a card, each
     * outcome of stopRecord shows a toast (recording stopped, or stop failed) before reaching the
     * caller.
     */
    private void stopRecordIfNeeded(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onSuccess();
            return;
        }
        stopRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShortSafe("已停止录像");
                callback.onSuccess();
            }

            @Override
            public void onFailure(String reason) {
                ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
                callback.onFailure(reason);
            }
        });
    }

    /**
     * Shared by the three switchMode methods. DeviceKit.currentMode is written only after the
     * device accepts the switch, so on failure the cached mode stays as it was and only the error
     * message reaches the caller.
     */
    private void applyDeviceMode(final int targetMode, final DrHelper.CommandCallback callback) {
        DeviceApi.switchDeviceMode(targetMode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse msg) {
                DeviceKit.currentMode = targetMode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Both flags come from the build configuration, so they are fixed for each build.
     */
    @Override
    public boolean enableNetBridge(){
        return BuildConfig.ENABLE_NET_BRIDGE;
    }
    @Override
    public boolean is4G() { return BuildConfig.ENABLE_4G; }

    @Override
    public boolean isConnected(){
        return DeviceKit.isConnected();
    }

    @Override
    public boolean isConnecting(){
        return DeviceKit.isConnecting();
    }
    @Override
    public boolean isDisconnected(){
        return DeviceKit.isDisconnected();
    }
    @Override
    public boolean isDisconnecting(){
        return DeviceKit.isDisconnecting();
    }

    @Override
    public void connect(){
        DeviceKit.connect();
    }

    @Override
    public void disConnect(){
        DeviceKit.disConnect();
    }

    /**
     * Opens the media-list page through the Small plugin URI, on the video page with local_mode
     * true. startMediaListVideo and startMediaListPhoto send local_mode false and differ only in
     * goto_page.
     */
    @Override
    public void startLocalMediaList(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media",act);
        intent.putExtra("goto_page",DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode",true);
        act.startActivity(intent);
    }

    @Override
    public boolean isMultiCam() {return DeviceKit.isMultiCam(); }

    /**
     * Returns the value held in DeviceKit, not a fresh query to the device.
     */
    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() { return DeviceKit.fetchAllSettingStatus; }

    @Override
    public void startMediaListVideo(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media",act);
        intent.putExtra("goto_page",DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode",false);
        act.startActivity(intent);
    }
    @Override
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media",act);
        intent.putExtra("local_mode",false);
        intent.putExtra("goto_page",DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    /**
     * The value is stored only while DeviceKit.settings is non-null; otherwise the call has no
     * effect.
     */
    @Override
    public void soundIndicator(String val) {
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = val;
        }
    }

    /**
     * Without a ready SD card, the caller gets a null reason and NovaErrorKit is handed code -100.
     * Unlike startRecord, no mode switch is made first. A device failure also reaches the caller
     * as null, so errorMsg is not passed on.
     */
    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
            @Override public void onSuccess(DeviceResponse msg) { callback.onSuccess(); }
            @Override public void onFailure(int errorCode, String errorMsg) { callback.onFailure(null); }
        });
    }

    /**
     * Runs the SD check, then the switch to movie mode, then the start command; a failure at any
     * step ends the chain with its reason. DeviceKit.isRecording(1) is called only after the
     * caller's onSuccess has run.
     */
    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse msg) {
                        callback.onSuccess();
                        DeviceKit.isRecording(1);
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMsg) { callback.onFailure(errorMsg); }
                });
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    /**
     * Fire-and-forget start: a missing SD card only logs, only onSuccess of the mode switch is
     * handled, and ApiCallback.async() means the start result is not seen here. As a result, this
     * path does not call DeviceKit.isRecording.
     */
    @Override
    public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    /**
     * Same chain as startRecord but for stopping. A missing SD card fails with a null reason and,
     * unlike the start methods, without calling NovaErrorKit. The device is moved to movie mode
     * before the stop command is sent.
     */
    @Override
    public void stopRecord(final DrHelper.CommandCallback callback){
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse msg) {
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMsg) { callback.onFailure(errorMsg); }
                });
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    @Override
    public void startSetting(final Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Settings and the media list may always be entered, since both checks return a constant true.
     */
    @Override
    public boolean enterSettingsCheck() {
        return true;
    }

    @Override
    public boolean enterMediaListCheck() { return true; }

    /**
     * Stops a running recording before settings open; when nothing is recording, the caller
     * succeeds at once. See stopRecordIfNeeded for the case with no SD card.
     */
    @Override
    public void doOpenDrSettings(final DrHelper.CommandCallback callback) {

        if (isRecording()) {
            stopRecordIfNeeded(callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Asks DeviceKit for the next camera mode and sends it; nothing in DeviceKit is updated here
     * on success.
     */
    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(),new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse msg) {
                callback.onSuccess();

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public boolean isRecording() { return DeviceKit.isRecording(); }

    @Override
    public boolean isRecording(int value) { return DeviceKit.isRecording(value); }

    @Override
    public Boolean isEvent() { return DeviceKit.isUrgencyRecording(); }

    @Override
    public int loadNetworkId() { return DeviceKit.loadNetworkId(); }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    /**
     * Needs a ready SD card, then stops any recording and only after that switches to playback. If
     * stopping fails, the switch is not attempted and the caller gets the stop failure.
     */
    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }

        if (isRecording()) {
            stopRecordIfNeeded(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    switchToPlaybackWithFeedback(callback);
                }

                @Override
                public void onFailure(String reason) {
                    callback.onFailure(reason);
                }
            });
        } else {
            switchToPlaybackWithFeedback(callback);
        }
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    /**
     * The uri is not used, so every call gets the same player config.
     */
    @Override
    public CustomConfig getMediaCodecConfig(String uri) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    /**
     * Reads the SD status first and caches msg.value in DeviceKit.sdcardStatus, then switches to
     * movie mode with the caller's callback. The caller therefore hears from the mode switch, or
     * from the status query if that fails.
     */
    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse msg) {
                DeviceKit.sdcardStatus = msg.value;
                switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Uses ApiCallback.sync() and reads isOK() from the response that deleteFile returns, giving 1
     * on success and -1 otherwise; type is not used.
     */
    @Override
    public int deleteFile(String name, int type) {
        ApiCallback<DeviceResponse> responseApiCallback = ApiCallback.sync();
        boolean result = DeviceApi.deleteFile(name, responseApiCallback).isOK();

        if (result) {
            return 1;
        }
        return -1;
    }

    /**
     * Calls _onPreAction first and _onActionDone last on every path. A response that is not OK
     * calls neither _onActionSucceed nor _onActionFailed, only _onActionDone.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();

        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse msg) {
                LogUtils.d(TAG, "FileListResponse:response:" + msg + " /type:" + type);

                if (msg.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    for (MediaFile fileOrDir: msg.list) {
                        // Filters by type: 0 keeps videos that are not events, 1 keeps event
                        // videos, 3 keeps pictures, and any other type yields an empty list. For a
                        // listing of one normal video, one event video and one picture, type 1
                        // returns just the event video.
                        switch (type) {
                            case 0:
                                if (!fileOrDir.isPicture() && !fileOrDir.isEvent()) {
                                    list.add(fileOrDir.toMediaItem());
                                }
                                break;
                            case 1:
                                if (!fileOrDir.isPicture() && fileOrDir.isEvent()) {
                                    list.add(fileOrDir.toMediaItem());
                                }
                                break;
                            case 3:
                                if (fileOrDir.isPicture()) {
                                    list.add(fileOrDir.toMediaItem());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    listener._onActionSucceed(list);
                }
                listener._onActionDone();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener._onActionFailed(errorMsg);
                listener._onActionDone();
            }
        });
    }

    /**
     * Each beat sends one heartbeat through ApiCallback.sync(), and the reply is not checked.
     */
    @Override
    public void startHeartBeat() {
        NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        NovaHeartBeatKit.stopHeartBeat();
    }


    /**
     * Follows the startRecord chain, but DeviceKit.urgencyState is set to 1 before the caller's
     * onSuccess runs, and a device failure also passes its error code to NovaErrorKit.
     */
    @Override
    public void startEventRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startUrgencyRecording(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse msg) {
                        DeviceKit.urgencyState = 1;
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        NovaErrorKit.parse(errorCode);
                        callback.onFailure(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    /**
     * Succeeds at once when DeviceKit already reports movie mode, so no command is sent.
     * switchModePhoto and switchModePlayback follow the same pattern with their own mode.
     */
    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }
        applyDeviceMode(DeviceKit.MODE_MOVIE, callback);
    }

    @Override
    public void switchModePhoto(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
            return;
        }
        applyDeviceMode(DeviceKit.MODE_PHOTO, callback);
    }

    @Override
    public void switchModePlayback(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
            return;
        }
        applyDeviceMode(DeviceKit.MODE_PLAYBACK, callback);
    }

    /**
     * Maps the command numbers sent by SettingProxy back to setting key strings, which repeat the
     * Keys constants; for example, 2008 (sent by setWatermark) gives "timestamp". Numbers with no
     * case here, such as 2002, 2004, 2006 and 2012, return null.
     */
    @Override
    public String getElementKey(int cmd) {
        switch (cmd) {
            case 1002: return "photo_resolution";
            case 2003: return "looping_video";
            case 2005: return "movie_ev";
            case 2007: return "sound_indicator";
            case 2008: return "timestamp";
            case 2011: return "gsensor";
            case 3038: return "movie_park";

            case 8050: return "monitor_mode";
            case 8051: return "vibrate_record";
            case 8060: return "screen_protect";

            case 8083: return "video_encode";
            case 8084: return "speed_warning";
            case 8085: return "boot_sound";
            default: {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the app's package name as a fixed string.
     */
    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_bszy_ppg";
    }

    /**
     * DeviceKit decides whether the notify type is handled.
     */
    @Override
    public boolean handleCustomNotify(int type) {
        return DeviceKit.handleCustomNotify(type);
    }

    /**
     * Returns a constant true, as does showEventRecordButton.
     */
    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return true;
    }
}
