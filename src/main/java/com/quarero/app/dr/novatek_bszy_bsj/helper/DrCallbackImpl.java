/*
 * Supplies the DrHelper.DrCallback hooks for a Novatek dash cam, sending state questions to
 * DeviceKit and device commands to DeviceApi. Commands that need a particular camera mode first go
 * through switchModeMovie, switchModePhoto or switchModePlayback. Each of these skips the device
 * request when DeviceKit already reports that mode; otherwise it switches the device and stores
 * the new mode in DeviceKit.currentMode before continuing. Starting or stopping recording, taking
 * a photo and opening the device media list all check DeviceKit.isSDReady first and fail the
 * callback early. A photo taken while idle is bracketed by callback.before() and callback.after(),
 * and the device is switched back to movie mode after the capture attempt.
 */
package com.quarero.app.dr.novatek_bszy_bsj.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_bsj.BuildConfig;
import com.quarero.app.dr.novatek_bszy_bsj.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceApi;
import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.config.Keys;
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

    @Override
    public int deleteFile(String path, int fileType) {
        // ApiCallback.sync() makes deleteFile return a response object directly. isOK() is then
        // mapped to 1, and anything else to -1.
        return DeviceApi.deleteFile(path, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_bszy_bsj";
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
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
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void soundIndicator(String soundIndicator) {
        // The sound indicator value is cached only once DeviceKit.settings has been loaded; before
        // that the call has no effect.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = soundIndicator;
        }
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override
    public void stopHeartBeat() {
        NovaHeartBeatKit.stopHeartBeat();
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public boolean enterSettingsCheck() {
        // Settings, like the media list in enterMediaListCheck, can be entered only while
        // DeviceKit reports no recording in progress.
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
    public CustomConfig getMediaCodecConfig(String url) {
        // The url is not consulted, so every stream gets the single codec setup from PlayerConfig.
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean isMultiCam() {
        // Multi-camera is reported whenever DeviceKit says the stream is not RTSP.
        return !DeviceKit.isRTSPStream();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void startRecordAsync() {
        // Unlike startRecord, this method has no callback: a missing SD card is only logged, and
        // the start request goes out with ApiCallback.async(). Only the success path of the mode
        // switch is overridden, so recording starts only once movie mode is confirmed.
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // With no SD card, the caller fails with a null error and NovaErrorKit.parse(-100) runs.
        // startRecord and takePhoto use the same early exit.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                // A failed switch to playback shows a toast before passing the error on. On
                // success the call simply forwards, and the device stays in playback mode.
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public void loadRemoteFiles(final int mediaType, final LoadFilesActionListener listener) {
        // Listener calls follow a fixed order. _onPreAction comes first. Then _onActionSucceed
        // follows an OK response, or _onActionFailed follows a call failure, and _onActionDone
        // comes last in every case. A response that arrives but is not OK skips both succeed and
        // failed and reaches only _onActionDone.
        listener._onPreAction();

        LogUtils.d(TAG, "loadRemoteFiles, type:" + mediaType);

        DeviceApi.getFileList(mediaType, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d(TAG, "FileListResponse:response:" + response + " /type:" + mediaType);
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    // The device list is filtered by mediaType: 0 keeps files that are neither
                    // pictures nor events, 1 keeps non-picture event files, and 3 keeps pictures.
                    // For example, a picture file under mediaType 0 is dropped. Any other
                    // mediaType leaves the list empty but still reports success with it.
                    for (MediaFile file : response.list) {
                        switch (mediaType) {
                            // normal videos
                            case 0:
                                if (!file.isPicture() && !file.isEvent()) {
                                    list.add(file.toMediaItem());
                                }
                                break;

                            // photos
                            case 3:
                                if (file.isPicture()) {
                                    list.add(file.toMediaItem());
                                }
                                break;

                            // event videos
                            case 1:
                                if (!file.isPicture() && file.isEvent()) {
                                    list.add(file.toMediaItem());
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
            public void onFailure(int errorCode, String msg) {
                listener._onActionFailed(msg);
                listener._onActionDone();
            }
        });
    }

    @Override
    public void startLocalMediaList(Context act) {
        // The three media-list launchers open the same plugin URI and differ only in their extras:
        // local videos here, then device photos, then device videos.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // Three steps each gate the next: the SD check, the switch to movie mode, and the start
        // request. A failure at any step reaches callback.onFailure, with a null message for the
        // SD case and the device's message otherwise.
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
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(1);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        callback.onFailure(msg);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void startHeartBeat() {
        // For each beat the kit signals, one heartbeat is sent through ApiCallback.sync(), and its
        // response is not examined.
        NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void startSetting(Activity act) {
        Intent intent = new Intent(act, SettingsActivity.class);
        act.startActivity(intent);
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // This follows the same chain as startRecord, but a missing SD card skips the
        // NovaErrorKit.parse(-100) step. Movie mode is still ensured before the stop is sent.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        callback.onFailure(msg);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void switchModePlayback(DrHelper.CommandCallback callback) {
        // The cached-mode check avoids a redundant device command. When the mode already matches,
        // callback.onSuccess runs at once, inside this call.
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(DeviceKit.MODE_PLAYBACK, callback);
        }
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // The target is whatever DeviceKit.getNextCameraMode() returns. Nothing local changes
        // here; only the outcome is forwarded.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // The SD status read from the device is stored in DeviceKit.sdcardStatus whatever its
        // value, and then movie mode is ensured. Only a failed status call stops the switch.
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.sdcardStatus = response.value;

                switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(DeviceKit.MODE_MOVIE, callback);
        }
    }

    /**
     * These static entry points let anonymous callbacks reach the private chain methods through an
     * explicit instance. takePhotoAndFinish goes through runSwitchMovie after a successful shot.
     */
    public static void runSwitchMovie(DrCallbackImpl impl, DrHelper.CommandCallback callback) {
        impl.switchModeMovieAndFinish(callback);
    }

    public static void runTakePhoto(DrCallbackImpl impl, DrHelper.CommandCallback callback) {
        impl.takePhotoAndFinish(callback);
    }

    /**
     * Whatever the switch outcome, after() runs once, closing the before() opened in takePhoto. A
     * switch failure is reported with a null message, so the device's error text is dropped.
     */
    private void switchModeMovieAndFinish(final DrHelper.CommandCallback callback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(null);
                callback.after();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }
        });
    }

    /**
     * Whether the shot succeeds or fails, the device is switched back to movie mode. After a
     * successful shot the result follows the switch, so a failed switch turns the whole photo into
     * onFailure(null). After a failed shot the photo's own message is reported whatever happens to
     * the switch. In every branch after() runs once.
     */
    private void takePhotoAndFinish(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                runSwitchMovie(DrCallbackImpl.this, callback);
            }

            @Override
            public void onFailure(int errorCode, final String msg) {
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(msg);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String switchMsg) {
                        callback.onFailure(msg);
                        callback.after();
                    }
                });
            }
        });
    }

    /**
     * DeviceKit.currentMode changes only after the device accepts the switch. If the switch fails,
     * the cached mode stays as it was and the device's message is passed on.
     */
    private void switchDeviceMode(final int mode, final DrHelper.CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(DeviceKit.MODE_PHOTO, callback);
        }
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        // While recording, a RAW-encode capture is taken without changing mode and without
        // before() or after(), and its failure drops the device message. Otherwise before() runs,
        // the device goes to photo mode, the photo is taken and movie mode is restored. If the
        // switch to photo mode fails, the chain stops, so after() is called here.
        if (DeviceKit.isRecording()) {
            DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    callback.onFailure(null);
                }
            });
        } else {
            callback.before();

            switchModePhoto(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    runTakePhoto(DrCallbackImpl.this, callback);
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                    callback.after();
                }
            });
        }
    }

    // maps a setting command code to its settings key
    @Override
    public String getElementKey(int elementType) {
        // These codes match the ones SettingProxy sends; for example, 2003 from setLoopingVideo
        // gives "looping_video". Any other code, such as 2002 or 3010, yields null, so callers
        // must allow for a null key.
        switch (elementType) {
            case 2012:
                return Keys.KEY_RECORD_MODE;
            case 2007:
                return Keys.KEY_SOUND_INDICATOR;
            case 2008:
                return Keys.KEY_TIMESTAMP;
            case 1002:
                return Keys.KEY_PHOTO_RESOLUTION;
            case 2004:
                return Keys.KEY_WDR;
            case 2011:
                return Keys.KEY_GSENSOR;
            case 2006:
                return Keys.KEY_MOVE_OBSERVE;
            case 6001:
                return Keys.KEY_TIME_LAPSE;
            case 3038:
                return Keys.KEY_MOVIE_PARK;
            case 2003:
                return Keys.KEY_LOOPING_VIDEO;
            default:
                return null;
        }
    }
}
