/*
 * Adapts the generic DrHelper.DrCallback contract to one camera device. State queries are answered
 * from DeviceKit's static fields. Commands go out through DeviceApi, either synchronously with
 * ApiCallback.sync() or with asynchronous callbacks that forward to a DrHelper.CommandCallback.
 * Commands chain: starting a recording outside movie mode first switches the work mode, and
 * opening the media list or settings first stops an active recording. A heartbeat keeps
 * DeviceKit.recordStatus and workMode in step with the device and disconnects on errors. Remote
 * file listing runs on its own thread, asking each media folder for a file count and then for its
 * whole file list.
 */
package com.quarero.app.dr.hisilicon_jxw.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_jxw.BuildConfig;
import com.quarero.app.dr.hisilicon_jxw.common.config.PlayerConfig;
import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;
import com.quarero.app.dr.hisilicon_jxw.device.beans.AllSettingsResponse;
import com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity.SettingsActivity;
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

    private static final String TAG = "DrCallbackImpl";

    private void fillFileSize(MediaItem item) {
        FileInfoResponse fileInfo = DeviceApi.getFileInfo(item.remotePath, ApiCallback.sync(FileInfoResponse.class));
        if (fileInfo.isOK()) {
            item.sizeStr = MediaUtils.formatFileSize(fileInfo.size);
        } else {
            item.sizeStr = "";
        }
    }

    /**
     * Runs cb after stopping the recording. When the SD card is not ready, no stop is sent and cb
     * succeeds at once. A toast is shown for either stop outcome before the result is forwarded to
     * cb.
     */
    private void stopRecordThen(final DrHelper.CommandCallback cb) {
        if (!DeviceKit.isSDReady()) {
            cb.onSuccess();
        } else {
            stopRecord(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    ToastUtils.showShortSafe("\u5df2\u505c\u6b62\u5f55\u50cf");
                    cb.onSuccess();
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.showShortSafe("\u505c\u6b62\u5f55\u50cf\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    cb.onFailure(error);
                }
            });
        }
    }


    /**
     * Static and synchronous, called after each successful heartbeat; a failed response changes
     * nothing. recordStatus becomes 1 only when running is exactly "true", and any other value,
     * null included, gives 0. The play screen is refreshed only when recordStatus actually
     * changes, for example from 0 to 1, not on every beat.
     */
    private static void syncWorkState() {
        WorkStateResponse response = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
        if (response.isOK()) {
            int oldRecordStatus = DeviceKit.recordStatus;
            DeviceKit.recordStatus = "true".equals(response.running) ? 1 : 0;
            DeviceKit.workMode = response.workMode;
            if (oldRecordStatus != DeviceKit.recordStatus) {
                NotifyKit.refreshPlayActUI();
            }
        }
    }

    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public boolean isConnected() {
        return DeviceKit.isConnected();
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
    public CustomConfig getMediaCodecConfig(String videoId) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveRtspUrl();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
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
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void startHeartBeat() {
        HisiliconHeartBeatKit.startHeartBeat(new HisiliconHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                // Each beat makes a synchronous request. A successful reply refreshes the work
                // state. Status -100 is only logged and the connection is kept. Any other failing
                // status disconnects through this callback's own disConnect.
                DeviceResponse response = DeviceApi.sendHeartbeat(ApiCallback.sync());
                if (response.isOK()) {
                    syncWorkState();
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
    public String appID() {
        // The same fixed string that PluginHelper.init passes to SignInManager.
        return "com.quarero.app.dr.hisilicon_jxw";
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam();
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
    public boolean autoPreview() {
        return true;
    }


    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // _onPreAction runs on the caller's thread. Folder listing, per-file conversion and the
        // remaining listener calls all run on a new background thread, and _onActionDone is called
        // last on every path.
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        new Thread() {
            @Override
            public void run() {
                List<String> dirs = MediaFoldersKit.getMediaFolders(DeviceKit.capabilities, type);

                // A null folder list ends the load with a single failure report, and no folder is
                // queried.
                if (dirs == null) {
                    listener._onActionFailed("Get Dir file list faild!");
                    listener._onActionDone();
                    return;
                }

                List<MediaFile> list = new ArrayList<>();
                boolean hasError = false;
                for (String dir : dirs) {
                    final List<MediaFile> dirFiles = listDirFiles(dir);
                    // A folder whose count request failed is skipped and marks the load as
                    // errored, but files from the other folders are still kept.
                    if (dirFiles != null) {
                        list.addAll(dirFiles);
                    } else {
                        hasError = true;
                    }
                }


                // Failure is reported only when nothing was collected and at least one folder
                // failed. Example: with two folders where one fails and the other yields 3 files,
                // the load succeeds with 3 items. An empty folder list with no failures succeeds
                // with an empty list.
                if (list.size() != 0 || !hasError) {
                    List<MediaItem> items = new ArrayList<>();
                    long startTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "Featch file info start");
                    for (MediaFile dvrFile : list) {
                        long s = System.currentTimeMillis();
                        // Each conversion is timed and logged on its own, and the total time is
                        // logged after the loop.
                        items.add(dvrFile.toMediaItem());
                        LogUtils.d(TAG, "Featch file info time:" + (System.currentTimeMillis() - s));
                    }
                    LogUtils.d(TAG, "Featch file info end, total time::" + (System.currentTimeMillis() - startTime));
                    listener._onActionSucceed(items);
                } else {
                    listener._onActionFailed("Get Dir file list faild!");
                }
                listener._onActionDone();
            }
        }.start();
    }


    /**
     * Returns null only when the count request fails. A count of zero or a failed list request
     * yields an empty list, which the caller treats as success.
     */
    private List<MediaFile> listDirFiles(String dir) {
        final DirFileCountResponse countResponse = DeviceApi.getDirFileCount(dir, ApiCallback.sync(DirFileCountResponse.class));
        if (countResponse.isOK()) {
            final List<MediaFile> list = new ArrayList<>();
            int count = countResponse.count;
            LogUtils.d(TAG, "CountResponse count:" + count);
            if (count > 0) {
                // Requests the index range 0 to count - 1 in one call, so a count of 5 asks for 0
                // to 4.
                FileListResponse fileListResponse = DeviceApi.getDirFileList(dir, 0, count - 1, ApiCallback.sync(FileListResponse.class));
                if (fileListResponse.isOK()) {
                    LogUtils.d(TAG, "FileListResponse: OK");
                    list.addAll(fileListResponse.list);
                }
            }
            return list;
        }
        return null;
    }


    @Override
    public void startRecordAsync() {
        // Fire-and-forget: without a ready SD card nothing is sent, and the async callback reports
        // nothing back.
        if (DeviceKit.isSDReady()) {
            DeviceApi.startRecord(ApiCallback.async());
        }
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        // If the device is already in photo mode, the callback succeeds without a device request;
        // switchModeMovie does the same for movie mode.
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            applyWorkMode("PHOTO", callback);
        }
    }

    @Override
    public void switchModeMovie(DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            applyWorkMode("NORM_REC", callback);
        }
    }


    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // camId toggles between "0" and "1", and any value other than "0" becomes "0". The new id
        // is stored before the channel lookup is sent.
        if ("0".equals(DeviceKit.camId)) {
            DeviceKit.camId = "1";
        } else {
            DeviceKit.camId = "0";
        }


        DeviceApi.getCamChnl(DeviceKit.camId, new ApiCallback<CamChnlResponse>() {
            @Override

            public void onSuccess(CamChnlResponse response) {
                // camChnl is updated only when the lookup succeeds.
                DeviceKit.camChnl = response.camChnl;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // Without a ready SD card, the callback fails with a null message,
        // HisiErrorKit.parse(-100) is called and no request is sent.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }

        // In movie mode, the start request goes out directly with no mode switch.
        if (DeviceKit.isMovieMode()) {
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

        } else {
            // Outside movie mode, the start request is sent once the mode switch succeeds.
            DrCallbackImpl.this.switchModeMovie(new DrHelper.CommandCallback() {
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
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Without a ready SD card, no stop request is sent and the callback fails with a null
        // message.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
        } else {
            DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                    DeviceKit.isRecording(0);

                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    callback.onFailure(errorMsg);
                }
            });
        }

    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
        } else {
            DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The device's error code and message are dropped, and the callback gets null.
                    callback.onFailure(null);
                }
            });
        }
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns DeviceKit's stored status object without a device request.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // The fetched SD status is stored in DeviceKit before the switch to movie mode. The
        // callback gets one result: from the mode switch, or from this request's failure.
        DeviceApi.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse response) {
                DeviceKit.sdcardStatus = response.sdstatus;
                DrCallbackImpl.this.switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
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
    public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
        // The media list needs a ready SD card. An active recording is stopped first, and the
        // callback runs only after that stop.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
        } else {
            if (isRecording()) {
                stopRecordThen(callback);
            } else {
                callback.onSuccess();
            }
        }
    }

    @Override
    public void doOpenDrSettings(DrHelper.CommandCallback callback) {
        // Unlike the media list, settings open without an SD check. stopRecordThen itself succeeds
        // at once when the card is not ready.
        if (isRecording()) {
            stopRecordThen(callback);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void startSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context context) {
        // All three media-list launchers open the same plugin URI and differ only in their extras:
        // remote photos, remote videos, or local videos with local_mode set to true.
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
    public void startLocalMediaList(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);

    }


    @Override
    public int deleteFile(String filePath, int mediaType) {
        // Synchronous delete that maps the response to 1 on success and -1 otherwise.
        return DeviceApi.deleteFile(filePath, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public void soundIndicator(String mode) {
        // Only the cached settings object is changed; no request is sent. Nothing happens when the
        // settings have not been loaded.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings != null) {
            settings.soundIndicator = mode;
        }
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }


    /**
     * DeviceKit.workMode is written only after the device accepts the new mode. On failure it
     * keeps its old value, and the device's message goes to the callback.
     */
    private void applyWorkMode(final String workMode, final DrHelper.CommandCallback callback) {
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


}
