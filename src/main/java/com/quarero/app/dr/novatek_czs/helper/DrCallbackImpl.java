/*
 * Implements DrHelper's DrCallback by routing each request to DeviceKit for device state and to
 * DeviceApi for commands, with PlayerConfig and PluginHelper supplying player settings and
 * release. Commands that need a particular device mode go first through switchModeMovie,
 * switchModePhoto or switchModePlayback. These answer at once when DeviceKit already reports that
 * mode, and otherwise store the new mode in DeviceKit.currentMode once applyDeviceMode succeeds.
 * Recording, photo and media-list actions first check that the SD card is ready and fail the
 * CommandCallback if it is not. Taking a photo while not recording runs a chain: before(), switch
 * to photo mode, capture, return to movie mode, then after().
 */
package com.quarero.app.dr.novatek_czs.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_czs.BuildConfig;
import com.quarero.app.dr.novatek_czs.config.PlayerConfig;
import com.quarero.app.dr.novatek_czs.device.DeviceApi;
import com.quarero.app.dr.novatek_czs.device.DeviceKit;
import com.quarero.app.dr.novatek_czs.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_czs.eyes.setting.config.Keys;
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
import com.quarero.lib.dr.res.utils.DrHelper.CommandCallback;
import com.quarero.lib.dr.res.utils.DrHelper.DrCallback;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * @des DrHelper.DrCallback的实现
 */

public class DrCallbackImpl extends DrCallback {

    private static final String logTag = "DrCallbackImpl";

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    /**
     * Blocks on ApiCallback.sync() and maps the response to 1 when OK and -1 otherwise;
     * fileSourceType plays no part.
     */
    @Override
    public int deleteFile(String filePath, int fileSourceType) {
        boolean isOK = DeviceApi.deleteFile(filePath, ApiCallback.sync()).isOK();
        return isOK ? 1 : -1;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    /**
     * Stores the SD status the device reports in DeviceKit.sdcardStatus, then switches to movie
     * mode, which reports to callback; if the status query fails, callback fails and no switch is
     * sent.
     */
    @Override
    public void doEnterPlay(final CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.sdcardStatus = response.value;
                switchModeMovie(callback);
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final CommandCallback callback) {
        // With no SD card ready, callback fails with a null message, error code -100 goes to
        // NovaErrorKit.parse, and no mode switch is sent.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        // The remote media list needs playback mode; a failed switch shows a toast before the
        // message is passed on.
        switchModePlayback(new CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    /**
     * Both the media list and the settings screen may be entered only while DeviceKit reports that
     * no recording is running.
     */
    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getMediaCodecConfig();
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    /**
     * _onPreAction runs first and _onActionDone runs last on every path. A response that is not OK
     * skips _onActionSucceed yet still reaches _onActionDone, so the listener gets neither a
     * result nor a failure call in that case.
     */
    @Override
    public void loadRemoteFiles(final int fileSourceType, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(logTag, "loadRemoteFiles, type:" + fileSourceType);
        DeviceApi.getFileList(fileSourceType, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d(logTag,
                        "FileListResponse:response:" + response +
                                " /type:" + fileSourceType);
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    // The device returns every kind of file, so each one is filtered by
                    // fileSourceType: 3 keeps pictures, 0 keeps non-event videos and 1 keeps event
                    // videos. Any other type yields an empty list. For example, type 1 applied to
                    // a picture, a normal clip and an event clip keeps only the event clip.
                    for (MediaFile mediaFile : response.list) {
                        switch (fileSourceType) {
                            case 3://图片
                                if (mediaFile.isPicture()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 0://视频
                                if (!mediaFile.isPicture() && !mediaFile.isEvent()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 1://锁定
                                if (!mediaFile.isPicture() && mediaFile.isEvent()) {
                                    list.add(mediaFile.toMediaItem());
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
            public void onFailure(int errornum, String msg) {
                listener._onActionFailed(msg);
                listener._onActionDone();
            }
        });
    }

    /**
     * Releasing the callback unregisters PluginHelper's broadcast receiver.
     */
    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    /**
     * The value is cached only once DeviceKit.settings has been loaded; before that the call does
     * nothing.
     */
    @Override
    public void soundIndicator(String value) {
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = value;
        }
    }

    /**
     * The three media-list launchers open the same plugin URI and differ only in goto_page and
     * local_mode; this one opens the video page on local files.
     */
    @Override
    public void startLocalMediaList(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);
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

    /**
     * The order is SD check, then movie mode, then the start command. A failure at either device
     * step is passed to callback with its message, and callback.onSuccess runs only after the
     * device confirms the start.
     */
    @Override
    public void startRecord(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(1);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * Variant with no caller callback: a missing SD card is only logged, and the anonymous
     * callback overrides only onSuccess, so a failed mode switch goes to CommandCallback's own
     * onFailure.
     */
    @Override
    public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(logTag, "startRecordAsync:SD not ready");
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * Unlike startRecord, a missing SD card fails callback without calling NovaErrorKit.parse;
     * stopping also passes through movie mode first.
     */
    @Override
    public void stopRecord(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * The target camera comes from DeviceKit.getNextCameraMode; no SD check or mode switch comes
     * first.
     */
    @Override
    public void switchCamera(final CommandCallback callback) {
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    /**
     * When DeviceKit already reports movie mode, no command is sent and callback succeeds at once;
     * otherwise applyDeviceMode sends the switch.
     */
    @Override
    public void switchModeMovie(final CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }
        applyDeviceMode(DeviceKit.MODE_MOVIE, callback);
    }

    @Override
    public void switchModePhoto(CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
            return;
        }
        applyDeviceMode(DeviceKit.MODE_PHOTO, callback);
    }

    @Override
    public void switchModePlayback(CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
            return;
        }
        applyDeviceMode(DeviceKit.MODE_PLAYBACK, callback);
    }

    /**
     * While recording, takePhotoWithRAWEncode captures without leaving movie mode and neither
     * before() nor after() is called; a failure there passes a null message.
     */
    @Override
    public void takePhoto(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        if (DeviceKit.isRecording()) {
            DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    callback.onFailure(null);
                }

                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }
            });
        } else {
            // This before() is matched by exactly one after() on each later path: a failed switch
            // to photo mode, a failed capture after the return to movie mode, or the end of
            // switchMovieInternal.
            callback.before();
            switchModePhoto(new CommandCallback() {
                @Override
                public void onSuccess() {
                    runTakePhotoAfterMode(DrCallbackImpl.this, callback);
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
    public boolean isRecording(int channel) {
        return DeviceKit.isRecording(channel);
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_czs";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    /**
     * Maps a setting command number to its key in Keys, using the numbers SettingProxy sends; for
     * example, 2004 from setWDR gives wdr. Numbers with no case, such as 2002 from setVideoRes,
     * give null.
     */
    @Override
    public String getElementKey(int command) {
        switch (command) {
            case 2012:
                return Keys.KEY_RECORD_MODE;
            case 2004:
                return Keys.KEY_WDR;
            case 1002:
                return Keys.KEY_PHOTO_RESOLUTION;
            case 2008:
                return Keys.KEY_TIMESTAMP;
            case 2007:
                return Keys.KEY_SOUND_INDICATOR;
            case 2006:
                return Keys.KEY_MOVE_OBSERVE;
            case 2011:
                return Keys.KEY_GSENSOR;
            case 3028:
                return Keys.KEY_DUAL_CAM;
            case 8005:
                return Keys.KEY_PARK_GUARD;
            case 8006:
                return Keys.KEY_PARK_SENSOR;
            case 2003:
                return Keys.KEY_LOOPING_VIDEO;
            default:
                return null;
        }
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    /**
     * DeviceKit.currentMode changes only after the device accepts the switch, so a failed switch
     * leaves it as it was.
     */
    private void applyDeviceMode(final int mode, final CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Second step of the photo chain, run once photo mode is in place; it finishes the sequence
     * that takePhoto opened with before().
     */
    private void takePhotoInternal(final CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // Both outcomes of the capture lead back to movie mode. A failed capture is
                // reported as a failure whatever the outcome of that switch.
                DrCallbackImpl.runSwitchMovieAfterMode(DrCallbackImpl.this, callback);
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                // after() runs on both branches, so the caller's earlier before() is balanced even
                // when the return to movie mode also fails.
                switchModeMovie(new CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(errorMsg);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String switchMsg) {
                        callback.onFailure(errorMsg);
                        callback.after();
                    }
                });
            }
        });
    }

    /**
     * Last step after a successful capture: the caller sees success only if the return to movie
     * mode also succeeds, and otherwise gets onFailure with a null message.
     */
    private void switchMovieInternal(final CommandCallback callback) {
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(null);
                callback.after();
            }
        });
    }

    /**
     * Static entry points that the anonymous callbacks use to reach the private steps; each one
     * forwards to the instance it is given.
     */
    public static void runTakePhotoAfterMode(DrCallbackImpl impl, CommandCallback callback) {
        impl.takePhotoInternal(callback);
    }

    public static void runSwitchMovieAfterMode(DrCallbackImpl impl, CommandCallback callback) {
        impl.switchMovieInternal(callback);
    }
}
