/*
 * Bridges the shared DrHelper library to this app's device layer by implementing
 * DrHelper.DrCallback. Connection queries and state go to DeviceKit, while commands such as taking
 * a photo, recording and switching camera go to DeviceApi and report through DrHelper's
 * CommandCallback. Listing remote files and switching recording run on new threads using
 * synchronous ApiCallbacks, so their listeners and callbacks fire on those threads. DeviceKit
 * holds the shared state: doEnterPlay caches the sound indicator that isAudioOn reads, the record
 * methods update the recording flag that enterMediaListCheck and enterSettingsCheck consult, and
 * switchCamera toggles DeviceKit.camId.
 */
package com.quarero.app.dr.mstar_lutu.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_lutu.BuildConfig;
import com.quarero.app.dr.mstar_lutu.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_lutu.device.DeviceApi;
import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.app.dr.mstar_lutu.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.SoundIndicatorResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String logTag = "DrCallbackImpl";

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSoundIndicator(new ApiCallback<SoundIndicatorResponse>() {
            @Override
            public void onSuccess(SoundIndicatorResponse response) {
                // The indicator is cached before success is reported, so isAudioOn can answer from
                // DeviceKit without another request.
                DeviceKit.settings.cameraMenu.soundIndicator = response.soundIndicator;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorType, String msg) {
                LogUtils.d(logTag, "doEnterPlay->getSoundIndicator->onFailure: " + msg);
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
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
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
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
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns the value currently held in DeviceKit's static field; no request is made here.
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
    public CustomConfig getMediaCodecConfig(String filePath) {
        return PlayerConfig.getCustomConfig(filePath);
    }

    @Override
    public void loadRemoteFiles(final int type, final int camera, final int pageIndex, final int pageSize, final LoadFilesActionListener listener) {
        // _onPreAction runs on the caller's thread, and the rest runs on a new thread. On each
        // path that completes without an exception, _onActionDone is called after exactly one of
        // _onActionSucceed or _onActionFailed.
        listener._onPreAction();
        LogUtils.d(logTag, "loadRemoteFiles, type:" + type + ", camera:" + camera);
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> list = new ArrayList<>();
                int camId;
                String pathType;
                // Camera 0 lists "dir" files tagged with camId 8; any other camera value lists
                // "reardir" files tagged with camId 2, unless the device code is excluded below.
                // For example, camera 1 on code "1305" reports an empty list as success with no
                // device request.
                if (camera == 0) {
                    camId = 8;
                    pathType = "dir";
                } else {
                    switch (DRApplication.code()) {
                        case "1205":
                        case "1305":
                            // these device codes have no rear camera files
                            listener._onActionSucceed(list);
                            listener._onActionDone();
                            return;
                        default:
                            camId = 2;
                            pathType = "reardir";
                            break;
                    }
                }

                // This is a blocking request, allowed here because the code runs off the caller's
                // thread; the sync callback returns the response directly.
                FileListResponse fileList = DeviceApi.getFileList(pathType, type, pageIndex, pageSize, ApiCallback.sync(FileListResponse.class));
                if (fileList.isOK()) {
                    for (MediaFile file : fileList.list) {
                        // Each file is tagged with the camera id before conversion, so the
                        // resulting MediaItem carries it.
                        file.camId = camId;
                        list.add(file.toMediaItem());
                    }
                    // Cancellation is checked only after the download. If the list was canceled in
                    // the meantime, the fetched items are discarded and reported as a failure.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(list);
                    }
                } else {
                    listener._onActionFailed("Can't Get File List");
                }
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public void startMediaListVideo(Context act) {
        // startMediaListVideo and startLocalMediaList open the same plugin route and differ only
        // in the local_mode extra; the photo variant changes only goto_page.
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", act);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intentOfUri.putExtra("local_mode", false);
        act.startActivity(intentOfUri);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", act);
        intentOfUri.putExtra("local_mode", false);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intentOfUri);
    }

    @Override
    public void startLocalMediaList(Context act) {
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", act);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intentOfUri.putExtra("local_mode", true);
        act.startActivity(intentOfUri);
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public int deleteFile(String url, int mediaType) {
        // This request is synchronous on the caller's thread. It returns 1 when the response is OK
        // and -1 otherwise; mediaType is not used.
        return DeviceApi.deleteFile(url, ApiCallback.sync709()).isOK() ? 1 : -1;
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // The command is sent only while DrHelper reports playback. Otherwise it fails at once
        // with a prompt message and the device is not contacted.
        if (DrHelper.get().isPlaying()) {
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int errorType, String msg) {
                    callback.onFailure(msg);
                }
            });
        } else {
            callback.onFailure("请先开启预览");
        }
    }

    @Override
    public void startRecordAsync() {
        // Fire-and-forget: failures are ignored, so the recording flag stays unchanged when the
        // switch fails.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);
            }

            @Override
            public void onFailure(int errorType, String msg) {
            }
        });
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // The recording flag is updated before the caller is notified, so its onSuccess
                // already sees the new state.
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }
            @Override
            public void onFailure(int errorType, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        switchRecording(false, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }
            @Override
            public void onFailure(int errorType, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // A camId of "rear", in any letter case, switches to "front"; anything else, including
        // null, switches to "rear". For example, null camId requests "rear".
        String newCamId = (DeviceKit.camId!=null&& DeviceKit.camId.equalsIgnoreCase("rear")) ? "front":"rear";
        DeviceApi.setCamID(newCamId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
                // camId is updated only after the device confirms, and after callback.onSuccess
                // runs, so code inside that callback still sees the previous camera id.
                DeviceKit.camId = newCamId;
            }

            @Override
            public void onFailure(int errorType, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * Brings recording to the requested state on a background thread. DeviceApi.switchRecord takes
     * no target state, so the current status is read first, and the switch is sent only when the
     * device is not already in the wanted state. The callback runs on that background thread.
     */
    public void switchRecording(final boolean start, final ApiCallback<DeviceResponse> callback) {
        new Thread() {
            @Override
            public void run() {
                RecordResponse recordStatus = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                if (recordStatus.isOK()) {
                    // True when the device state equals the request. For example, recording=true
                    // with start=true skips the switch, while recording=false with start=true
                    // sends it.
                    boolean alreadyInState = recordStatus.recording && start || !recordStatus.recording && !start;
                    if (alreadyInState) {
                        // The status response itself is passed as the success result, since no
                        // switch request was made.
                        callback.onSuccess(recordStatus);
                    } else {
                        DeviceApi.switchRecord(callback);
                    }
                } else {
                    // The failure uses the status response's status field as its error type, with
                    // a fixed retry message.
                    callback.onFailure(recordStatus.status, "获取录像状态失败，请稍后再试");
                }
            }
        }.start();
    }

    @Override
    public boolean isRecording(int status) {
        // Any nonzero status counts as recording, for example 2 gives true. The result is also
        // written into DeviceKit, so this query changes shared state.
        boolean recording = status != 0;
        DeviceKit.isRecording(recording);
        return recording;
    }

    @Override
    public String appID() {
        // Matches the app id passed to SignInManager.init in PluginHelper.init.
        return "com.quarero.app.dr.mstar_lutu";
    }

    @Override
    public boolean isMultiCam() {
        String code = DRApplication.code();
        // Only device code "1032" is multi-camera; a null code gives false because equals is
        // called on the literal.
        return "1032".equals(code);
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void release() {
        // Unregisters the broadcast receiver that PluginHelper.init set up.
        PluginHelper.release();
    }

    @Override
    public boolean enterMediaListCheck() {
        // Relies on the DeviceKit recording flag kept current by the record methods and
        // isRecording(int) above; enterSettingsCheck below uses the same rule.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public Boolean isAudioOn() {
        try {
            // Returns null when reading the cached settings throws, for example if they are not
            // loaded yet, so callers can tell "unknown" apart from off.
            return "ON".equals(DeviceKit.settings.cameraMenu.soundIndicator);
        } catch (Exception ignore) {
            return null;
        }
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public boolean enableMultiSelect() {
        return false;
    }

    @Override
    public int mediaPageSize() {
        // A fixed 16 items per page is reported to DrHelper.
        return 16;
    }

    @Override
    public boolean autoPreview() {
        return false;
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean liveViewNeedRecording() {
        return true;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean pauseToPlayActivity() {
        return true;
    }
}
