/*
 * Adapts the DrHelper.DrCallback contract to this device by turning its commands into DeviceApi
 * requests and reading or updating static state in DeviceKit. That state covers the connection,
 * the cached recording flag, the settings and the current camera id. Asynchronous requests map
 * ApiCallback results onto DrHelper.CommandCallback onSuccess or onFailure. Blocking sync requests
 * run on newly started threads: the playback-mode wait, the remote file listing and the delayed
 * playback exit. The recording flag is cached after each status query and each successful start or
 * stop, so checks such as enterSettingsCheck read it without asking the device.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceApi;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.OliHeartBeatKit;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_oli.device.beans.SDInfoResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Counts the UI-mode checks made by the current waitForPlaybackMode loop. doEnterPlay resets
     * it to zero before each loop, and reaching 15 ends the loop.
     */
    private int playRetryCount = 0;

    /**
     * A card that is not ready fires a user notification and fails with a null message. A failed
     * query fails with a fixed message, and the device's own error is not passed on.
     */
    private void checkSdCard(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDInfo(new ApiCallback<SDInfoResponse>() {

            @Override
            public void onSuccess(SDInfoResponse response) {
                if (response.ready) {
                    callback.onSuccess();
                } else {
                    NotifyKit.sendDrNotify(true, "无存储卡或存储卡异常");
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure("获取存储卡状态失败");
            }
        });
    }

    private void startRecordDevice(final DrHelper.CommandCallback callback) {
        // Sends the start command without checking state; startRecord calls this only after a
        // status query shows the device idle. The cached flag becomes true only on success, so
        // after a failed start it keeps the value that query set.
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }
        });
    }

    private void stopRecordDevice(final DrHelper.CommandCallback callback) {
        // This mirrors startRecordDevice, and the cached flag is cleared only when the stop
        // succeeds.
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }
        });
    }

    // returns the camera after the current one, wrapping to the first
    private String findNextCamId() {
        // With no settings, no camera list, an empty list or no current id, it returns null, which
        // makes switchCamera report "No more camera".
        if (DeviceKit.settings == null
                || DeviceKit.settings.switchCams == null
                || DeviceKit.settings.switchCams.size() == 0
                || DeviceKit.camId == null)
            return null;

        try {
            int size = DeviceKit.settings.switchCams.size();
            // This stays 0 when the current id is not in the list, so an unknown camera falls back
            // to the first entry.
            int newIndex = 0;
            for (int i = 0; i < size; i++) {
                String item = DeviceKit.settings.switchCams.get(i);
                if (DeviceKit.camId.equals(item)) {
                    newIndex = i + 1;
                    // This wraps past the end of the list. For example, with the list [a, b, c]
                    // and current id c, i is 2, newIndex becomes 3, and 3 ≥ 3 resets it to 0, so a
                    // is returned. A one-entry list returns its only camera.
                    if (newIndex >= size)
                        newIndex = 0;
                    break;
                }
            }

            return DeviceKit.settings.switchCams.get(newIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // polls the UI mode until the device is in video mode or 15 tries have passed
    private void waitForPlaybackMode(DrHelper.CommandCallback callback) {
        String mode;
        DeviceResponse response = DeviceApi.getUIMode(ApiCallback.<DeviceResponse>sync());
        // Short-circuiting means the counter is only incremented when the VIDEO check fails. Play
        // is entered on the first VIDEO reply, or after 15 failed checks. Example: starting from
        // 0, each failure adds 1; the 15th failure makes the counter 15 and play is entered
        // anyway, after 14 waits of 500 ms.
        if ((response.isOK() && (mode = response.raw) != null && mode.contains("VIDEO")) || ++playRetryCount >= 15) {
            // This calls the parent implementation directly. Calling the override would reset the
            // counter and start yet another thread.
            super.doEnterPlay(callback);
        } else {
            // Between checks it asks the device to leave playback, sleeps, then recurses, adding
            // one stack frame per failed check, at most 15.
            DeviceApi.exitPlayback(ApiCallback.<DeviceResponse>sync());
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            waitForPlaybackMode(callback);
        }
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public boolean crossLines() {
        return DeviceKit.settings != null && DeviceKit.settings.horizonShow();
    }

    @Override
    public int deleteFile(String fileId, int camera) {
        // The replacement "\\$" is a literal dollar sign, so for example "/SD/a.mp4" is sent as
        // "$SD$a.mp4".
        fileId = fileId.replaceAll("/", "\\$");
        DeviceResponse response = DeviceApi.deleteFile(fileId, ApiCallback.<DeviceResponse>sync709());
        // The device reply is mapped to 1 for success and -1 for any failure.
        return response.isOK() ? 1 : -1;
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
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // The counter is reset so that each entry gets a full 15 checks. The wait runs on its own
        // thread because it makes blocking requests and sleeps.
        playRetryCount = 0;

        new Thread() {
            @Override
            public void run() {
                super.run();

                waitForPlaybackMode(callback);
            }
        }.start();
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // The device is switched into playback first, and the media list is reported open only
        // when that request succeeds.
        DeviceApi.enterPlayback(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void doOpenDrSettings(final DrHelper.CommandCallback callback) {
        // Opening settings needs no device command, so it succeeds at once.
        callback.onSuccess();
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean enterMediaListCheck() {
        // Entry to the media list, like settings below, is only allowed while the cached flag says
        // the device is not recording.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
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
    public int getMediaListThread() {
        return 1;
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getCustomConfig(url);
    }

    @Override
    public void hideCrossLines() {
        // The local value is set before the request, and it is not restored if the request fails,
        // because both callbacks are empty.
        DeviceKit.settings.horizon = "OFF";
        DeviceApi.hideCrossLines(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public boolean ignorePageLoadError() {
        return true;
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
        return DeviceKit.settings.isMultCam;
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
    public void loadRemoteFiles(final int type, final int camera, final int pageIndex, final int pageSize, final LoadFilesActionListener listener) {
        // This runs on the calling thread before the worker thread starts. Everything after it is
        // reported from the worker.
        listener._onPreAction();

        LogUtils.d(TAG, "loadRemoteFiles, type:" + type + ", camera:" + camera);
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> mediaItems = new ArrayList<>();
                String folder;
                int defaultCameraId;
                // Camera 0 reads the "dir" folder and tags files with camera id 8. Any other
                // camera reads "reardir" with id 2, unless the device code returns early below.
                if (camera == 0) {
                    //前置摄像头
                    folder = "dir";
                    defaultCameraId = 8;
                } else {
                    //后置摄像头
                    String deviceCode = DRApplication.code();
                    switch (deviceCode) {
                        case "1205":
                        case "1305":
                            // these device codes list no rear-camera files
                            listener._onActionSucceed(mediaItems);
                            listener._onActionDone();
                            return;
                        default:
                            folder = "reardir";
                            defaultCameraId = 2;
                    }
                }
                // This request blocks, which is why the listing runs on its own thread.
                FileListResponse response = DeviceApi.getFileList(folder, type, pageIndex, pageSize, ApiCallback.<FileListResponse>sync(FileListResponse.class));
                if (response.isOK()) {
                    for (MediaFile file : response.list) {
                        // Each file gets the folder's camera id before it is converted, so the
                        // items know which camera they came from.
                        file.camId = defaultCameraId;
                        mediaItems.add(file.toMediaItem());
                    }

                    // Cancellation is checked only after the reply arrives. A cancelled load still
                    // makes the request, but its items are discarded and reported as a failure.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(mediaItems);
                    }
                } else {
                    listener._onActionFailed("Can't Get File List");
                }

                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public void notifyDVRAppExitPlayList(final DrHelper.CommandCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // The exit request waits 500 ms on this thread. An interrupt only prints its
                    // trace, and the exit request is sent anyway.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                DeviceApi.exitPlayback(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                    }
                });
            }
        }.start();
    }

    @Override
    public void notifyDvrAppExit(final DrHelper.CommandCallback callback) {
        LogUtils.d(TAG, "notifyDvrAppExit");
        DeviceApi.exitPlayback(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public boolean pauseToPlayActivity() {
        // This simply returns the current connection state.
        if (isConnected()) {
            return true;
        }

        return false;
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        LogUtils.d("插件测试9005:在切换录制时是否重载播放器:false");
        return false;
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public boolean showCameraId() {
        return false;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startHeartBeat() {
        // On each beat, a heartbeat is sent through a sync call whose response comes back
        // directly, and its raw text is logged.
        OliHeartBeatKit.startHeartBeat(new OliHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceResponse response = DeviceApi.sendHeartbeat(ApiCallback.<DeviceResponse>sync());
                LogUtils.d(TAG, "onBeat:" + response.raw);
            }
        });
    }

    @Override
    public void startLocalMediaList(Context act) {
        // The three media-list launchers open the same plugin page. They differ only in the
        // goto_page extra (video or photo) and in local_mode, which is true only here.
        android.content.Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        android.content.Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context act) {
        android.content.Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        LogUtils.d("插件测试9005:开始录像");
        // The device's real state is queried first and cached. If it is already recording, success
        // is reported with no start command, so repeated starts are harmless.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse response) {
                DeviceKit.isRecording(response.recording);
                if (response.recording) {
                    callback.onSuccess();
                } else {
                    startRecordDevice(callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failed status query reports a fixed message instead of the device's error, and
                // the cached flag is left unchanged.
                callback.onFailure("获取录像状态失败！");
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // This start command has no caller callback. A failure is only logged, and the cached flag
        // changes only on success.
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtils.d(TAG, "startRecordAsync onFailure:" + errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void stopHeartBeat() {
        OliHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        LogUtils.d("插件测试9005:停止录像");
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse response) {
                // This works like startRecord: if the device is already idle, success is reported
                // without a stop command.
                DeviceKit.isRecording(response.recording);
                if (!response.recording) {
                    callback.onSuccess();
                } else {
                    stopRecordDevice(callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure("获取录像状态失败！");
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        final String camId = findNextCamId();
        // Both null and empty results from findNextCamId end here without a request.
        if (TextUtils.isEmpty(camId)) {
            callback.onFailure("No more camera");
            return;
        }

        DeviceApi.setCamID(camId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // The callback runs before DeviceKit.camId is assigned, so code inside it still
                // reads the previous camera id.
                callback.onSuccess();
                DeviceKit.camId = camId;
            }
        });
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // Photo support is checked locally before any request is sent.
        if (!DeviceKit.supportTakePhoto()) {
            callback.onFailure("当前设备不支持拍照");
            return;
        }


        DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public boolean isRecording(int status) {
        // Any non-zero status counts as recording; for example, status 2 gives true. The result is
        // also cached in DeviceKit.
        boolean recording = (status != 0);
        DeviceKit.isRecording(recording);
        return recording;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean liveViewNeedRecording() {
        return false;
    }

    @Override
    public int mediaPageSize() {
        // This is the number of items requested per page of the media list.
        return 16;
    }
}
