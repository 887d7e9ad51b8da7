/*
 * Supplies DrHelper with this device's behaviour: fixed feature flags, connection state delegated
 * to DeviceKit, screen launches through intents, and recording, photo, camera and file-list
 * commands sent through DeviceApi. Recording state lives in DeviceKit. It is written here from
 * status values and after the device confirms a switch, and it then gates entry to the media list
 * and the settings screen. switchRecording and loadRemoteFiles each start a new thread and make
 * synchronous DeviceApi calls there, so their callbacks run off the caller's thread.
 */
package com.quarero.app.dr.mstar.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar.BuildConfig;
import com.quarero.app.dr.mstar.common.config.PlayerConfig;
import com.quarero.app.dr.mstar.device.DeviceKit;
import com.quarero.app.dr.mstar.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String logTag = "DrCallbackImpl";


    public DrCallbackImpl() {
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public int mediaPageSize() {
        return 16;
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
    public boolean enableNetBridge() {
        // A build-time flag, so it cannot change while the app runs.
        return BuildConfig.ENABLE_NET_BRIDGE;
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
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String liveUrl) {
        return PlayerConfig.getCustomConfig(liveUrl);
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
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public String deviceIP() {
        // Reads DeviceKit's field directly, returning whatever value was last stored there.
        return DeviceKit.deviceIP;
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void release() {
        // Unregisters PluginHelper's broadcast receiver; PluginHelper.release skips this if init
        // never set its context.
        PluginHelper.release();
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public boolean isRecording(int status) {
        // Any non-zero status counts as recording: 0 gives false, while 1 or 2 give true. The
        // result is also written into DeviceKit, so later isRecording() calls agree with it.
        boolean isRecording = status != 0;
        DeviceKit.isRecording(isRecording);
        return isRecording;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar";
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public boolean enterMediaListCheck() {
        // The media list is blocked while the device records, the same rule enterSettingsCheck
        // applies.
        if (DeviceKit.isRecording()) {
            return false;
        }
        return true;
    }

    @Override
    public void startMediaListVideo(Context act) {
        // Builds the media plugin's intent with goto_page set to the video page. local_mode false
        // is what distinguishes this from startLocalMediaList, which sends the same page with
        // true.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        // Same intent as the video list but opening the photo page; the order of the extras does
        // not matter.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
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
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public void startSetting(Activity act) {
        act.startActivity(new Intent(act, SettingsActivity.class));
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // A photo is requested only while preview is playing. Otherwise the callback fails at once
        // with a fixed message and nothing is sent.
        if (DrHelper.get().isPlaying()) {
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse data) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int status, String errMsg) {
                    callback.onFailure(errMsg);
                }
            });
        } else {
            callback.onFailure("\u8bf7\u5148\u5f00\u542f\u9884\u89c8");
        }
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse data) {
                // DeviceKit is marked as recording only after the switch succeeds, so a failure
                // leaves the cached state unchanged.
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int status, String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // A variant that reports to no one: success updates DeviceKit and failure is ignored.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse data) {
                DeviceKit.isRecording(true);
            }

            @Override
            public void onFailure(int status, String errMsg) {
            }
        });
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        switchRecording(false, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse data) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int status, String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Toggles recording only when the device's current state differs from the requested one.
     */
    public void switchRecording(final boolean setRecording, final ApiCallback<DeviceResponse> callback) {
        // The status query is synchronous, so the whole check runs on a new thread. The callback
        // is then invoked from that thread rather than the caller's.
        new Thread() {
            @Override
            public void run() {
                RecordResponse status = DeviceApi.getRecordStatus(ApiCallback.<RecordResponse>sync(RecordResponse.class));
                if (status.isOK()) {
                    // When the states already match, no command is sent: a recording device with
                    // setRecording true, or an idle one with false, reports success with the
                    // status response. Otherwise switchRecord toggles; for example, an idle device
                    // with setRecording true starts recording. Using a toggle relies on the state
                    // read just above.
                    if (status.recording && setRecording || !status.recording && !setRecording) {
                        callback.onSuccess(status);
                    } else {
                        DeviceApi.switchRecord(callback);
                    }
                } else {
                    // A failed status read is reported with its own status code, and no toggle is
                    // attempted.
                    callback.onFailure(status.status, "Get Record Status failed");
                }
            }
        }.start();

    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // Flips between the two camera ids: only "rear" (in any letter case) leads to "front",
        // while "front", null or any other value leads to "rear".
        final String nextCamId = DeviceKit.camId != null && DeviceKit.camId.equalsIgnoreCase("rear") ? "front" : "rear";
        DeviceApi.setCamID(nextCamId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse data) {
                // The callback runs before camId is updated, so code inside it still sees the
                // previous camera id.
                callback.onSuccess();
                DeviceKit.camId = nextCamId;
            }

            @Override
            public void onFailure(int status, String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * @param camId 0: front camera ("dir"), otherwise rear camera ("reardir")
     */
    @Override
    public void loadRemoteFiles(final int type, final int camId, int page, int pageSize,
                                final LoadFilesActionListener listener) {
        // Called on the caller's thread before the worker starts; the other listener methods are
        // called from the worker thread.
        listener._onPreAction();
        LogUtils.d(logTag, "loadRemoteFiles, type:" + type + ", camera:" + camId);

        new Thread() {
            @Override
            public void run() {
                List<MediaItem> allFiles = new ArrayList<>();
                String url;
                int camIdForVideo;
                // camId 0 selects the "dir" listing and tags its files with 8. Any other value
                // selects "reardir" and tags its files with 2. The tag is written into each
                // MediaFile before it is converted.
                if (camId == 0) {
                    camIdForVideo = 8;
                    url = "dir";
                } else {
                    camIdForVideo = 2;
                    url = "reardir";
                }

                FileListResponse response =
                        DeviceApi.getFileList(url, type, page, pageSize,
                                ApiCallback.<FileListResponse>sync(FileListResponse.class));
                if (response.isOK()) {
                    for (MediaFile file : response.list) {
                        file.camId = camIdForVideo;
                        allFiles.add(file.toMediaItem());
                    }
                    // Cancellation is checked only after the whole page has been fetched and
                    // converted. A cancel therefore reports failure but does not stop the request.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(allFiles);
                    }
                } else {
                    listener._onActionFailed("Can't Get File List");
                }

                // Runs after success, cancel and failure alike, so _onActionDone is the single
                // point where loading ends.
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public int deleteFile(String thumbPath, int type) {
        DeviceResponse response = DeviceApi.deleteFile(thumbPath, ApiCallback.sync709());
        // Maps the response to 1 when isOK and to -1 otherwise; the type argument is not used.
        return response.isOK() ? 1 : -1;
    }
}
