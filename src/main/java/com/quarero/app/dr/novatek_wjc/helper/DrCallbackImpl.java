/*
 * Connects the shared dash-cam helper callback to one device. Capability and state questions are
 * answered from DeviceKit and BuildConfig, UI commands become DeviceApi requests, and media and
 * settings screens open through intents. Commands that need a particular device mode go through
 * switchModeMovie, switchModePhoto or switchModePlayback. These succeed at once when DeviceKit
 * already reports that mode, and otherwise call switchToMode. Taking a photo while not recording
 * chains photo mode, the capture and a return to movie mode, with before() at the start and
 * after() at the end. State is shared through DeviceKit's static fields: current mode, SD status,
 * recording flag and settings.
 */
package com.quarero.app.dr.novatek_wjc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_wjc.BuildConfig;
import com.quarero.app.dr.novatek_wjc.config.PlayerConfig;
import com.quarero.app.dr.novatek_wjc.device.DeviceApi;
import com.quarero.app.dr.novatek_wjc.device.DeviceKit;
import com.quarero.app.dr.novatek_wjc.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_wjc.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own apart from the log tag, so each answer and command is read from or
 * sent to DeviceKit and DeviceApi.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    /**
     * Tag for the debug lines written by loadRemoteFiles and startRecordAsync.
     */
    private static final String logTag = "DrCallbackImpl";

    @Override
    public String appID() {
        // A fixed string naming this app to the helper; it is not read from BuildConfig.
        return "com.quarero.app.dr.novatek_wjc";
    }

    /**
     * The media list and settings can only be opened while the device is not recording.
     */
    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    /**
     * Reverse mapping of the codes used by SettingProxy. Any code not listed, including 2002,
     * gives null.
     */
    @Override
    public String getElementKey(int cmd) {
        // For example, getElementKey(2003) returns KEY_LOOPING_VIDEO and getElementKey(9968)
        // returns KEY_PARKING_TIME.
        switch (cmd) {
            case 1002:
                return Keys.KEY_PHOTO_RESOLUTION;
            case 2005:
                return Keys.KEY_EV;
            case 2006:
                return Keys.KEY_MOVE_OBSERVE;
            case 2007:
                return Keys.KEY_SOUND_INDICATOR;
            case 2008:
                return Keys.KEY_TIMESTAMP;
            case 2003:
                return Keys.KEY_LOOPING_VIDEO;
            case 2004:
                return Keys.KEY_WDR;
            case 2011:
                return Keys.KEY_GSENSOR;
            case 2012:
                return Keys.KEY_RECORD_MODE;
            case 3101:
                return Keys.KEY_PARKING_MODE;
            case 9967:
                return Keys.KEY_PARKING_FRAME;
            case 9968:
                return Keys.KEY_PARKING_TIME;
            default:
                return null;
        }
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Reads the DeviceKit.fetchAllSettingStatus field as it stands; no request goes to the
        // device here.
        return DeviceKit.fetchAllSettingStatus;
    }

    /**
     * Listener order: _onPreAction first, then _onActionSucceed or _onActionFailed, then
     * _onActionDone, which runs on every path.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // Runs synchronously before the request is sent, so the listener is told an action started
        // even if the request then fails.
        listener._onPreAction();
        LogUtils.d(logTag, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                // The whole response is logged through its toString, along with the requested
                // type.
                LogUtils.d(logTag, "FileListResponse:response:" + response + " /type:" + type);
                // If the response is not OK, only _onActionDone is called, with neither success
                // nor failure.
                if (response.isOK()) {
                    List<MediaItem> items = new ArrayList<>();
                    for (MediaFile file : response.list) {
                        // Type 0 keeps files that are neither pictures nor events. Type 1 keeps
                        // events that are not pictures. Type 3 keeps pictures only. Any other type
                        // gives an empty list.
                        switch (type) {
                            case 0:
                                if (file.isPicture() || file.isEvent()) {
                                    break;
                                }
                                // Items keep the order of response.list; each kept file is
                                // converted with toMediaItem.
                                items.add(file.toMediaItem());
                                break;
                            case 1:
                                if (file.isPicture()) {
                                    break;
                                }
                                if (!file.isEvent()) {
                                    break;
                                }
                                items.add(file.toMediaItem());
                                break;
                            case 3:
                                if (!file.isPicture()) {
                                    break;
                                }
                                items.add(file.toMediaItem());
                                break;
                        }
                    }
                    // For a type the switch does not handle, such as 2, this still reports success
                    // with an empty list.
                    listener._onActionSucceed(items);
                }
                listener._onActionDone();
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                // The errorCode is dropped, and only the message reaches the listener.
                listener._onActionFailed(errorMsg);
                listener._onActionDone();
            }
        });
    }

    /**
     * Uses the response returned by the call itself rather than a callback method, mapping isOK()
     * to 1 and anything else to -1. The type argument plays no part.
     */
    @Override
    public int deleteFile(String fileName, int type) {
        // TODO: type 未用上
        return DeviceApi.deleteFile(fileName, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    /**
     * startMediaListPhoto, startMediaListVideo and startLocalMediaList build the same plugin
     * intent and differ only in the goto_page and local_mode extras.
     */
    @Override
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        intent.putExtra("local_mode", false);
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
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // When the SD card is not ready, the callback fails with a null message before -100 is
        // passed to NovaErrorKit.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        // The media list opens only after playback mode is confirmed. When the device is already
        // in playback mode, the caller succeeds at once.
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                // The playback switch is the only mode failure that shows a toast here; the
                // message is then forwarded unchanged.
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void startLocalMediaList(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // The same SD guard as doOpenDrMediaList: a null failure message, then -100 to
        // NovaErrorKit.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        // Recording only starts after movie mode is confirmed.
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                // The record request goes out only after the movie-mode step has succeeded. A
                // failure of either step reaches the caller's onFailure with that step's message.
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        // The recording flag is set after callback.onSuccess, so code inside
                        // onSuccess still sees the old state.
                        DeviceKit.isRecording(1);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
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
    public void startRecordAsync() {
        // There is no callback to notify, so an SD card that is not ready is only logged.
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(logTag, "startRecordAsync:SD not ready");
            return;
        }
        // Fire-and-forget. The recording flag is not updated here.
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                // Only onSuccess is overridden on this callback, so a failed mode switch falls to
                // DrHelper.CommandCallback's own onFailure. ApiCallback.async() leaves the record
                // result unobserved here.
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
        // Unlike startRecord, this does not pass -100 to NovaErrorKit when the SD card is not
        // ready.
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                // Stopping also goes through the movie-mode step first; when the device is already
                // in movie mode that step succeeds with no request.
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        // Cleared after callback.onSuccess, the same ordering as in startRecord.
                        DeviceKit.isRecording(0);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // DeviceKit chooses which camera comes next. The errorCode of a failure is dropped.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        // Already in movie mode, so it succeeds right away with no device call. The mode codes
        // used here are 1 for movie, 0 for photo and 2 for playback.
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }
        // switchToMode writes DeviceKit.currentMode only when the device accepts the switch.
        switchToMode(DeviceKit.MODE_MOVIE, callback);
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        // The same shortcut as switchModeMovie, tested with isPhotoMode.
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
            return;
        }
        switchToMode(DeviceKit.MODE_PHOTO, callback);
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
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
    public String deviceIP() {
        // A direct read of the DeviceKit.deviceIP field.
        return DeviceKit.deviceIP;
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // 调拍照接口前必须保证存储设备是就绪的
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        // 录像中：用 RAW 编码抓拍
        if (DeviceKit.isRecording()) {
            // Captures while recording without switching mode. A failure reports a null message.
            DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    callback.onFailure(null);
                }
            });
        } else {
            // 非录像：切到拍照模式拍照，再切回录像模式
            callback.before();
            // The before() call above is matched by one after() on each later path: photo-mode
            // failure below, both outcomes of capturePhoto's failure handling, and
            // switchModeMovieAndFinish. The recording branch calls neither before() nor after().
            switchModePhoto(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    // Capture goes through the static photoModeReady with this instance, and from
                    // there to capturePhoto.
                    photoModeReady(DrCallbackImpl.this, callback);
                }

                @Override
                public void onFailure(String msg) {
                    callback.onFailure(msg);
                    callback.after();
                }
            });
        }
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // The SD status is queried from the device here rather than taken from the cached value.
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // The SD status is refreshed before the movie-mode switch, so isSDReady checks
                // that follow use the new value.
                DeviceKit.sdcardStatus = response.value;
                // The caller's callback is passed straight through, so its result is the result of
                // the movie-mode switch.
                switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public void switchModePlayback(DrHelper.CommandCallback callback) {
        // The same shortcut as switchModeMovie, tested with isPlaybackMode.
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
            return;
        }
        switchToMode(DeviceKit.MODE_PLAYBACK, callback);
    }

    /**
     * Static forwarder to the instance's capturePhoto; it adds no behaviour of its own.
     */
    public static void photoModeReady(DrCallbackImpl impl, final DrHelper.CommandCallback callback) {
        impl.capturePhoto(callback);
    }

    /**
     * Both branches return to movie mode. On capture success the caller gets the outcome of that
     * switch; on capture failure the caller gets the capture error.
     */
    private void capturePhoto(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // A successful capture moves on to restoring movie mode, and the caller hears the
                // outcome of that switch.
                restoreMovieModeAfter(DrCallbackImpl.this, callback);
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                // Movie mode is restored even when capture fails. The result of this switch is not
                // reported; both branches pass on the capture's errorMsg.
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(errorMsg);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(errorMsg);
                        callback.after();
                    }
                });
            }
        });
    }

    /**
     * Static forwarder to the instance's switchModeMovieAndFinish.
     */
    public static void restoreMovieModeAfter(DrCallbackImpl impl, final DrHelper.CommandCallback callback) {
        impl.switchModeMovieAndFinish(callback);
    }

    /**
     * The final step of takePhoto. after() follows the result in both branches.
     */
    private void switchModeMovieAndFinish(final DrHelper.CommandCallback callback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(String msg) {
                // A failed switch back reports a null message, even though the photo itself was
                // taken.
                callback.onFailure(null);
                callback.after();
            }
        });
    }

    private void switchToMode(final int mode, final DrHelper.CommandCallback callback) {
        // Used by all three mode methods. The requested mode is stored only on success, and the
        // wait below delays the caller's callback on both success and failure.
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // currentMode changes only when the device accepts the switch, so a failure leaves
                // the cached mode unchanged.
                DeviceKit.currentMode = mode;
                // 切换模式后短暂等待，再回调
                try {
                    // Blocks the thread delivering the response for 500 ms. If interrupted, the
                    // wait is cut short and the callback still runs.
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                    // The interrupt is only printed; the interrupted status is not restored.
                    ignore.printStackTrace();
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                try {
                    // Failure waits the same 500 ms before reporting, and the errorCode is
                    // dropped.
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                    ignore.printStackTrace();
                }
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public void soundIndicator(String val) {
        // The value is dropped until settings have been loaded.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = val;
        }
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        // The url is ignored, so every stream gets the same codec config from PlayerConfig.
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public boolean is4G() {
        // A build-time flag, fixed for the whole run.
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean autoPreview() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public boolean enableNetBridge() {
        // A build-time flag, like is4G.
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    /**
     * A non-RTSP stream is treated as multi-camera.
     */
    @Override
    public boolean isMultiCam() {
        return !DeviceKit.isRTSPStream();
    }

    @Override
    public boolean showEventRecordButton() {
        // Returns false unconditionally.
        return false;
    }

    @Override
    public void startSetting(Activity activity) {
        // Opens SettingsActivity directly rather than through a plugin URI as the media lists do.
        // enterSettingsCheck is not consulted here.
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }
}
