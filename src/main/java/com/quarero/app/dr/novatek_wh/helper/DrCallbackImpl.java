/*
 * Adapts the Novatek dashcam device to the DrHelper callback contract. Connection state, record
 * state and settings come from the static DeviceKit, and device work goes through asynchronous
 * DeviceApi requests whose results are forwarded to DrHelper.CommandCallback objects.
 * switchModeMovie, switchModePhoto and switchModePlayback skip the request when DeviceKit already
 * reports that mode; otherwise they store the new mode in DeviceKit.currentMode once the device
 * accepts it. Compound actions chain these calls: recording first switches to movie mode, and
 * opening the media list checks the SD card and switches to playback. Taking a photo outside
 * recording checks the card, switches to photo mode through SdStatusCallback and
 * SwitchPhotoCallback, shoots, then returns to movie mode.
 */
package com.quarero.app.dr.novatek_wh.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_wh.BuildConfig;
import com.quarero.app.dr.novatek_wh.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_wh.device.DeviceApi;
import com.quarero.app.dr.novatek_wh.device.DeviceKit;
import com.quarero.app.dr.novatek_wh.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_wh.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.TimaUtils;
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
import com.quarero.lib.dr.res.utils.DrHelper.CommandCallback;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Reads the static DeviceKit.isNOVA56 flag on every call, so a change to that flag affects
     * later mode switches, getMediaListThread and isSpecialNeedWait.
     */
    private boolean isNova56() {
        return DeviceKit.isNOVA56;
    }

    @Override
    public void commandDelay() {}

    /**
     * 56ACPU
     */
    public void commandDelayNovatek56PlatformSwichMode() {
        // Blocks the calling thread for 200 ms on NOVA56 only. It runs just before a real mode
        // switch request, and not when the device is already in the wanted mode.
        if (isNova56()) {
            TimaUtils.sleep(200L);
        }
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String folderPath, int type) {
        // ApiCallback.sync() makes the call return the device's response directly. The type
        // argument is not used, and the result is 1 when the response is OK and -1 otherwise.
        DeviceResponse response = DeviceApi.deleteFile(folderPath, ApiCallback.sync());
        return response.isOK() ? 1/*isOK*/ : -1;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public void doEnterPlay(final CommandCallback callback) {
        // Whether or not the SD status query succeeds, the flow goes on to movie mode and live
        // view; only a success refreshes DeviceKit.sdcardStatus.
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                commandDelay();
                invokeSwitchMovieAndLiveView(DrCallbackImpl.this, callback);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.sdcardStatus = response.value;
                commandDelay();
                invokeSwitchMovieAndLiveView(DrCallbackImpl.this, callback);
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final CommandCallback callback) {
        // The cached DeviceKit check runs first, so no request is sent when the card is already
        // known not to be ready; the device is then asked again before switching.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // Any positive status value counts as a usable card; 0 or a negative value reports
                // the -100 error and fails without changing mode.
                if (response.value > 0) {
                    switchModePlayback(new CommandCallback() {
                        @Override
                        public void onFailure(String errorMsg) {
                            // The toast is shown before the failure is forwarded, so the user sees
                            // it whatever the caller does with the error.
                            ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                            callback.onFailure(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    NovaErrorKit.parse(-100);
                    callback.onFailure("无法获取存储卡信息");
                }
            }
        });
    }

    @Override
    public int getMediaListThread() {
        // Returns 2 on NOVA56 and 3 on other platforms.
        return isNova56() ? 2 : 3;
    }

    @Override
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public void doOpenDrSettings(final CommandCallback callback) {
        // the settings page is opened whether or not the live view stops
        DeviceApi.stopLiveView(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                commandDelay();
                callback.onSuccess();
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                commandDelay();
                callback.onSuccess();
            }
        });
    }

    @Override
    public boolean enableNetBridge() {
        // Read from BuildConfig, so the value is fixed at build time; is4G works the same way.
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean enterMediaListCheck() {
        // Both entry checks refuse while DeviceKit reports recording, so neither the media list
        // nor settings opens during a recording.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String liveStreamURL) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public String getElementKey(int cmd) {
        // Maps a numeric settings command to its Keys name, using the codes SettingProxy sends;
        // for example 3041 gives KEY_PARK_GUARD_TIME. Codes with no case, such as 2002 or 2006,
        // return null.
        switch (cmd) {
            case 2012:
                return Keys.KEY_RECORD_MODE;
            case 2011:
                return Keys.KEY_GSENSOR;
            case 2003:
                return Keys.KEY_LOOPING_VIDEO;
            case 3038:
                return Keys.KEY_MOVIE_PARK;
            case 3041:
                return Keys.KEY_PARK_GUARD_TIME;
            case 3040:
                return Keys.KEY_PARK_GUARD_FPS;
            case 1002:
                return Keys.KEY_PHOTO_RESOLUTION;
            case 2007:
                return Keys.KEY_SOUND_INDICATOR;
            case 3042:
                return Keys.KEY_SOUND_PROMPT;
            case 2008:
                return Keys.KEY_TIMESTAMP;
            case 2004:
                return Keys.KEY_WDR;
            case 3028:
                return Keys.KEY_DUAL_CAM;
            default:
                return null;
        }
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override
    public boolean isSpecialNeedWait() {
        // Returns the same NOVA56 flag that enables the 200 ms sleep before mode switches.
        return isNova56();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(final int mode, final LoadFilesActionListener callback) {
        // _onPreAction is called before the request is sent and _onActionDone on every reply path,
        // so the listener can pair them.
        callback._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + mode);
        DeviceApi.getFileList(mode, new ApiCallback<FileListResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback._onActionFailed(errorMsg);
                callback._onActionDone();
            }

            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d(TAG, "FileListResponse:response:" + response + " /type:" + mode);
                // When the response is not OK, neither _onActionSucceed nor _onActionFailed is
                // called; the listener only receives _onActionDone.
                if (response.isOK()) {
                    final List<MediaItem> items = new ArrayList<>();
                    for (MediaFile file : response.list) {
                        // Filters the whole list by mode. For a list holding a photo, a normal
                        // clip and an event clip, mode 0 keeps the normal clip, 1 the event clip
                        // and 3 the photo. Any other mode, such as 2, yields an empty list that is
                        // still reported as success.
                        switch (mode) {
                            case 0/*video_normal*/:
                                if (!file.isPicture() && !file.isEvent())
                                    items.add(file.toMediaItem());
                                break;
                            case 1/*video_protected*/:
                                if (!file.isPicture() && file.isEvent())
                                    items.add(file.toMediaItem());
                                break;
                            case 3/*photo*/:
                                if (file.isPicture())
                                    items.add(file.toMediaItem());
                                break;
                        }
                    }
                    callback._onActionSucceed(items);
                }
                callback._onActionDone();
            }
        });
    }

    @Override
    public boolean pauseToPlayActivity() {
        // Live view is requested asynchronously and true is returned at once, without waiting for
        // the device to answer.
        if (isConnected()) {
            DeviceApi.startLiveView(ApiCallback.async());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_wh";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    /**
     * sync password
     */
    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    /**
     * Keeps the sound indicator's status in DeviceKit once the device settings are loaded
     */
    @Override
    public void soundIndicator(String value) {
        // The value is stored only when DeviceKit.settings has been loaded; before that, it is
        // dropped.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = value;
        }
    }

    @Override
    public void startHeartBeat() {
        NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                // Each beat sends the heartbeat through ApiCallback.sync(), so the beat handler
                // waits for the reply before returning.
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void startLocalMediaList(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        // The three media-list launchers differ only in the goto_page and local_mode extras. The
        // local list and the remote video list open the video page; the photo launcher opens the
        // photo page.
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);
    }

    @Override
    public void previewDelay() {
    }

    @Override
    public void recordDelay() {
    }

    @Override
    public void startMediaListPhoto(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        context.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        context.startActivity(intent);
    }

    @Override
    public void startRecord(final CommandCallback callback) {
        // Fails at once, with a null message and the -100 error, when the cached SD state is not
        // ready; otherwise the device is put into movie mode before recording starts.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onFailure(String errorString) {
                callback.onFailure(errorString);
            }

            @Override
            public void onSuccess() {
                // Recording starts through DeviceKit.startRecordSafe rather than DeviceApi, and
                // its outcome is forwarded as success or the device message.
                DeviceKit.startRecordSafe(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // With no callback to notify, an unready card is only logged. The switch callback
        // overrides onSuccess only, so a failed switch skips recording.
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceKit.startRecordSafe(ApiCallback.async());
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        // Starts SettingsActivity directly; no device command is sent here.
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void stopHeartBeat() {
        NovaHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void stopRecord(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onFailure(String errorString) {
                callback.onFailure(errorString);
            }

            @Override
            public void onSuccess() {
                // Stop is sent only after movie mode is confirmed, and switchModeMovie skips the
                // request if DeviceKit already reports that mode.
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }
                });
            }
        });
    }

    @Override
    public void switchCamera(final CommandCallback callback) {
        // The target comes from DeviceKit.getNextCameraMode(); nothing local is updated here on
        // success.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void switchModeMovie(final CommandCallback callback) {
        // Reports success at once when DeviceKit already reports movie mode, so no delay and no
        // request happen; the photo and playback switches follow the same pattern.
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }
        commandDelayNovatek56PlatformSwichMode();
        switchDeviceMode(DeviceKit.MODE_MOVIE, callback);
    }

    @Override
    public void switchModePhoto(CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
            return;
        }
        commandDelayNovatek56PlatformSwichMode();
        switchDeviceMode(DeviceKit.MODE_PHOTO, callback);
    }

    @Override
    public void switchModePlayback(CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
            return;
        }
        commandDelayNovatek56PlatformSwichMode();
        switchDeviceMode(DeviceKit.MODE_PLAYBACK, callback);
    }

    @Override
    public void takePhoto(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        if (DeviceKit.isRecording()) {
            // 录像中图片无需检测SD卡
            DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The device error message is dropped; the caller gets onFailure with null.
                    callback.onFailure(null);
                }

                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }
            });
        } else {
            // Outside recording, the card is queried again. SdStatusCallback then calls before()
            // and switches to photo mode; through SwitchPhotoCallback and takePhotoAndNotify, the
            // device shoots and returns to movie mode.
            DeviceApi.getSDStatus(new SdStatusCallback(this, callback));
        }
    }

    /**
     * Switches the device to the given mode and remembers it on success
     */
    private void switchDeviceMode(final int mode, final CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse result) {
                // currentMode is written only after the device accepts the switch, so a failed
                // switch leaves the previous mode recorded.
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * These static bridges let the helper callback classes reach the private chaining methods.
     * SwitchPhotoCallback uses invokeTakePhoto, takePhotoAndNotify uses
     * invokeSwitchMovieAndNotify, and doEnterPlay uses invokeSwitchMovieAndLiveView.
     */
    public static void invokeTakePhoto(DrCallbackImpl impl, CommandCallback callback) {
        impl.takePhotoAndNotify(callback);
    }

    public static void invokeSwitchMovieAndNotify(DrCallbackImpl impl, CommandCallback callback) {
        impl.switchModeMovieAndNotify(callback);
    }

    public static void invokeSwitchMovieAndLiveView(DrCallbackImpl impl, CommandCallback callback) {
        impl.switchModeMovieAndStartLiveView(callback);
    }

    private void switchModeMovieAndNotify(final CommandCallback callback) {
        // Every outcome ends with after(), matching the before() that SdStatusCallback issues. A
        // failed return to movie mode is reported as onFailure(null) even though the photo was
        // taken.
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(String errorString) {
                callback.onFailure(null);
                callback.after();
            }
        });
    }

    private void takePhotoAndNotify(final CommandCallback callback) {
        // the device returns to movie mode whether or not the photo succeeded
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse result) {
                invokeSwitchMovieAndNotify(DrCallbackImpl.this, callback);
            }

            @Override
            public void onFailure(int errorCode, final String errorString) {
                // The caller receives the photo error, not any switch error, and after() runs
                // either way.
                switchModeMovie(new CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(errorString);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String switchError) {
                        callback.onFailure(errorString);
                        callback.after();
                    }
                });
            }
        });
    }

    private void switchModeMovieAndStartLiveView(final CommandCallback callback) {
        // Live view starts only once movie mode is confirmed; a switch failure goes straight to
        // the caller and live view is not attempted.
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                commandDelay();
                DeviceApi.startLiveView(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse result) {
                        commandDelay();
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        commandDelay();
                        callback.onFailure(errorString);
                    }
                });
            }

            @Override
            public void onFailure(String errorString) {
                callback.onFailure(errorString);
            }
        });
    }
}
