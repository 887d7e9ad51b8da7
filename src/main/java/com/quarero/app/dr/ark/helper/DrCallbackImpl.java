/*
 * Supplies this app's device behaviour to the shared DrHelper library by implementing
 * DrHelper.DrCallback. Most methods delegate to the static DeviceKit state or to DeviceApi
 * requests. Camera commands are chained through callbacks: recording and photo requests first
 * check the SD card, then make sure the device is in movie mode, then issue the request. Mode
 * switches skip the device request when DeviceKit already reports the target mode, and they record
 * the new mode on success. Remote file lists are filtered by type into MediaItems, and
 * getElementKey maps setting command codes back to Keys strings.
 */
package com.quarero.app.dr.ark.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.ark.BuildConfig;
import com.quarero.app.dr.ark.common.config.PlayerConfig;
import com.quarero.app.dr.ark.device.ApiCallback;
import com.quarero.app.dr.ark.device.ArkErrorKit;
import com.quarero.app.dr.ark.device.ArkHeartBeatKit;
import com.quarero.app.dr.ark.device.DeviceApi;
import com.quarero.app.dr.ark.device.DeviceKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.app.dr.ark.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.ark.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public boolean isMultiCam() {
        // Multi-camera is reported whenever the live stream is not RTSP.
        return !DeviceKit.isRTSPStream();
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.ark";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public void hackDVR() {
        PlayerConfig.switchTCPUDP();
    }

    /**
     * 设置页面是否可进入 检查
     */
    @Override
    public boolean enterSettingsCheck() {
        // Both the settings page and the playback list are refused while DeviceKit reports the
        // device as recording.
        return !DeviceKit.isRecording();
    }

    /**
     * 回放列表页是否可进入 检查
     */
    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String originUrl) {
        // originUrl is not consulted, so every URL gets the same decoder config.
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void soundIndicator(String val) {
        // The value is stored only once DeviceKit.settings has been loaded; otherwise the call has
        // no effect.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = val;
        }
    }

    @Override
    public int deleteFile(String fileName, int type) {
        // The response is returned directly from the call and maps isOK to 1 and anything else to
        // -1. The type argument plays no part.
        DeviceResponse response = DeviceApi.deleteFile(fileName, ApiCallback.sync());
        return response.isOK() ? 1 : -1;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // Listener order is fixed: _onPreAction first, then on success _onActionSucceed only when
        // the response isOK. _onActionDone runs after either branch. A response that is not OK
        // therefore calls neither succeed nor failed, only done.
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d(TAG, "FileListResponse:response:" + response + " /type:" + type);
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    for (MediaFile it : response.list) {
                        // Type 0 keeps non-event videos, type 1 keeps event videos and type 3
                        // keeps pictures. Any other type yields an empty list. For example, with
                        // type 1 a picture flagged as an event is still skipped because isPicture
                        // is checked first.
                        switch (type) {
                            case 0:
                                if (!it.isPicture() && !it.isEvent()) {
                                    list.add(it.toMediaItem());
                                }
                                break;
                            case 1:
                                if (!it.isPicture() && it.isEvent()) {
                                    list.add(it.toMediaItem());
                                }
                                break;
                            case 3:
                                if (it.isPicture()) {
                                    list.add(it.toMediaItem());
                                }
                                break;
                        }
                    }
                    listener._onActionSucceed(list);
                }
                listener._onActionDone();
            }

            @Override
            public void onFailure(int code, String message) {
                listener._onActionFailed(message);
                listener._onActionDone();
            }
        });
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isRecording(int val) {
        return DeviceKit.isRecording(val);
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns the status object DeviceKit already holds; no request is made here.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public void startHeartBeat() {
        // Each beat sends a heartbeat through a sync callback, and its result is not inspected.
        ArkHeartBeatKit.startHeartBeat(new ArkHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });

    }

    @Override
    public void stopHeartBeat() {
        ArkHeartBeatKit.stopHeartBeat();
    }


    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void startMediaListPhoto(Context act) {
        // The photo list opens in remote mode on the photo page. startLocalMediaList differs only
        // by opening the video page with local_mode true.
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
    public void startLocalMediaList(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }


    @Override
    public void switchModePlayback(DrHelper.CommandCallback callback) {
        // The three mode switches share one pattern. If DeviceKit already reports the mode,
        // onSuccess runs at once with no request. Otherwise switchDeviceMode sends the code this
        // class uses for that mode: 2 for playback here, 0 for photo and 1 for movie.
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(2, callback);
        }
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(0, callback);
        }
    }

    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(1, callback);
        }
    }


    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // The target is whatever DeviceKit.getNextCameraMode gives. Only the failure message is
        // passed on, not the code.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // The SD check runs before any mode switch. On failure the callback gets a null reason and
        // ArkErrorKit.parse is given -100. stopRecord skips that parse call.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            ArkErrorKit.parse(-100);
            return;
        }

        // Recording is started only after movie mode is confirmed. A failed mode switch reaches
        // the caller without a record request being sent.
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int i, String s) {
                        callback.onFailure(s);
                    }

                    @Override
                    public void onSuccess(DeviceResponse deviceResponse) {
                        callback.onSuccess();
                        // DeviceKit.isRecording(1) is called only after the caller's onSuccess has
                        // returned; stopRecord passes 0 in the same position.
                        DeviceKit.isRecording(1);
                    }
                });
            }

            @Override
            public void onFailure(String s) {
                callback.onFailure(s);
            }
        });

    }

    @Override
    public void startRecordAsync() {
        // Nothing is reported to any caller: an SD failure is only logged, and the record request
        // uses an async callback whose result is not handled here.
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
    public void stopRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }

        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(message);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        });

    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            ArkErrorKit.parse(-100);
            return;
        }

        // While already recording, the photo is taken directly. Otherwise recording is started
        // first, which also repeats the SD check and switches to movie mode.
        if (DeviceKit.isRecording()) {
            takePhotoRaw(callback);
        } else {
            startRecordThenPhoto(callback);
        }
    }

    private void takePhotoRaw(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int i, String s) {
                // The device's failure message is dropped and the caller always receives a null
                // reason.
                callback.onFailure(null);
            }

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                callback.onSuccess();
            }
        });
    }

    /**
     * 录制好后 再 拍照
     *
     * @param callback
     */
    private void startRecordThenPhoto(final DrHelper.CommandCallback callback) {
        startRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                takePhotoRaw(callback);
                // The UI refresh runs right after takePhotoRaw returns, not from the photo
                // request's callback.
                NotifyKit.refreshPlayActUI();
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // The SD status value is cached in DeviceKit before the mode switch. The caller's
                // callback then receives the movie mode switch result.
                DeviceKit.sdcardStatus = response.value;
                switchModeMovie(callback);
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            ArkErrorKit.parse(-100);
            return;
        }
        // The SD check happens first so that no playback mode switch is attempted without a ready
        // card.
        switchToPlaybackWithToast(callback);
    }

    private void switchToPlaybackWithToast(final DrHelper.CommandCallback callback) {
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String reason) {
                // Only the failure path shows a toast; the reason is still passed on to the
                // caller.
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(reason);
            }
        });
    }


    private void switchDeviceMode(final int modeCode, final DrHelper.CommandCallback callback) {
        DeviceApi.switchDeviceMode(modeCode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // currentMode is updated before onSuccess, so code run from the caller's onSuccess
                // already sees the new mode. On failure it keeps its previous value.
                DeviceKit.currentMode = modeCode;
                callback.onSuccess();
            }
        });
    }

    @Override
    public String getElementKey(int cmdCode) {
        // The codes match those SettingProxy sends. Video resolution (2002), motion detection
        // (2006) and any unknown code fall through and return null.
        switch (cmdCode) {
            case 1002:
                return Keys.KEY_PHOTO_RESOLUTION;
            case 2007:
                return Keys.KEY_SOUND_INDICATOR;
            case 2003:
                return Keys.KEY_LOOPING_VIDEO;
            case 2004:
                return Keys.KEY_WDR;
            case 2008:
                return Keys.KEY_TIMESTAMP;
            case 2011:
                return Keys.KEY_GSENSOR;
            case 3038:
                return Keys.KEY_MOVIE_PARK;
            case 2012:
                return Keys.KEY_RECORD_MODE;
        }
        return null;
    }


}
