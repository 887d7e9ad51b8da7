/*
 * Gives the DrHelper playback component device-specific behavior by extending DrCallback. Each
 * hook is routed to DeviceKit for connection and cached state, DeviceApi for commands,
 * PlayerConfig for player settings and BuildConfig for feature switches. Record commands first
 * query the device's record status and copy it into DeviceKit's recording flag. They then send a
 * start or stop only when the device is not already in the wanted state. Remote file lists are
 * fetched with blocking calls on a new thread and reported through the listener's pre, succeed or
 * failed, and done hooks in that order.
 */
package com.quarero.app.dr.mstar_hy.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_hy.BuildConfig;
import com.quarero.app.dr.mstar_hy.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_hy.device.DeviceApi;
import com.quarero.app.dr.mstar_hy.device.DeviceKit;
import com.quarero.app.dr.mstar_hy.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_hy.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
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
 * @desc: 播放组件对录像行为定制的接口实现
 */

public class DrCallbackImpl extends DrCallback {

    private static final String TAG = "DrCallbackImpl";

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public int deleteFile(String srcName, int fileType) {
        // Slashes in the path become '$' before the device call, so "SD/Normal/a.mp4" is sent as
        // "SD$Normal$a.mp4". The call returns its response directly, and the result maps to 1 when
        // it is OK and to -1 otherwise.
        srcName = srcName.replaceAll("/", "\\$");
        DeviceResponse respMsg = DeviceApi.deleteFile(srcName, ApiCallback.sync709());
        return respMsg.isOK() ? 1 : -1;
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void connect() {
        DeviceKit.connect();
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
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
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
    public boolean pauseToPlayActivity() {
        return isConnected();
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
    public boolean liveViewNeedRecording() {
        return false;
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String mediaUrl) {
        return PlayerConfig.getCustomConfig(mediaUrl);
    }

    @Override
    public void startLocalMediaList(Context context) {
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", context);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        // Local mode is true here, while the two remote list openers below pass false together
        // with the photo or video page.
        intentOfUri.putExtra("local_mode", true);
        context.startActivity(intentOfUri);
    }

    @Override
    public void startMediaListPhoto(Context context) {
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", context);
        intentOfUri.putExtra("local_mode", false);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        context.startActivity(intentOfUri);
    }

    @Override
    public void startMediaListVideo(Context context) {
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", context);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intentOfUri.putExtra("local_mode", false);
        context.startActivity(intentOfUri);
    }

    @Override
    public void startSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void takePhoto(CommandCallback callback) {
        // A photo is requested only while DrHelper reports recording. Otherwise the callback fails
        // at once with a fixed prompt and no device call is made.
        if (DrHelper.get().isRecording()) {
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    callback.onFailure(errorMsg);
                }

                @Override
                public void onSuccess(DeviceResponse data) {
                    callback.onSuccess();
                }
            });
        } else {
            callback.onFailure("请先开启录制");
        }
    }

    @Override
    public void startRecord(final CommandCallback callback) {
        // The status query runs first so the cached flag matches the device and a start is sent
        // only when the device is idle. A device that is already recording gives success without a
        // second command. A failed query reports a fixed message instead of the device's error.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse data) {
                DeviceKit.isRecording(data.recording);
                if (data.recording) {   // 已处于开启录制状态
                    callback.onSuccess();
                } else {
                    // Passes the outer instance, not the anonymous callback, to the static helper
                    // that issues the start command.
                    invokeStartRecord(DrCallbackImpl.this, callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure("获取录像状态失败！");
            }
        });
    }

    public static void invokeStartRecord(DrCallbackImpl instance, final CommandCallback callback) {
        instance.startDeviceRecord(callback);
    }

    /**
     * 命令设备开启录制
     */
    private void startDeviceRecord(final CommandCallback callback) {
        // The recording flag is set only after the device confirms the start. A failed start
        // leaves the cached state as the status query left it and passes the device error to the
        // caller.
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void stopRecord(final CommandCallback callback) {
        // Works like startRecord in reverse: the status is copied into DeviceKit, an idle device
        // counts as already stopped, and only a recording device gets a stop command.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse data) {
                DeviceKit.isRecording(data.recording);
                if (!data.recording) {
                    callback.onSuccess();
                } else {
                    invokeStopRecord(DrCallbackImpl.this, callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure("获取录像状态失败！");
            }
        });
    }

    public static void invokeStopRecord(DrCallbackImpl drCallback, CommandCallback callback) {
        drCallback.stopDeviceRecord(callback);
    }

    /**
     * 命令设备停止录制
     */
    private void stopDeviceRecord(final CommandCallback callback) {
        // Clears the recording flag only once the device confirms the stop.
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }
        });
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
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public boolean autoPreview() {
        return false;
    }

    @Override
    public boolean enterMediaListCheck() {
        // This check and enterSettingsCheck both read DeviceKit's cached flag, which holds the
        // last value written by the record calls and status queries in this class.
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
    public boolean isRecording(int state) {
        // Any non-zero state counts as recording and is also written into DeviceKit. For example,
        // 0 gives false, and 1 or 2 give true.
        DeviceKit.isRecording(state != 0);
        return state != 0;
    }

    @Override
    public void startRecordAsync() {
        // Start with no result to the caller: success sets the recording flag, and failure is only
        // logged.
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtils.d(TAG, "startRecordAsync onFailure:" + errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                DeviceKit.isRecording(true);
            }
        });
    }

    @Override
    public int mediaPageSize() {
        return 0;
    }

    @Override
    public void loadRemoteFiles(final int fileType, final LoadFilesActionListener actionListener) {
        // _onPreAction runs on the caller's thread before the worker starts, and every later hook
        // runs on the worker thread.
        actionListener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + fileType);
        new Thread() {
            @Override
            public void run() {
                // Both requests block the worker one after the other, front directory first, then
                // rear. They pass 0 and 999 in the places where the other overload passes
                // retryCount and index.
                List<MediaItem> remoteItems = new ArrayList<>();
                // 获取 前录
                FileListResponse forwardFileList = DeviceApi.getFileList("dir", fileType, 0, 999, ApiCallback.sync(FileListResponse.class));
                // 获取 后录
                FileListResponse rearFileList = DeviceApi.getFileList("reardir", fileType, 0, 999, ApiCallback.sync(FileListResponse.class));
                // The load succeeds when either list came back OK, and items from a failed side
                // are skipped. Front items tagged camId 8 come before rear items tagged camId 2,
                // so 3 front files and a failed rear request give a list of 3.
                if (forwardFileList.isOK() || rearFileList.isOK()) {
                    if (forwardFileList.isOK()) {
                        for (MediaFile mediaFile : forwardFileList.list) {
                            mediaFile.camId = 8;
                            remoteItems.add(mediaFile.toMediaItem());
                        }
                    }
                    if (rearFileList.isOK()) {
                        for (MediaFile mediaFile : rearFileList.list) {
                            mediaFile.camId = 2;
                            remoteItems.add(mediaFile.toMediaItem());
                        }
                    }
                    // Cancellation is checked only after both requests finish. A canceled load
                    // still waits for the device but reports failure instead of the items.
                    if (DrHelper.get().isCanceled()) {
                        actionListener._onActionFailed("Get File List Canceled");
                    } else {
                        actionListener._onActionSucceed(remoteItems);
                    }
                } else {
                    if (DrHelper.get().isCanceled()) {
                        actionListener._onActionFailed("Get File List Canceled");
                    } else {
                        actionListener._onActionFailed("Can't Get File List");
                    }
                }
                // Done fires on every path, after exactly one succeed or failed call.
                actionListener._onActionDone();
            }
        }.start();
    }

    @Override
    public void loadRemoteFiles(final int fileType, final int camera, final int retryCount, final int index, final LoadFilesActionListener callback) {
        callback._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + fileType + ", camera:" + camera);
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> remoteItems = new ArrayList<>();
                String param;
                int camIdType;
                // Camera 0 selects the front directory with camId 8. Any other value, such as 1,
                // selects the rear directory with camId 2.
                if (camera == 0) {
                    param = "dir";
                    camIdType = 8;
                } else {
                    param = "reardir";
                    camIdType = 2;
                    // 以下型号不加载后录文件，直接返回空列表
                    final String code = DRApplication.code();
                    // For these app codes a rear request succeeds with an empty list without
                    // contacting the device. Done is called here, and the return skips the shared
                    // done call at the end.
                    switch (code) {
                        case "1205":
                        case "1305":
                            callback._onActionSucceed(remoteItems);
                            callback._onActionDone();
                            return;
                    }
                }
                // 获取文件列表
                FileListResponse fileList = DeviceApi.getFileList(param, fileType, retryCount, index, ApiCallback.sync(FileListResponse.class));
                // A failed request reports failure without checking cancellation. Cancellation
                // only turns a successful fetch into a failure.
                if (fileList.isOK()) {
                    for (MediaFile mediaFile : fileList.list) {
                        mediaFile.camId = camIdType;
                        remoteItems.add(mediaFile.toMediaItem());
                    }
                    if (DrHelper.get().isCanceled()) {
                        callback._onActionFailed("Get File List Canceled");
                    } else {
                        callback._onActionSucceed(remoteItems);
                    }
                } else {
                    callback._onActionFailed("Can't Get File List");
                }
                callback._onActionDone();
            }
        }.start();
    }

    @Override
    public boolean isMultiCam() {
        // Only app code 1032 counts as multi-camera. Any other code, including null, gives false
        // because the literal is the receiver of equals.
        if ("1032".equals(DRApplication.code())) {
            return true;
        }
        return false;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_hy";
    }

    @Override
    public void switchCamera(final CommandCallback callback) {
        // Toggles between two IDs: a cached camId of "rear" in any letter case selects "front",
        // and anything else, including null, selects "rear".
        String camId = DeviceKit.camId;
        String target = "rear";
        if (camId != null && camId.equalsIgnoreCase("rear")) {
            target = "front";
        }
        final String newCamId = target;
        DeviceApi.setCamID(newCamId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                // The caller's success handler runs before DeviceKit.camId is updated, so code
                // inside it still reads the old camera. On failure the cached ID stays unchanged.
                callback.onSuccess();
                DeviceKit.camId = newCamId;
            }
        });
    }
}
