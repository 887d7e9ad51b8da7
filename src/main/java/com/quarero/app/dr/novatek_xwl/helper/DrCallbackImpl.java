/*
 * Carries out the DrHelper callback for the connected device by forwarding to DeviceKit, which
 * holds shared connection, mode, SD and recording state, and to DeviceApi, which sends commands.
 * Recording, playback entry and photo capture first bring the device into the needed mode. The
 * switchMode methods answer at once when DeviceKit already reports that mode, and switchDeviceMode
 * records the new mode only after the device confirms it. A photo capture runs as a chain: photo
 * mode, capture, then back to movie mode, finishing with the caller's after() once.
 */
package com.quarero.app.dr.novatek_xwl.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_xwl.BuildConfig;
import com.quarero.app.dr.novatek_xwl.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_xwl.device.DeviceApi;
import com.quarero.app.dr.novatek_xwl.device.DeviceKit;
import com.quarero.app.dr.novatek_xwl.device.beans.DeviceRequest;
import com.quarero.app.dr.novatek_xwl.device.beans.FileListResponse;
import com.quarero.app.dr.novatek_xwl.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_xwl.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.NovaHeartBeatKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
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
     * Static entry point that the anonymous callback in takePhoto uses to start the capture step.
     */
    public static void runTakePhoto(DrCallbackImpl impl, DrHelper.CommandCallback callback) {
        impl.takePhotoAndNotify(callback);
    }

    public static void runSwitchMovie(DrCallbackImpl impl, DrHelper.CommandCallback callback) {
        impl.switchMovieAndNotify(callback);
    }

    /**
     * Passes the outcome of switching to movie mode on to the caller and then calls after(). The
     * switch's failure message is dropped, and the caller receives null.
     */
    private void switchMovieAndNotify(final DrHelper.CommandCallback callback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String msg) {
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
     * Switches back to movie mode whether the capture succeeds or fails, so the device is not left
     * in photo mode. After a successful capture the caller's onSuccess/onFailure reflects the mode
     * switch. A failed capture is always reported through onFailure.
     */
    private void takePhotoAndNotify(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                runSwitchMovie(DrCallbackImpl.this, callback);
            }

            @Override
            public void onFailure(int errorCode, final String msg) {
                // Both branches report the capture's own msg and ignore switchMsg, and both end
                // with after().
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onFailure(String switchMsg) {
                        callback.onFailure(msg);
                        callback.after();
                    }

                    @Override
                    public void onSuccess() {
                        callback.onFailure(msg);
                        callback.after();
                    }
                });
            }
        });
    }

    /**
     * Does not call before() or after(). It only updates DeviceKit.currentMode, which it sets
     * before onSuccess runs so the callback already sees the new mode. A failed switch leaves the
     * stored mode unchanged.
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
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String path, int type) {
        // Reads the response returned through ApiCallback.sync() and maps it to 1 for OK and -1
        // otherwise. The type argument is not used.
        return DeviceApi.deleteFile(path, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    /**
     * Queries the SD status first and stores its value in DeviceKit.sdcardStatus. Only then does
     * it switch to movie mode, passing the caller's callback straight through, so success means
     * both steps finished.
     */
    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.sdcardStatus = response.value;
                DrCallbackImpl.this.switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * The same -100 code goes to NovaErrorKit.parse in startRecord and takePhoto when the SD card
     * is not ready.
     */
    @Override
    public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    /**
     * The media list and settings screens can be entered only while DeviceKit reports that the
     * device is not recording.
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
     * Returns the status object DeviceKit already holds and sends no request.
     */
    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    /**
     * Maps a device command number to its setting key, or returns null when the command has no
     * key. Three cases also change shared state. Example: if the device reports 8115,
     * CUS_CMD_MOVIE_PARK becomes 8115 and "movie_park" is returned, so a later
     * SettingProxy.setMoviePark sends 8115.
     */
    @Override
    public String getElementKey(int cmd) {
        switch (cmd) {
            case 1002:
                return Keys.KEY_PHOTO_RESOLUTION;
            case 2003:
                return Keys.KEY_LOOPING_VIDEO;
            case 2004:
                return Keys.KEY_WDR;
            case 2007:
                return Keys.KEY_SOUND_INDICATOR;
            case 2008:
                return Keys.KEY_TIMESTAMP;
            case 2011:
                return Keys.KEY_GSENSOR;
            case 2012:
                return Keys.KEY_RECORD_MODE;
            case 8903:
                return Keys.KEY_PARKING_RECORD;
            // This command has no setting key. Its presence alone turns on DeviceKit.forceMultCam.
            case 3028:
                DeviceKit.forceMultCam = true;
                return null;
            case 3038:
                DeviceRequest.CUS_CMD_MOVIE_PARK = 3038;
                return Keys.KEY_MOVIE_PARK;
            case 8115:
                DeviceRequest.CUS_CMD_MOVIE_PARK = 8115;
                return Keys.KEY_MOVIE_PARK;
            default:
                return null;
        }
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
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.isMultCam();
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
     * Listener order is fixed: _onPreAction runs first, then either _onActionSucceed or
     * _onActionFailed, then _onActionDone. When the response is not OK, only _onActionDone follows
     * _onPreAction.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d(TAG, "FileListResponse:response:" + response + " /type:" + type);
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    for (MediaFile file : response.list) {
                        // The type selects which files to keep. Type 0 keeps videos that are not
                        // events, type 1 keeps event videos and type 3 keeps pictures. For
                        // example, an event video is kept for type 1 and skipped for type 0.
                        switch (type) {
                            case 0:
                                if (!file.isPicture() && !file.isEvent()) {
                                    list.add(file.toMediaItem());
                                    break;
                                }
                                break;
                            case 1:
                                if (!file.isPicture() && file.isEvent()) {
                                    list.add(file.toMediaItem());
                                    break;
                                }
                                break;
                            case 3:
                                if (file.isPicture()) {
                                    list.add(file.toMediaItem());
                                    break;
                                }
                                break;
                            // Any other type keeps nothing, so an empty list is still passed to
                            // _onActionSucceed.
                            default:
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
    public void release() {
        // Only unregisters PluginHelper's broadcast receiver. The device connection is not touched
        // here.
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    /**
     * The value is stored only when DeviceKit.settings is non-null; otherwise it is dropped.
     */
    @Override
    public void soundIndicator(String val) {
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = val;
        }
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startHeartBeat() {
        // Each beat sends a heartbeat through ApiCallback.sync(), and its result is ignored.
        NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void startLocalMediaList(Context act) {
        // The three media list launchers open the same URI and differ only in their extras. The
        // local list opens on the video page.
        final Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        final Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context act) {
        final Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // The SD check comes before any mode switch. DeviceKit.isRecording(1) is called only after
        // the device accepts the start, and after callback.onSuccess, so code inside onSuccess still sees
        // the earlier recording state.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
                // The start command goes out only after movie mode is confirmed. A failed switch
                // reports its message and sends no start.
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
        });
    }

    /**
     * Runs with no caller callback. An SD card that is not ready is only logged. Only onSuccess is
     * overridden, so a failed mode switch starts nothing.
     */
    @Override
    public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
        } else {
            switchModeMovie(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    DeviceApi.startRecord(ApiCallback.async());
                }
            });
        }
    }

    @Override
    public void startSetting(Activity act) {
        final Intent intent = new Intent(act, SettingsActivity.class);
        act.startActivity(intent);
    }

    @Override
    public void stopHeartBeat() {
        NovaHeartBeatKit.stopHeartBeat();
    }

    /**
     * Follows the same steps as startRecord, but a missing SD card fails with null and does not
     * call NovaErrorKit.parse. DeviceKit.isRecording(0) runs after callback.onSuccess.
     */
    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
        } else {
            switchModeMovie(new DrHelper.CommandCallback() {
                @Override
                public void onFailure(String msg) {
                    callback.onFailure(msg);
                }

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
            });
        }
    }

    /**
     * The same DeviceKit.isRecording(int) that startRecord and stopRecord call with 1 and 0 after
     * the device confirms.
     */
    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    /**
     * DeviceKit.getNextCameraMode() picks the target camera. Nothing in DeviceKit is updated here
     * on success.
     */
    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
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

    /**
     * When DeviceKit already reports movie mode, onSuccess runs at once on the calling thread and
     * no request is sent. switchModePhoto and switchModePlayback follow the same pattern.
     */
    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(DeviceKit.MODE_MOVIE, callback);
        }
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
    public void switchModePlayback(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(DeviceKit.MODE_PLAYBACK, callback);
        }
    }

    /**
     * Checks run in order: SD card, then recording, with the message "please stop recording
     * first". Only after both pass is before() called. From that point every path, whether the
     * switch fails, the capture fails or the capture succeeds, ends with exactly one onSuccess or
     * onFailure followed by one after(). The early failures call neither before() nor after().
     */
    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
        } else if (DeviceKit.isRecording()) {
            callback.onFailure("请先停止录制");
        } else {
            callback.before();
            switchModePhoto(new DrHelper.CommandCallback() {
                @Override
                public void onFailure(String msg) {
                    callback.onFailure(msg);
                    callback.after();
                }

                @Override
                public void onSuccess() {
                    runTakePhoto(DrCallbackImpl.this, callback);
                }
            });
        }
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    /**
     * The same id that PluginHelper.init passes to SignInManager.
     */
    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_xwl";
    }
}
