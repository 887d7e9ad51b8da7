/*
 * Supplies the device-specific behaviour behind DrHelper's callback: flags come from BuildConfig,
 * connection and cached device state come from static DeviceKit fields, and commands go to the
 * recorder through DeviceApi. Record and photo commands first check that the SD card is ready, and
 * recording first switches the device to movie mode when needed; outcomes come back through
 * CommandCallback. A heartbeat polls the device, refreshes the cached record status and work mode,
 * and disconnects on errors other than network failure. Remote media lists are gathered folder by
 * folder on a worker thread and reported through a LoadFilesActionListener.
 */
package com.quarero.app.dr.hisilicon_sjd.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_sjd.BuildConfig;
import com.quarero.app.dr.hisilicon_sjd.common.config.PlayerConfig;
import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;
import com.quarero.app.dr.hisilicon_sjd.device.beans.AllSettingsResponse;
import com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity.SettingsActivity;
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

public class DrCallbackImpl extends DrHelper.DrCallback {
    private final static String TAG = "DrCallbackImpl";

    @Override
    public boolean enableNetBridge() {
        // Unboxes the build flag, which is TRUE in this build, so network bridging is reported as
        // on.
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean is4G() {
        // FALSE in this build, so this always reports false.
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns whatever status DeviceKit currently holds; nothing is requested from the device
        // here.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        // The url is not used; every stream gets the same MediaCodec config from PlayerConfig.
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public void startMediaListVideo(Context act) {
        // Opens the shared media-list plugin page on its video tab; local_mode false makes it list
        // the device's files.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        // Same page as startMediaListVideo, but opening on the photo tab.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    @Override
    public void startLocalMediaList(Context act) {
        // local_mode true opens the same page on its video tab with local files instead of the
        // device's.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public boolean enterSettingsCheck() {
        return true;
    }

    @Override
    public boolean enterMediaListCheck() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam();
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public void release() {
        // Pairs with the PluginHelper.init call made in DRActivity.init.
        PluginHelper.release();
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void startRecordAsync() {
        // Fire-and-forget: the async callback drops the result, and when the SD card isn't ready
        // nothing is sent and nothing is reported.
        if (DeviceKit.isSDReady()) DeviceApi.startRecord(ApiCallback.async());
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // Without a ready SD card the caller gets onFailure with a null message, error code -100
        // goes to HisiErrorKit.parse, and no request is sent.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        // In movie mode recording starts at once. Otherwise switchModeMovie runs first and
        // startRecord is sent only after the switch succeeds, so a failed switch reaches the
        // caller as a failure and recording is never requested.
        if (DeviceKit.isMovieMode()) {
            DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    callback.onFailure(errorMsg);
                }

                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                    DeviceKit.isRecording(1);
                }
            });
        } else {
            switchModeMovie(new DrHelper.CommandCallback() {
                @Override
                public void onFailure(String message) {
                    callback.onFailure(message);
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
                            callback.onSuccess();
                            DeviceKit.isRecording(1);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Unlike startRecord, a missing SD card here only fails the callback and reports nothing
        // to HisiErrorKit.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
                DeviceKit.isRecording(0);
            }
        });
    }

    /**
     * DeviceKit.workMode changes only after the device confirms the switch. A failed request
     * leaves the cached mode as it was, so SettingProxy keeps sending the old mode.
     */
    private void setWorkMode(final String workMode, final DrHelper.CommandCallback callback) {
        DeviceApi.setWorkMode(workMode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.workMode = workMode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public void startHeartBeat() {
        // Each beat sends a blocking heartbeat. An OK answer refreshes the work state. Status -100
        // is logged and ignored, so a network error alone doesn't disconnect. Any other status
        // disconnects.
        HisiliconHeartBeatKit.startHeartBeat(new HisiliconHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceResponse response = DeviceApi.sendHeartbeat(ApiCallback.sync());
                if (response.isOK()) {
                    refreshWorkState();
                } else if (response.status == -100) {
                    LogUtils.d(TAG, "Heartbeat network error. ignore");
                } else {
                    LogUtils.d(TAG, "Heartbeat error. disconnect:" + response.status);
                    DrCallbackImpl.this.disConnect();
                }
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        HisiliconHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        // Already in photo mode, the callback succeeds at once with no request.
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
        // Device errors reach the caller as onFailure(null); the device's error message isn't
        // passed on.
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(null);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void switchModeMovie(DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }
        // NORM_REC is the work mode string sent for normal recording; as with photo mode, no
        // request is made when already in it.
        setWorkMode("NORM_REC", callback);
    }

    /**
     * Stops recording, with a toast for each outcome, before letting the caller go on. With no
     * ready SD card it succeeds straight away, since stopRecord would only fail in that state.
     */
    private void stopRecordThen(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onSuccess();
            return;
        }
        stopRecord(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
                callback.onFailure(message);
            }

            @Override
            public void onSuccess() {
                ToastUtils.showShortSafe("已停止录像");
                callback.onSuccess();
            }
        });
    }

    /**
     * Runs synchronously inside each OK heartbeat; a failed work-state request leaves the cached
     * status and mode untouched.
     */
    private static void refreshWorkState() {
        WorkStateResponse response = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
        if (response.isOK()) {
            int oldRunning = DeviceKit.recordStatus;
            // running maps to 1 only when it equals "true", else 0. For example, old status 0 and
            // running "true" gives 1, which differs, so the play screen UI is refreshed. The
            // device's work mode then overwrites the cached one on every OK reply.
            int newRunning = DeviceKit.recordStatus = response.running.equals("true") ? 1 : 0;
            DeviceKit.workMode = response.workMode;
            if (oldRunning != newRunning) {
                NotifyKit.refreshPlayActUI();
            }
        }
    }

    @Override
    public void startSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public String appID() {
        return BuildConfig.APP_ID;
    }


    @Override
    public void doOpenDrSettings(DrHelper.CommandCallback callback) {
        // Recording is stopped before settings open. There is no SD check here, and stopRecordThen
        // passes straight through when the card isn't ready.
        if (isRecording()) {
            stopRecordThen(callback);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
        // The media list needs a ready SD card: without it the caller fails and -100 goes to
        // HisiErrorKit.parse, as in startRecord.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        if (isRecording()) {
            stopRecordThen(callback);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void soundIndicator(String param) {
        // Only the cached settings object is updated, and only if DeviceKit has one; no request
        // goes to the device.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings != null) settings.soundIndicator = param;
    }

    /**
     * The fetched SD status is stored in DeviceKit.sdcardStatus first. The switch to movie mode
     * runs only if that request succeeds, and a failure in either step reaches the caller.
     */
    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // 先获取SD卡状态，再切换到录像模式
        DeviceApi.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse result) {
                DeviceKit.sdcardStatus = result.sdstatus;
                switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveRtspUrl();
    }

    /**
     * 切换摄像头
     */
    @Override
    public void switchCamera(final DrHelper.CommandCallback cb) {
        // Toggles between "0" and "1"; any other value, null included, becomes "0". camId changes
        // before the channel request and stays changed if that request fails, while camChnl keeps
        // its previous value.
        if ("0".equals(DeviceKit.camId)) {
            DeviceKit.camId = "1";
        } else {
            DeviceKit.camId = "0";
        }
        DeviceApi.getCamChnl(DeviceKit.camId, new ApiCallback<CamChnlResponse>() {
            @Override
            public void onSuccess(CamChnlResponse camChnlResponse) {
                DeviceKit.camChnl = camChnlResponse.camChnl;
                cb.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                cb.onFailure(message);

            }
        });
    }


    /*================================== MediaList ==============================================*/
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // Called on the caller's thread before the worker starts. Every later listener call,
        // _onActionDone included, comes from the worker thread.
        listener._onPreAction();
        LogUtils.d("DrCallbackImpl", "loadRemoteFiles, type:" + type);
        new Thread() {
            @Override
            public void run() {
                // 根据设备能力获取该类型对应的文件夹
                List<String> targetMediaFolders = MediaFoldersKit.getMediaFolders(DeviceKit.capabilities, type);
                // A null folder list fails at once and is still followed by _onActionDone.
                if (targetMediaFolders == null) {
                    listener._onActionFailed("Get Dir file list faild!");
                    listener._onActionDone();
                    return;
                }
                List<MediaFile> files = new ArrayList<>();
                // someFailed matters only when nothing was gathered. For example, two folders
                // where one fails and the other holds 3 files give success with 3 items. If both
                // fail, the load fails. A folder that answers with no files and no failures gives
                // success with an empty list.
                boolean someFailed = false;
                for (String dir : targetMediaFolders) {
                    List<MediaFile> dirFiles = listDirFiles(dir);
                    // A folder whose listing fails yields null and is skipped, so files from the
                    // other folders are still collected.
                    if (dirFiles != null) {
                        files.addAll(dirFiles);
                    } else {
                        someFailed = true;
                    }
                }
                // 没有拿到任何文件且有目录读取失败时才回调失败
                if (files.size() == 0 && someFailed) {
                    listener._onActionFailed("Get Dir file list faild!");
                } else {
                    List<MediaItem> mediaItems = new ArrayList<>();
                    long t = System.currentTimeMillis();
                    LogUtils.d("DrCallbackImpl", "Featch file info start");
                    for (MediaFile file : files) {
                        long ts = System.currentTimeMillis();
                        // Each file is converted in turn and timed, so a slow conversion shows up
                        // in the log for that file.
                        mediaItems.add(file.toMediaItem());
                        LogUtils.d("DrCallbackImpl", "Featch file info time:" + (System.currentTimeMillis() - ts));
                    }
                    LogUtils.d("DrCallbackImpl", "Featch file info end, total time::" + (System.currentTimeMillis() - t));
                    listener._onActionSucceed(mediaItems);
                }
                // Reached after both the success and the failure branch, so the listener gets a
                // final done call either way.
                listener._onActionDone();
            }
        }.start();
    }

    /**
     * 获取指定目录的列表
     */
    private List<MediaFile> listDirFiles(String remotePath) {
        // 1. 获取总共有多少文件，再根据文件数创建数组，然后查询
        DirFileCountResponse countResponse = DeviceApi.getDirFileCount(remotePath, ApiCallback.sync(DirFileCountResponse.class));
        // Returns null only when the count request fails. A count of 0 or a failed list request
        // both give an empty list, which loadRemoteFiles treats as success.
        if (countResponse.isOK()) {
            List<MediaFile> mediaFiles = new ArrayList<>();
            int count = countResponse.count;
            LogUtils.d(TAG, "CountResponse count:" + count);
            if (count > 0) {
                // The range is inclusive: a count of 5 requests entries 0 to 4.
                FileListResponse listResponse = DeviceApi.getDirFileList(remotePath, 0, count - 1, ApiCallback.sync(FileListResponse.class));
                if (listResponse.isOK()) {
                    LogUtils.d(TAG, "FileListResponse: OK");
                    mediaFiles.addAll(listResponse.list);
                }
            }
            return mediaFiles;
        }
        return null;
    }

    // 查询文件大小，失败时置空
    private void loadFileSize(MediaItem item) {
        // Blocks on a synchronous info request for the item's remote path;
        // MediaUtils.formatFileSize turns the raw size into display text.
        FileInfoResponse fileInfo = DeviceApi.getFileInfo(item.remotePath, ApiCallback.sync(FileInfoResponse.class));
        if (fileInfo.isOK()) {
            item.sizeStr = MediaUtils.formatFileSize(fileInfo.size);
        } else {
            item.sizeStr = "";
        }
    }

    /*================================== MediaList ==============================================*/

    /*================================== 删除相关 ==============================================*/
    @Override
    public int deleteFile(String remoteFile, int type) {
        // Blocks until the device answers. It returns 1 when the response is OK and -1 otherwise,
        // and type is not used.
        DeviceResponse deleteResponse = DeviceApi.deleteFile(remoteFile, ApiCallback.sync());
        return deleteResponse.isOK() ? 1 : -1;
    }
}
