/*
 * Connects a HiSilicon-based camera device to the DrHelper.DrCallback contract, so shared screens
 * can connect, record, take photos, switch cameras, list remote files and run a heartbeat without
 * knowing the device protocol. Most members return a BuildConfig flag or delegate to DeviceKit,
 * whose static fields (camId, camChnl, workMode, recordStatus, sdcardStatus, settings) hold the
 * cached device state that these methods read and update. Commands go through DeviceApi with an
 * ApiCallback and report back through a DrHelper.CommandCallback. Several commands check
 * DeviceKit.isSDReady first, and recording first puts the device in movie mode. File listing makes
 * synchronous DeviceApi calls on a new worker thread, and the heartbeat listener also calls
 * DeviceApi synchronously.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon_sjd_mkd.BuildConfig;
import com.quarero.app.dr.hisilicon_sjd_mkd.common.config.PlayerConfig;
import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;
import com.quarero.app.dr.hisilicon_sjd_mkd.device.beans.AllSettingsResponse;
import com.quarero.app.dr.hisilicon_sjd_mkd.device.beans.FileListResponse;
import com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.HisiErrorKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.HisiliconHeartBeatKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DirFileCountResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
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


    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.hisilicon_sjd_mkd";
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isRecording(int val) {
        return DeviceKit.isRecording(val);
    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam();
    }

    /**
     * Sends NORM_REC only when DeviceKit does not already report movie mode; otherwise the
     * callback succeeds at once and the device is not contacted.
     */
    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            setWorkMode("NORM_REC", callback);
        }
    }

    /**
     * Uses the same shortcut as switchModeMovie, with the PHOTO work mode.
     */
    @Override
    public void switchModePhoto(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            setWorkMode("PHOTO", callback);
        }
    }

    /**
     * Without a ready SD card the callback gets a null message and code -100 is passed to
     * HisiErrorKit.parse. Outside movie mode, switchModeMovie runs first and recording starts only
     * after it succeeds, so a failed mode change never reaches DeviceApi.startRecord.
     */
    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        if (DeviceKit.isMovieMode()) {
            DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse o) {
                    // The caller hears of success first, and DeviceKit.isRecording(1) is called
                    // only after the device has accepted the command.
                    callback.onSuccess();
                    DeviceKit.isRecording(1);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    callback.onFailure(errorMsg);
                }
            });
        } else {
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
                public void onFailure(String errorMsg) {
                    callback.onFailure(errorMsg);
                }
            });
        }
    }

    /**
     * Unlike startRecord, a missing SD card fails with a null message but does not call
     * HisiErrorKit.parse. On success DeviceKit.isRecording(0) is called after the callback.
     */
    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse o) {
                callback.onSuccess();
                DeviceKit.isRecording(0);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Starts recording through ApiCallback.async() with no mode switch and no result; nothing
     * happens when the SD card is not ready.
     */
    @Override
    public void startRecordAsync() {
        if (DeviceKit.isSDReady()) {
            DeviceApi.startRecord(ApiCallback.async());
        }
    }

    /**
     * Does not switch to photo mode first, and any device failure reaches the callback as a null
     * message instead of the device's error text.
     */
    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse o) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(null);
            }
        });
    }


    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    /**
     * Toggles DeviceKit.camId between "0" and "1" and then asks the device for that camera's
     * channel. Any camId other than "0", including null, becomes "0". DeviceKit.camChnl changes
     * only on success.
     */
    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        if ("0".equals(DeviceKit.camId)) {
            DeviceKit.camId = "1";
        } else {
            DeviceKit.camId = "0";
        }
        DeviceApi.getCamChnl(DeviceKit.camId, new ApiCallback<CamChnlResponse>() {
            @Override
            public void onSuccess(CamChnlResponse res) {
                DeviceKit.camChnl = res.camChnl;
                callback.onSuccess();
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
    public boolean showEventRecordButton() {
        return false;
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
    public boolean autoPreview() {
        return true;
    }

    /**
     * The remote media list needs a ready SD card. If recording is running, it is stopped through
     * stopRecordWithToast, and the list opens only if that succeeds.
     */
    @Override
    public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
            return;
        }
        if (isRecording()) {
            stopRecordWithToast(callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Settings need no SD card, but a running recording is stopped first in the same way as for
     * the media list.
     */
    @Override
    public void doOpenDrSettings(DrHelper.CommandCallback callback) {
        if (isRecording()) {
            stopRecordWithToast(callback);
        } else {
            callback.onSuccess();
        }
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
     * Changes only the cached settings object and sends nothing to the device; it does nothing
     * before DeviceKit.settings has been loaded.
     */
    @Override
    public void soundIndicator(String val) {
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings != null) {
            settings.soundIndicator = val;
        }
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getMediaCodecConfig();
    }

    /**
     * Refreshes DeviceKit.sdcardStatus before playback and then puts the device in movie mode. If
     * the SD status request fails, the mode is left unchanged.
     */
    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse res) {
                DeviceKit.sdcardStatus = res.sdstatus;
                switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * _onPreAction runs on the calling thread. The success or failure call and the final
     * _onActionDone all run on a new worker thread, so a listener has to move any UI work to the
     * main thread itself.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        new Thread() {
            @Override
            public void run() {
                List<String> dirNameList = new ArrayList<String>();
                // Each type maps to a front folder and its Rear_ counterpart: 0 Normal, 1 Event, 2
                // VTL, 3 Photo. Any other type fails and still calls _onActionDone before
                // returning.
                switch (type) {
                    case 1:
                        dirNameList.add("Event");
                        dirNameList.add("Rear_Event");
                        break;
                    case 0:
                        dirNameList.add("Normal");
                        dirNameList.add("Rear_Normal");
                        break;
                    case 2:
                        dirNameList.add("VTL");
                        dirNameList.add("Rear_VTL");
                        break;
                    case 3:
                        dirNameList.add("Photo");
                        dirNameList.add("Rear_Photo");
                        break;
                    default:
                        listener._onActionFailed("Get Dir file list faild!");
                        listener._onActionDone();
                        return;
                }
                List<MediaFile> mediaFiles = new ArrayList<>();
                // Set when at least one folder could not be counted, which is the only case in
                // which getDirFiles returns null.
                boolean isTempFail = false;
                for (String dirName : dirNameList) {
                    List<MediaFile> dirFiles = getDirFiles(dirName);
                    if (dirFiles != null) {
                        mediaFiles.addAll(dirFiles);
                    } else {
                        isTempFail = true;
                    }
                }
                // The listing fails only when no files were found and at least one folder failed.
                // For example, Normal returning 3 files while Rear_Normal fails still succeeds
                // with 3 items, and two empty folders succeed with an empty list.
                if (mediaFiles.size() == 0 && isTempFail) {
                    listener._onActionFailed("Get Dir file list faild!");
                } else {
                    List<MediaItem> mediaItems = new ArrayList<>();
                    long startTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "Featch file info start");
                    // Conversion keeps folder order, so front files come before rear ones. The
                    // time of each toMediaItem call is logged.
                    for (MediaFile f : mediaFiles) {
                        long stime = System.currentTimeMillis();
                        mediaItems.add(f.toMediaItem());
                        LogUtils.d(TAG, "Featch file info time:" + (System.currentTimeMillis() - stime));
                    }
                    LogUtils.d(TAG, "Featch file info end, total time::" + (System.currentTimeMillis() - startTime));
                    listener._onActionSucceed(mediaItems);
                }
                // Reached after both outcomes, so _onActionDone always follows the success or the
                // failure call.
                listener._onActionDone();

            }
        }.start();

    }

    /**
     * ApiCallback.sync makes the calling thread wait for the device's reply. The type argument
     * does not affect the request.
     */
    @Override
    public int deleteFile(String remoteFilePath, int type) {
        DeviceResponse deviceResponse = DeviceApi.deleteFile(remoteFilePath, ApiCallback.sync());
        return deviceResponse.isOK() ? 1 : -1;
    }

    /**
     * Opens the shared media plugin through Small on its video page in remote mode.
     * startMediaListPhoto and startLocalMediaList differ only in goto_page and local_mode.
     */
    @Override
    public void startMediaListVideo(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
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
    public void startLocalMediaList(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);
    }

    @Override
    public void startSetting(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    /**
     * Each beat sends a synchronous heartbeat. An OK reply runs refreshWorkState so the cached
     * record status and work mode follow the device.
     */
    @Override
    public void startHeartBeat() {
        HisiliconHeartBeatKit.startHeartBeat(new HisiliconHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceResponse response = DeviceApi.sendHeartbeat(ApiCallback.sync());
                if (response.isOK()) {
                    refreshWorkState();
                } else {
                    int status = response.status;
                    // network errors are ignored, any other error disconnects
                    if (status == -100) {
                        LogUtils.d(TAG, "Heartbeat network error. ignore");
                        return;
                    }
                    LogUtils.d(TAG, "Heartbeat error. disconnect:" + status);
                    disConnect();
                }
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        HisiliconHeartBeatKit.stopHeartBeat();
    }

    /**
     * Makes two synchronous requests: the file count, then the inclusive index range 0 to count-1,
     * so a count of 5 asks for indices 0 to 4. Returns null only when the count request fails. A
     * zero count or a failed list request gives an empty list, which loadRemoteFiles treats as
     * success.
     */
    private List<MediaFile> getDirFiles(String dirName) {
        DirFileCountResponse response = DeviceApi.getDirFileCount(dirName, ApiCallback.sync(DirFileCountResponse.class));
        if (response.isOK()) {
            List<MediaFile> mediaFiles = new ArrayList<>();
            int count = response.count;
            LogUtils.d(TAG, "CountResponse count:" + count);
            if (count > 0) {
                FileListResponse fileListResponse = DeviceApi.getDirFileList(dirName, 0, count - 1, ApiCallback.sync(FileListResponse.class));
                if (fileListResponse.isOK()) {
                    LogUtils.d(TAG, "FileListResponse: OK");
                    mediaFiles.addAll(fileListResponse.list);
                }
            }
            return mediaFiles;
        }
        return null;
    }

    /**
     * Sets item.sizeStr from a synchronous file-info request, formatted by
     * MediaUtils.formatFileSize, or to an empty string when the request fails.
     */
    private void fetchFileSize(MediaItem item) {
        FileInfoResponse response = DeviceApi.getFileInfo(item.remotePath, ApiCallback.sync(FileInfoResponse.class));
        if (response.isOK()) {
            item.sizeStr = MediaUtils.formatFileSize(response.size);
        } else {
            item.sizeStr = "";
        }
    }


    /**
     * With no ready SD card this reports success without stopping anything, because stopRecord
     * would fail at once. Otherwise it shows a short toast for either result before passing that
     * result on.
     */
    private void stopRecordWithToast(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onSuccess();
            return;
        }
        stopRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShortSafe("已停止录像");
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * DeviceKit.workMode takes the requested mode only after the device accepts it. On failure the
     * cached mode stays as it was.
     */
    private void setWorkMode(final String mode, final DrHelper.CommandCallback callback) {
        DeviceApi.setWorkMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse res) {
                DeviceKit.workMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }


    /**
     * Maps running "true" to 1 and any other value to 0. For example, an old status of 0 and
     * running "true" gives 1 and triggers NotifyKit.refreshPlayActUI, while an unchanged status
     * does not. workMode is overwritten on every OK reply, and a failed request leaves the cache
     * untouched.
     */
    private static void refreshWorkState() {
        WorkStateResponse response = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
        if (response.isOK()) {
            int oldStatus = DeviceKit.recordStatus;
            int newStatus = response.running.equals("true") ? 1 : 0;
            DeviceKit.recordStatus = newStatus;
            DeviceKit.workMode = response.workMode;
            if (oldStatus != newStatus) {
                NotifyKit.refreshPlayActUI();
            }
        }
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }
}
