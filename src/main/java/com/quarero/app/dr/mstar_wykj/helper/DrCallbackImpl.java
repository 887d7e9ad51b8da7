/*
 * Implements the DrHelper callback contract for this dashcam app by routing connection, recording,
 * camera, media-list and settings requests to DeviceKit, DeviceApi and PlayerConfig. Recording and
 * camera state is written back into DeviceKit, so changes made here are what DeviceKit later
 * reports. File listing and the record-status check run on new background threads using
 * synchronous API calls, and report through listener or callback methods from those threads.
 * Media-list and settings screens are opened by intents, with extras choosing the page and mode.
 */
package com.quarero.app.dr.mstar_wykj.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_wykj.BuildConfig;
import com.quarero.app.dr.mstar_wykj.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_wykj.device.DeviceApi;
import com.quarero.app.dr.mstar_wykj.device.DeviceKit;
import com.quarero.app.dr.mstar_wykj.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_wykj.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {

    private static final String TAG = "DrCallbackImpl";

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String remoteFileName,  int camId) {
        // Blocks until the device answers because the callback comes from ApiCallback.sync709();
        // camId is not used, and the result maps to 1 on success or -1 otherwise.
        DeviceResponse response = DeviceApi.deleteFile(remoteFileName, ApiCallback.sync709());
        return response.isOK() ? 1 : -1;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public boolean enterMediaListCheck() {
        // Entering is allowed only when DeviceKit does not report recording; enterSettingsCheck
        // applies the same rule.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_wykj";
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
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
    public CustomConfig getMediaCodecConfig(String key) {
        return PlayerConfig.getCustomConfig(key);

    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(int mediaType, int camId, int start_row, int nb_row, LoadFilesActionListener listener) {
        // _onPreAction runs on the caller's thread before the worker starts; every later listener
        // call comes from the worker thread.
        listener._onPreAction();

        LogUtils.d(TAG, "loadRemoteFiles, type:" + mediaType + ", camera:" + camId);

        new Thread() {
            @Override
            public void run() {
                List<MediaItem> mediaItemList = new ArrayList<>();
                int _camId;
                String _camDir;
                // camId 0 selects the folder "dir" and tags items with 8; any other value selects
                // "reardir" and tags with 2, so camId 1 and camId 5 both read the same folder.
                if (camId == 0) {
                    _camId = 8;
                    _camDir = "dir";

                } else {
                    _camId = 2;
                    _camDir = "reardir";
                }

                // The sync callback makes getFileList block this worker thread, so the response is
                // complete when checked; start_row and nb_row are passed through unchanged for
                // paging.
                FileListResponse fileListResponse = DeviceApi.getFileList(_camDir, mediaType, start_row, nb_row, ApiCallback.sync(FileListResponse.class));
                if (fileListResponse.isOK()) {
                    for (MediaFile mediaFile : fileListResponse.list) {
                        mediaFile.camId = _camId;
                        mediaItemList.add(mediaFile.toMediaItem());
                    }

                    // Cancellation is checked only after the request finishes, so a cancelled load
                    // still waits for the device and then discards the list.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");

                    } else {
                        listener._onActionSucceed(mediaItemList);
                    }

                } else {
                    // Status -5 gets its own message; every other failure status maps to the
                    // generic one.
                    if (fileListResponse.status == -5) {
                        listener._onActionFailed("unexpected end of stream");

                    } else {
                        listener._onActionFailed("Can't Get File List");
                    }
                }

                // _onActionDone follows both success and failure, so listeners can rely on it as
                // the final call.
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public void loadRemoteFiles(int mediaType, LoadFilesActionListener listener) {
        listener._onPreAction();

        LogUtils.d(TAG, "loadRemoteFiles, type:" + mediaType);

        new Thread() {
            @Override
            public void run() {
                List<MediaItem> mediaItemList = new ArrayList<>();

                // The three folder queries run one after another on this thread, each with start
                // row 0 and 999 rows, so the total wait is the sum of all three.
                final FileListResponse frontFileListResponse =
                        DeviceApi.getFileList("dir", mediaType, 0, 999, ApiCallback.sync(FileListResponse.class));
                final FileListResponse rearFileListResponse =
                        DeviceApi.getFileList("reardir", mediaType, 0, 999, ApiCallback.sync(FileListResponse.class));
                final FileListResponse thirdFileListResponse =
                        DeviceApi.getFileList("trddir", mediaType, 0, 999, ApiCallback.sync(FileListResponse.class));


                // The load fails only when all three folders fail; if any succeeds, the failed
                // folders are skipped and the rest are merged.
                if (!frontFileListResponse.isOK() && !rearFileListResponse.isOK() && !thirdFileListResponse.isOK()) {
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");

                    } else {
                        listener._onActionFailed("Can't Get File List");
                    }

                    listener._onActionDone();

                } else {
                    // Items are appended front, rear, then third, tagged 8, 6 and 5; for example
                    // two front files and one third-folder file give a list of three with tags 8,
                    // 8, 5.
                    if (frontFileListResponse.isOK()) {
                        for (MediaFile mediaFile : frontFileListResponse.list) {
                            mediaFile.camId = 8;
                            mediaItemList.add(mediaFile.toMediaItem());
                        }
                    }

                    if (rearFileListResponse.isOK()) {
                        for (MediaFile mediaFile : rearFileListResponse.list) {
                            mediaFile.camId = 6;
                            mediaItemList.add(mediaFile.toMediaItem());
                        }
                    }
                    if (thirdFileListResponse.isOK()) {
                        for (MediaFile mediaFile : thirdFileListResponse.list) {
                            mediaFile.camId = 5;
                            mediaItemList.add(mediaFile.toMediaItem());
                        }
                    }

                    // A cancel is honoured even after a partial or full success, discarding the
                    // merged list.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");

                    } else {
                        listener._onActionSucceed(mediaItemList);
                    }

                    listener._onActionDone();
                }
            }
        }.start();
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public int getMediaListThread() {
        // New chipsets get two media-list threads and page size 0; older ones get one thread and
        // 16 per page.
        if (DeviceKit.isNewChipset()) {
            return 2;

        } else {
            return 1;
        }
    }

    @Override
    public int mediaPageSize() {
        if (DeviceKit.isNewChipset()) {
            return 0;

        } else {
            return 16;
        }
    }

    @Override
    public boolean playerSeekable(String url) {
        return url == null
                || !url.toLowerCase().startsWith(
                "http")
                || !DeviceKit.isNewChipset();
    }

    @Override
    public void release() {
        // PluginHelper.release only unregisters its broadcast receiver, and only after init has
        // run.
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void startLocalMediaList(Context context) {
        // All three media-list launchers open the same plugin route; goto_page picks the photo or
        // video page, and local_mode is true only here.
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

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // switchRecording only toggles when the device state differs, so starting while already
        // recording still reports success; the DeviceKit flag is set to true only on success.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse result) {
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Same as startRecord, but a failure is ignored and success is recorded only in the
        // DeviceKit flag.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String message) {
            }

            @Override
            public void onSuccess(DeviceResponse result) {
                DeviceKit.isRecording(true);
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        switchRecording(false, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse result) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        String newCamId = "rear";
        // A null camId, or any value other than "rear" such as "front", switches to rear; only
        // "rear" (any case) switches to front.
        if (DeviceKit.camId != null && DeviceKit.camId.equalsIgnoreCase("rear")) {
            newCamId = "front";
        }
        final String target = newCamId;
        DeviceApi.setCamID(target, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse result) {
                // callback.onSuccess runs before DeviceKit.camId is updated, so code in it still
                // reads the previous camera id.
                callback.onSuccess();
                DeviceKit.camId = target;
            }
        });
    }

    /**
     * Reads the device's record status first and calls switchRecord only when it differs from
     * xrecord. For example xrecord true with recording false triggers switchRecord, while xrecord
     * true with recording true passes the status response straight to api.onSuccess. A failed
     * status read passes its status code to onFailure and never calls switchRecord.
     */
    public void switchRecording(final boolean xrecord, final ApiCallback<DeviceResponse> api) {
        new Thread() {
            @Override
            public void run() {
                RecordResponse recordResponse = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                if (recordResponse.isOK()) {
                    if (recordResponse.recording && xrecord || !recordResponse.recording && !xrecord) {
                        api.onSuccess(recordResponse);
                    } else {
                        DeviceApi.switchRecord(api);
                    }
                } else {
                    api.onFailure(recordResponse.status, "Get Record Status failed");
                }
            }
        }.start();
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // A photo is only requested while DrHelper reports playback; otherwise the callback fails
        // at once with a fixed message, without contacting the device.
        if (DrHelper.get().isPlaying()) {
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int status, String message) {
                    callback.onFailure(message);
                }

                @Override
                public void onSuccess(DeviceResponse result) {
                    callback.onSuccess();
                }
            });
        } else {
            callback.onFailure("请先开启预览");
        }
    }

    @Override
    public boolean isRecording(int FuncMode) {
        boolean recording = false;
        // Any nonzero FuncMode counts as recording, so 0 gives false and 3 gives true, and the
        // result is also stored in DeviceKit as a side effect.
        if (FuncMode != 0) {
            recording = true;
        }
        DeviceKit.isRecording(recording);
        return recording;
    }

    /**
     * These flags fix this device's UI behaviour: no auto preview, no event-record button,
     * multi-camera, and the player is reloaded after a camera switch but not after a record
     * switch.
     */
    @Override
    public boolean autoPreview() {
        return false;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public boolean isMultiCam() {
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
}
