/*
 * Implements the DrHelper.DrCallback hooks for this dash cam app by forwarding them to DeviceApi,
 * DeviceKit, PlayerConfig and OliHeartBeatKit. Command hooks take a CommandCallback and turn each
 * ApiCallback result into onSuccess, or into onFailure with a message. Recording and photo
 * commands first check the storage card through checkSdCard. Start and stop first read the
 * device's record status, so a command that is already in effect succeeds without being sent
 * again. DeviceKit holds the shared state that several hooks read and update: the recording flag,
 * the current camera id and the loaded settings. Remote file listing runs on its own thread.
 */
package com.quarero.app.dr.mstar_oli.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_oli.BuildConfig;
import com.quarero.app.dr.mstar_oli.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_oli.device.DeviceApi;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.app.dr.mstar_oli.device.OliHeartBeatKit;
import com.quarero.app.dr.mstar_oli.device.OliHeartBeatKit.BeatListener;
import com.quarero.app.dr.mstar_oli.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_oli.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_oli.device.beans.SDInfoResponse;
import com.quarero.app.dr.mstar_oli.eyes.setting.activity.SettingsActivity;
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
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {

    private static final String TAG = "DrCallbackImpl";


    /**
     * Asks the device whether its storage card is ready. A card that is not ready posts a device
     * notification and fails with a null message, while a failed query fails with a text message;
     * callers use that null to tell the two cases apart.
     */
    private void checkSdCard(final CommandCallback callback) {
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

    /**
     * Starts recording only after the card check passes. A null failure from the check means the
     * card is missing or faulty, so the stored recording flag is cleared before the failure is
     * passed on. The flag is set to true only when the device accepts the start command.
     */
    private void startRecordAfterCheck(final CommandCallback callback) {
        checkSdCard(new CommandCallback() {
            @Override
            public void onFailure(String msg) {
                if (msg == null) {
                    DeviceKit.isRecording(false);
                }
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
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
        });
    }

    /**
     * Sends stop with no card check, and clears the recording flag only once the device confirms.
     */
    private void stopRecordAfterCheck(final CommandCallback callback) {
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

    /**
     * Picks the camera that follows DeviceKit.camId in settings.switchCams, wrapping to the start.
     * With the list [A, B, C], current B gives C, and current C gives index 3, which wraps to A.
     * An id that is not in the list leaves the index at 0, also A. Returns null when settings or
     * the list are missing or empty, when camId is null, or when a lookup throws.
     */
    private String nextCameraId() {
        String camId = null;
        if (DeviceKit.settings != null && DeviceKit.settings.switchCams != null && DeviceKit.settings.switchCams.size() != 0) {
            if (DeviceKit.camId != null) {
                try {
                    int camSize = DeviceKit.settings.switchCams.size();
                    int newIndex = 0;//默认第一个摄像头
                    for (int i = 0; i < camSize; i++) {
                        if (DeviceKit.camId.equals(DeviceKit.settings.switchCams.get(i))) {
                            newIndex = i + 1;
                            if (newIndex >= camSize) {
                                newIndex = 0;
                            }
                            break;
                        }
                    }
                    camId = DeviceKit.settings.switchCams.get(newIndex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return camId;
    }

    @Override
    public boolean autoPreview() {
        return DeviceKit.exts.p19 != 1;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String file, int type) {
        // Slashes in the path become dollar signs, so /a/b.mp4 is sent as $a$b.mp4. The backslash
        // makes replaceAll insert a literal dollar sign instead of reading it as a group
        // reference. The type argument is not used, and the result is read straight from the
        // returned response.
        DeviceResponse ret = DeviceApi.deleteFile(file.replaceAll("/", "\\$"), ApiCallback.sync709());
        return ret.isOK() ? 1 : -1; //-1: delete failed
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
    public void doOpenDrMediaList(final CommandCallback callback) {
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
    public void doOpenDrSettings(final CommandCallback callback) {
        DeviceApi.enterSetting(new ApiCallback<DeviceResponse>() {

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
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean enterMediaListCheck() {
        // The media list and the settings can be opened only while the stored recording flag is
        // false.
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
    public CustomConfig getMediaCodecConfig(String file) {
        return PlayerConfig.getCustomConfig(file);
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
        // Like oliN201VeryVerySlow, returns false while settings are not loaded yet.
        if (DeviceKit.settings != null) {
            return DeviceKit.settings.isMultCam;
        }
        return false;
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
    public void loadRemoteFiles(final int type, final int camera, final int pageIndex, final int pageSize,
                                final LoadFilesActionListener listener) {
        // The pre-action hook runs on the calling thread. The listing itself runs on a new thread,
        // so the remaining listener calls arrive on that thread.
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type + ", camera:" + camera);
        new Thread() {

            @Override
            public void run() {
                List<MediaItem> mediaList = new ArrayList<MediaItem>();
                String dirType;
                int camID;
                // Any non-zero camera is treated as the rear one, and its files are tagged with id
                // 2; front files get id 8.
                if (camera == 0) {//0：前摄像头，1：后摄像头
                    dirType = "dir";//前摄像头：dir
                    camID = 8;
                } else {
                    camID = 2;//后摄像头
                    // For app codes 1205 and 1305 the rear list is reported as an empty success,
                    // without asking the device.
                    switch (DRApplication.code()) {
                        case "1205":
                        case "1305":
                            listener._onActionSucceed(mediaList);
                            listener._onActionDone();
                            return;
                    }
                    dirType = "reardir";//后摄像头：reardir
                }
                // The call returns the response itself, which is why the listing runs off the
                // caller's thread.
                FileListResponse response = DeviceApi.getFileList(dirType, type, pageIndex, pageSize, ApiCallback
                    .sync(FileListResponse.class));
                if (response.isOK()) {
                    for (MediaFile mf : response.list) {
                        mf.camId = camID;
                        // Keeps files over 100 bytes, and of those only pictures or files over
                        // 1048576 bytes. A 200-byte picture is kept, a 500000-byte video is
                        // dropped and a 2000000-byte video is kept.
                        if (mf.size > 100 && (mf.isPicture() || mf.size > 1048576)) {
                            mediaList.add(mf.toMediaItem());
                        }
                    }
                    // Cancellation is checked only after the whole list has been fetched and
                    // filtered; a cancel reports failure and discards the list.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(mediaList);
                    }
                } else {
                    listener._onActionFailed("Can't Get File List");
                }
                // Done follows success or failure on this path, as it does on the early return for
                // the rear camera.
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public int getMediaListThread() {
        return 1;
    }

    @Override
    public void notifyDVRAppExitPlayList(final CommandCallback callback) {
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
    public void notifyDvrAppExit(final CommandCallback callback) {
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
    public boolean oliN201VeryVerySlow() {
        if (DeviceKit.settings != null) {
            return DeviceKit.settings.slowDeviceMode;
        }
        return false;
    }

    @Override
    public boolean pauseToPlayActivity() {
        // Returns true only while connected.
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
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void startHeartBeat() {
        // On each beat a heartbeat is sent, and the raw reply is read from the call's return value
        // and logged.
        OliHeartBeatKit.startHeartBeat(new BeatListener() {

            @Override
            public void onBeat() {
                DeviceResponse resp = DeviceApi.sendHeartbeat(ApiCallback.sync());
                LogUtils.d(TAG, "onBeat:" + resp.raw);
            }
        });
    }

    @Override
    public void startLocalMediaList(Context activity) {
        // The three media list launchers open the same plugin route and differ only in goto_page
        // and local_mode. Local mode here opens the video page.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        activity.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context activity) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        activity.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context activity) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        activity.startActivity(intent);
    }

    @Override
    public void startRecord(final CommandCallback callback) {
        // Reads the current record state first and stores it. If the device is already recording,
        // the caller gets success and no start command is sent; otherwise start goes through the
        // card check.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse response) {
                DeviceKit.isRecording(response.recording);
                if (response.recording) {
                    callback.onSuccess();
                } else {
                    startRecordAfterCheck(callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure("获取录像状态失败！");
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Follows the same path as startRecordAfterCheck but has no caller to report to. Failures
        // are only logged, and a missing card clears the recording flag.
        checkSdCard(new CommandCallback() {

            @Override
            public void onFailure(String msg) {
                if (msg == null) {
                    DeviceKit.isRecording(false);
                }
            }

            @Override
            public void onSuccess() {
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
    public void stopRecord(final CommandCallback callback) {
        // Mirrors startRecord: a device that is not recording reports success at once, and stop is
        // sent only while it records.
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse response) {
                DeviceKit.isRecording(response.recording);
                if (!response.recording) {
                    callback.onSuccess();
                } else {
                    stopRecordAfterCheck(callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure("获取录像状态失败！");
            }
        });
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void switchCamera(final CommandCallback callback) {
        final String nextCamId = nextCameraId();
        // A null or empty next id, including an empty string inside switchCams, fails at once with
        // no device call.
        if (TextUtils.isEmpty(nextCamId)) {
            callback.onFailure("No more camera");
            return;
        }

        DeviceApi.setCamID(nextCamId, new ApiCallback<DeviceResponse>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // The caller is told of success before DeviceKit.camId changes, so code run inside
                // onSuccess still sees the previous camera id.
                callback.onSuccess();
                DeviceKit.camId = nextCamId;
            }
        });

    }

    @Override
    public void takePhoto(final CommandCallback callback) {
        // Devices without photo support fail before any device call. Other devices need a ready
        // card, and a missing card passes its null message through unchanged.
        if (!DeviceKit.supportTakePhoto()) {
            callback.onFailure("当前设备不支持拍照");
            return;
        }
        checkSdCard(new CommandCallback() {
            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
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
        });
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
    public boolean isRecording(int isRecording) {
        // Any non-zero value counts as recording: 2 stores and returns true, and 0 stores and
        // returns false.
        DeviceKit.isRecording(isRecording != 0);
        return isRecording != 0;
    }

    @Override
    public boolean liveViewNeedRecording() {
        return false;
    }

    @Override
    public int mediaPageSize() {
        return 8;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_oli";
    }
}
