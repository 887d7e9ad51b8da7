/*
 * Adapts the DrCallback hooks to a HiSilicon recorder by forwarding to shared static state in
 * DeviceKit and to requests in DeviceApi. Command methods take a CommandCallback and answer it
 * from DeviceApi's asynchronous callbacks, usually after checking the SD card and the cached work
 * mode. startRecord and doEnterPlay run switchModeMovie before their own work. Requests whose
 * response comes back directly through ApiCallback.sync serve loadRemoteFiles and the heartbeat
 * listener. loadRemoteFiles runs them on its own thread. The heartbeat listener refreshes
 * recordStatus and workMode, or disconnects on device errors.
 */
package com.quarero.app.dr.hisilicon_fckj.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_fckj.BuildConfig;
import com.quarero.app.dr.hisilicon_fckj.common.config.PlayerConfig;
import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.HisiErrorKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.HisiliconHeartBeatKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.MediaFoldersKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DirFileCountResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own, so all state lives in DeviceKit statics; PluginHelper.init creates
 * one instance and hands it to DrHelper.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {

    private static final String logTag = "DrCallbackImpl";

    /**
     * Runs queryDirFiles on the given instance, so it returns null when the count request fails
     * and otherwise a list that may be empty.
     */
    public static List<MediaFile> listDirFiles(DrCallbackImpl impl, String dirName) {
        return impl.queryDirFiles(dirName);
    }

    /**
     * Public entry used by the heartbeat to re-read the work state from the device.
     */
    public static void refreshWorkState() {
        updateWorkState();
    }

    private void fetchFileSize(MediaItem file) {
        FileInfoResponse response = DeviceApi.getFileInfo(file.remotePath, ApiCallback.sync(FileInfoResponse.class));
        if (response.isOK()) {
            file.sizeStr = MediaUtils.formatFileSize(response.size);
        } else {
            file.sizeStr = "";
        }
    }

    /**
     * Asks for the file count first, then requests indexes 0 through count-1 in one list call; a
     * count of 3 fetches entries 0 to 2. The result is null only when the count request fails, so
     * callers can tell a failed folder from an empty one. A failed list request after a good count
     * still yields an empty list.
     */
    private List<MediaFile> queryDirFiles(String dirName) {
        List<MediaFile> mediaFiles = null;
        DirFileCountResponse response = DeviceApi.getDirFileCount(dirName, ApiCallback.sync(DirFileCountResponse.class));
        if (response.isOK()) {
            mediaFiles = new ArrayList<>();
            int count = response.count;
            LogUtils.d(logTag, "CountResponse count:" + count);
            if (count > 0) {
                FileListResponse fileListResponse = DeviceApi.getDirFileList(dirName, 0, count - 1, ApiCallback.sync(FileListResponse.class));
                if (fileListResponse.isOK()) {
                    LogUtils.d(logTag, "FileListResponse: OK");
                    mediaFiles.addAll(fileListResponse.list);
                }
            }
        }
        return mediaFiles;
    }

    /**
     * When the SD card is not ready this reports success at once instead of calling stopRecord,
     * which would fail in that case.
     */
    private void stopRecordIfRecording(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onSuccess();
            return;
        }
        // The toast is shown before the caller's callback runs, on both success and failure.
        stopRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShortSafe("已停止录像");
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * DeviceKit.workMode is updated only after the device confirms the switch, so a failed switch
     * leaves the cached mode as it was; the numeric error is dropped and only the message is
     * passed on.
     */
    private void setWorkMode(final String mode, final DrHelper.CommandCallback callback) {
        DeviceApi.setWorkMode(mode, new ApiCallback<DeviceResponse>() {

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                DeviceKit.workMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int error, String apiError) {
                callback.onFailure(apiError);
            }
        });
    }

    /**
     * recordStatus becomes 1 only when running equals "true", and 0 for anything else, including
     * null. workMode is overwritten on every successful read. The play screen is refreshed only
     * when recordStatus actually changes, for example from 0 to 1. A failed request changes
     * nothing.
     */
    private static void updateWorkState() {
        WorkStateResponse response = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
        if (response.isOK()) {
            int oldStatus = DeviceKit.recordStatus;
            int newStatus = DeviceKit.recordStatus = "true".equals(response.running) ? 1 : 0;
            DeviceKit.workMode = response.workMode;
            if (oldStatus != newStatus) {
                NotifyKit.refreshPlayActUI();
            }
        }
    }

    @Override
    public void connect() {
        // Connection state and its checks live entirely in DeviceKit; the overrides below just
        // forward to it.
        DeviceKit.connect();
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
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    /**
     * Stores the SD status in DeviceKit.sdcardStatus, then switches to movie mode with the same
     * callback; if reading the status fails, no mode switch is attempted.
     */
    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse sdStatusResponse) {
                DeviceKit.sdcardStatus = sdStatusResponse.sdstatus;
                DrCallbackImpl.this.switchModeMovie(callback);
            }

            @Override
            public void onFailure(int error, String apiError) {
                callback.onFailure(apiError);
            }
        });
    }

    /**
     * Without a ready SD card the caller gets a failure with a null message and the code -100 is
     * passed to HisiErrorKit.parse. While recording, recording is stopped first, and the caller's
     * callback then receives the stop result.
     */
    @Override
    public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        if (isRecording()) {
            stopRecordIfRecording(callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Unlike doOpenDrMediaList there is no SD check here; stopRecordIfRecording itself reports
     * success when the card is not ready.
     */
    @Override
    public void doOpenDrSettings(DrHelper.CommandCallback callback) {
        if (isRecording()) {
            stopRecordIfRecording(callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * These switches come from the build configuration, not from the device.
     */
    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveRtspUrl();
    }

    /**
     * The player config is the same for every URL; the argument does not affect it.
     */
    @Override
    public CustomConfig getMediaCodecConfig(String m3U8Url) {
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
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    /**
     * _onPreAction runs on the caller's thread, and every later listener call comes from a new
     * thread that does all the device requests. Each return path ends with _onActionDone.
     */
    @Override
    public void loadRemoteFiles(final int mediaType, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(logTag, "loadRemoteFiles, type:" + mediaType);
        new Thread() {
            @Override
            public void run() {
                List<String> dirNames = MediaFoldersKit.getMediaFolders(DeviceKit.capabilities, mediaType);
                // With no folder list to scan, the load is reported as failed.
                if (dirNames == null) {
                    listener._onActionFailed("Get Dir file list faild!");
                    listener._onActionDone();
                    return;
                }
                boolean errorFlag = false;
                List<MediaFile> emmcList = new ArrayList<>();
                for (String name : dirNames) {
                    List<MediaFile> emmcFiles = listDirFiles(DrCallbackImpl.this, name);
                    if (emmcFiles != null) {
                        emmcList.addAll(emmcFiles);
                    } else {
                        errorFlag = true;
                    }
                }
                // Failure is reported only when nothing was collected and at least one folder
                // failed. Files from folders that did succeed are still delivered, and folders
                // that are all empty succeed with an empty list.
                if (emmcList.size() == 0 && errorFlag) {
                    listener._onActionFailed("Get Dir file list faild!");
                    listener._onActionDone();
                    return;
                }
                List<MediaItem> itemList = new ArrayList<>();
                long total_s = System.currentTimeMillis();
                LogUtils.d(logTag, "Featch file info start");
                // Converts each MediaFile to a MediaItem in the order the device listed them,
                // logging the time for each item and the total.
                for (MediaFile target : emmcList) {
                    long timeStart = System.currentTimeMillis();
                    MediaItem mediaItem = target.toMediaItem();
                    itemList.add(mediaItem);
                    LogUtils.d(logTag, "Featch file info time:" + (System.currentTimeMillis() - timeStart));
                }
                LogUtils.d(logTag, "Featch file info end, total time::" + (System.currentTimeMillis() - total_s));
                listener._onActionSucceed(itemList);
                listener._onActionDone();
            }
        }.start();

    }

    @Override
    public void release() {
        // Release goes through PluginHelper, which unregisters the broadcast receiver once init
        // has run.
        PluginHelper.release();
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.hisilicon_fckj";
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void soundIndicator(String val) {
        // Changes only the cached settings object, and only if one is loaded; nothing is sent to
        // the device here.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings != null) {
            settings.soundIndicator = val;
        }
    }

    @Override
    public int deleteFile(String fileId, int targetType) {
        // The device reply is mapped to 1 for success and -1 for any failure.
        DeviceResponse response = DeviceApi.deleteFile(fileId, ApiCallback.sync());
        return response.isOK() ? 1 : -1;
    }

    @Override
    public void startHeartBeat() {
        HisiliconHeartBeatKit.startHeartBeat(new HisiliconHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                // While the media list is open the beat is skipped entirely, so no heartbeat
                // request is sent and the work state is not refreshed.
                if (DrHelper.get().isInMediaList()) {
                    LogUtils.d(logTag, "Heartbeat SKIP, downlaoding or playbacking");
                    return;
                }
                DeviceResponse response = DeviceApi.sendHeartbeat(ApiCallback.sync());
                if (response.isOK()) {
                    //条件优化  仅在状态有改变的时候 才做回调。
                    refreshWorkState();
                } else {
                    // Status -100 is logged as a network error and otherwise ignored, keeping the
                    // connection; any other error status disconnects.
                    if (response.status == -100) {
                        LogUtils.d(logTag, "Heartbeat network error. ignore");
                    } else {
                        LogUtils.d(logTag, "Heartbeat error. disconnect:" + response.status);
                        DrCallbackImpl.this.disConnect();
                    }
                }

            }
        });
    }

    @Override
    public void startLocalMediaList(Context act) {
        // All three media-list launchers open the same plugin URI and differ only in the goto_page
        // and local_mode extras.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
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
    public void startRecord(final DrHelper.CommandCallback callback) {
        // Uses the same SD check and -100 error report as doOpenDrMediaList.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        // Outside movie mode, the switch to NORM_REC is sent first, then the start request.
        if (DeviceKit.isMovieMode()) {
            DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {

                @Override
                public void onFailure(int error, String apiError) {
                    callback.onFailure(apiError);
                }

                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                    DeviceKit.isRecording(1);
                }
            });
        } else {
            // If the mode switch fails, its message goes to the caller and no start request is
            // sent.
            switchModeMovie(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onSuccess(DeviceResponse response) {
                            callback.onSuccess();
                            DeviceKit.isRecording(1);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            callback.onFailure(errorMsg);
                        }
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                    callback.onFailure(errorMessage);
                }
            });
        }
    }

    @Override
    public void startRecordAsync() {
        if (DeviceKit.isSDReady()) {
            DeviceApi.startRecord(ApiCallback.async());
        }
    }

    @Override
    public void startSetting(Activity act) {
        act.startActivity(new Intent(act, SettingsActivity.class));
    }

    @Override
    public void stopHeartBeat() {
        HisiliconHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Unlike startRecord, a missing SD card fails here without passing -100 to
        // HisiErrorKit.parse.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {

            @Override
            public void onFailure(int error, String apiError) {
                callback.onFailure(apiError);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
                DeviceKit.isRecording(0);
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // camId toggles between "0" and "1", and any other value becomes "0". The toggle stays
        // even if the channel request fails. camChnl is updated only on success.
        if ("0".equals(DeviceKit.camId)) {
            DeviceKit.camId = "1";
        } else {
            DeviceKit.camId = "0";
        }
        DeviceApi.getCamChnl(DeviceKit.camId, new ApiCallback<CamChnlResponse>() {

            @Override
            public void onFailure(int error, String apiError) {
                callback.onFailure(apiError);
            }

            @Override
            public void onSuccess(CamChnlResponse response) {
                DeviceKit.camChnl = response.camChnl;
                callback.onSuccess();
            }
        });
    }

    @Override
    public void switchModeMovie(DrHelper.CommandCallback callback) {
        // Already in movie mode, this succeeds without a request; switchModePhoto below follows
        // the same pattern with PHOTO.
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }
        setWorkMode("NORM_REC", callback);
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
            return;
        }
        setWorkMode("PHOTO", callback);
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {

            @Override
            public void onFailure(int error, String apiError) {
                // The device's error text is dropped, so failures always reach the caller with a
                // null message.
                callback.onFailure(null);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Fixed answers for this device type, independent of the device's current state.
     */
    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean enterMediaListCheck() {
        return true;
    }

    @Override
    public boolean enterSettingsCheck() {
        return true;
    }

    @Override
    public boolean enableHisiliconFileSize() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }
}
