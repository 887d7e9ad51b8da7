/*
 * Implements the DrHelper callback for this app. Device commands are delegated to DeviceApi, while
 * connection state and cached values such as the recording flag and the selected camera come from
 * DeviceKit. Record commands first query the device's record status and send a start or stop only
 * when the device is not already in the wanted state, keeping DeviceKit's recording flag in step
 * with each answer. File lists are fetched on a new thread with calls that return their response
 * directly, and each item is tagged by camera. Results reach the listener through its pre, succeed
 * or failed, and done calls.
 */
package com.quarero.app.dr.mstar_xsy_lh.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_xsy_lh.BuildConfig;
import com.quarero.app.dr.mstar_xsy_lh.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_xsy_lh.device.DeviceApi;
import com.quarero.app.dr.mstar_xsy_lh.device.DeviceKit;
import com.quarero.app.dr.mstar_xsy_lh.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_xsy_lh.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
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

public class DrCallbackImpl extends DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Sends the start command with no further check. On success DeviceKit is marked as recording
     * before the caller is notified, so a callback that reads isRecording already sees true.
     * Reached from startRecord only after the device reported it was not recording.
     */
    private void startRecordCommand(final CommandCallback commandCallback) {
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                commandCallback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                DeviceKit.isRecording(true);
                commandCallback.onSuccess();
            }
        });
    }

    /**
     * Counterpart of startRecordCommand: clears the cached recording flag before reporting
     * success. Reached from stopRecord only when the device reported it was recording.
     */
    private void stopRecordCommand(final CommandCallback commandCallback) {
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                commandCallback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                DeviceKit.isRecording(false);
                commandCallback.onSuccess();
            }
        });
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String fileName, int fileType) {
        // Each slash in the path becomes a literal dollar sign; the backslash stops replaceAll
        // from reading $ as a group reference. For example, "a/b.mp4" is sent as "a$b.mp4". The
        // response comes back as the return value and maps to 1 when isOK, -1 otherwise.
        return DeviceApi.deleteFile(fileName.replaceAll("/", "\\$"), ApiCallback.sync709()).isOK() ? 1 : -1;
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
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean enterMediaListCheck() {
        // Both entry checks read only the cached flag. The media list and settings are blocked
        // while DeviceKit believes the device is recording, and the device itself is not asked.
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
    public int getMediaListThread() {
        return 1;
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getCustomConfig(url);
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(final int fileType, final int camera, final int start, final int end, final LoadFilesActionListener listener) {
        // _onPreAction runs on the calling thread; every later listener call comes from the worker
        // thread.
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + fileType + ", camera:" + camera);

        new Thread() {
            public void run() {
                String dir;
                int camId;
                // camera 0 is the front camera, anything else the rear one
                boolean isFront = camera == 0;
                if (isFront) {
                    // Items are tagged 8 for the front camera and 6 for the rear one. The other
                    // loadRemoteFiles overload uses the same pair, so keep the two in step.
                    camId = 8;
                    dir = "dir";
                } else {
                    camId = 6;
                    dir = "reardir";
                }

                // Requests the start..end range of the chosen directory and gets the response back
                // directly, which is why this runs off the caller's thread.
                FileListResponse response = DeviceApi.getFileList(dir, fileType, start, end, ApiCallback.sync(FileListResponse.class));
                List<MediaItem> arrayList = new ArrayList<>();
                if (response.isOK()) {
                    for (MediaFile mediaFile : response.list) {
                        mediaFile.camId = camId;
                        arrayList.add(mediaFile.toMediaItem());
                    }
                    // Cancellation is checked only after the request and list building finish. A
                    // cancel during the request still costs the full fetch but suppresses the
                    // result.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(arrayList);
                    }
                } else if (response.status == -5) {
                    listener._onActionFailed("unexpected end of stream");
                } else {
                    listener._onActionFailed("Can't Get File List");
                }
                // Done is reported on every path, after either success or failure.
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public boolean playerSeekable(String url) {
        return url == null || !url.toLowerCase().startsWith("http");
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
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
    public void startLocalMediaList(Context context) {
        // The three media-list starters differ only in their goto_page and local_mode extras;
        // local mode opens the video page.
        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/media", context);
        intentOfUri.putExtra("goto_page", DrHelper.GOTO_VIDEO);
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
    public void startRecord(final CommandCallback commandCallback) {
        // Status is read before any command, so a device that is already recording reports success
        // without a second start. Either way, the cached flag is overwritten with what the device
        // reports.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A fixed message is reported; the device's errorCode and errorMsg are dropped.
                commandCallback.onFailure("\u83b7\u53d6\u5f55\u50cf\u72b6\u6001\u5931\u8d25\uff01");
            }

            @Override
            public void onSuccess(RecordResponse recordResponse) {
                DeviceKit.isRecording(recordResponse.recording);
                if (recordResponse.recording) {
                    commandCallback.onSuccess();
                } else {
                    DrCallbackImpl.this.startRecordCommand(commandCallback);
                }
            }
        });
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startRecordAsync() {
        // Start with no status check and no caller to notify. Failures are only logged, and the
        // cached flag changes only on success.
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtils.d(DrCallbackImpl.TAG, "startRecordAsync onFailure:" + errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                DeviceKit.isRecording(true);
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void stopRecord(final CommandCallback commandCallback) {
        // Mirror of startRecord: success is reported at once when the device is already stopped;
        // otherwise the stop command is sent.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                commandCallback.onFailure("\u83b7\u53d6\u5f55\u50cf\u72b6\u6001\u5931\u8d25\uff01");
            }

            @Override
            public void onSuccess(RecordResponse recordResponse) {
                DeviceKit.isRecording(recordResponse.recording);
                if (!recordResponse.recording) {
                    commandCallback.onSuccess();
                } else {
                    DrCallbackImpl.this.stopRecordCommand(commandCallback);
                }
            }
        });
    }

    @Override
    public void switchCamera(final CommandCallback commandCallback) {
        // Toggles the camera. Only a current camId equal to "rear", ignoring case, switches to
        // "front"; null, "front" or any other value switches to "rear".
        String target = "rear";
        if (DeviceKit.camId != null && DeviceKit.camId.equalsIgnoreCase(target)) {
            target = "front";
        }
        final String newCamId = target;
        DeviceApi.setCamID(newCamId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                commandCallback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                // The caller is notified before DeviceKit.camId changes, so onSuccess code that
                // reads camId still sees the previous camera. On failure camId stays as it was.
                commandCallback.onSuccess();
                DeviceKit.camId = newCamId;
            }
        });
    }

    @Override
    public void takePhoto(final CommandCallback commandCallback) {
        // A photo is requested only while the player is playing. Otherwise the device is not
        // contacted and the caller gets a fixed failure message.
        if (DrHelper.get().isPlaying()) {
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    commandCallback.onFailure(errorMsg);
                }

                @Override
                public void onSuccess(DeviceResponse deviceResponse) {
                    commandCallback.onSuccess();
                }
            });
        } else {
            commandCallback.onFailure("\u8bf7\u5148\u5f00\u542f\u9884\u89c8");
        }
    }

    @Override
    public boolean autoPreview() {
        return false;
    }

    @Override
    public boolean isRecording(int value) {
        // Any non-zero status counts as recording (for example, 2 gives true), and this query
        // updates the cached flag as a side effect.
        boolean isRec = value != 0;
        DeviceKit.isRecording(isRec);
        return isRec;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_xsy_lh";
    }

    @Override
    public int mediaPageSize() {
        return 16;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);

        new Thread() {
            public void run() {
                // Front and rear lists are fetched one after the other over the fixed range 0 to
                // 999.
                FileListResponse frontResponse = DeviceApi.getFileList("dir", type, 0, 999, ApiCallback.sync(FileListResponse.class));
                FileListResponse rearResponse = DeviceApi.getFileList("reardir", type, 0, 999, ApiCallback.sync(FileListResponse.class));

                // The load fails as a whole only when both requests fail. If just one succeeds,
                // only that camera's items are returned.
                if (!frontResponse.isOK() && !rearResponse.isOK()) {
                    // Cancellation takes precedence over the generic message even on this failure
                    // path.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionFailed("Can't Get File List");
                    }
                    // Done must be sent here because the return skips the shared done call below.
                    listener._onActionDone();
                    return;
                }

                List<MediaItem> arrayList = new ArrayList<>();
                // Front items come first in the result, tagged 8, followed by rear items tagged 6.
                if (frontResponse.isOK()) {
                    for (MediaFile mediaFile : frontResponse.list) {
                        mediaFile.camId = 8;
                        arrayList.add(mediaFile.toMediaItem());
                    }
                }
                if (rearResponse.isOK()) {
                    for (MediaFile rearFile : rearResponse.list) {
                        rearFile.camId = 6;
                        arrayList.add(rearFile.toMediaItem());
                    }
                }

                if (DrHelper.get().isCanceled()) {
                    listener._onActionFailed("Get File List Canceled");
                } else {
                    listener._onActionSucceed(arrayList);
                }
                listener._onActionDone();
            }
        }.start();
    }
}
