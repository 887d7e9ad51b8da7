/*
 * Connects this dashcam model to DrHelper's callback contract. State queries are answered from
 * DeviceKit's static state, and commands are sent through DeviceApi. Recording changes read the
 * current record status before toggling, and the recording flag in DeviceKit changes only after
 * the device reports success. Blocking DeviceApi calls made with ApiCallback.sync run on new
 * threads or inside the heartbeat, so their results reach callbacks on the thread that made the
 * call. The remaining methods open the media and settings screens and return fixed configuration
 * values.
 */
package com.quarero.app.dr.mstar_llht.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_llht.BuildConfig;
import com.quarero.app.dr.mstar_llht.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_llht.device.DeviceKit;
import com.quarero.app.dr.mstar_llht.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.mstar_llht.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar_llht.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar_llht.device.LlhtHeartBeatKit;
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
    private static final String LOG_TAG = "DrCallbackImpl";

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_llht";
    }

    @Override
    public boolean autoPreview() {
        return false;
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
    public boolean enableNetBridge() {
        // Both network flags come from BuildConfig, so they are fixed for each build.
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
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
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public boolean isMultiCam() {
        // Reports multi-camera only when DeviceKit.settings is loaded and lists more than one live
        // RTSP stream. Before settings arrive it returns false, and showCameraId gives the same
        // answer.
        return DeviceKit.settings != null && DeviceKit.settings.liveRtsps.size() > 1;
    }

    @Override
    public boolean showCameraId() {
        return isMultiCam();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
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
    public void startHeartBeat() {
        // Each beat queries the record status synchronously and treats the reply as a liveness
        // check. Success is only logged. Status -100 is taken as a transient network error and
        // ignored. Any other failure status tears the connection down through disConnect.
        LlhtHeartBeatKit.startHeartBeat(new LlhtHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                RecordResponse resp = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                if (resp.isOK()) {
                    DrHelper.addConnectLog("心跳指令执行状态：" + resp.status);
                } else {
                    if (resp.status == -100) {
                        LogUtils.d(LOG_TAG, "Heartbeat network error. ignore");
                    } else {
                        LogUtils.d(LOG_TAG, "Heartbeat error. disconnect:" + resp.status);
                        DrCallbackImpl.this.disConnect();
                    }
                }
            }
        });
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public boolean isRecording(int status) {
        // Any non-zero status counts as recording: 0 gives false, while 1 or any other value gives
        // true. The result is also stored in DeviceKit, so isRecording() and the entry checks see
        // it.
        boolean recording = status != 0;
        DeviceKit.isRecording(recording);

        return recording;
    }

    //-----------------------------------------
    //      commands
    //-----------------------------------------

    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();//未在录像才可以进入回放
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();//未在录像才可以进入设置
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (DrHelper.get().isPlaying()) { //预览中才可以拍照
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
        } else {
            callback.onFailure("请先开启预览");
        }
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);//使用静态记录
                callback.onSuccess();
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Fire-and-forget variant: failures are dropped silently, and only a confirmed start
        // updates the stored recording flag.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);//使用静态记录
            }
        });
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        switchRecording(false, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(false);//使用静态记录
                callback.onSuccess();
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // Reports success at once, without waiting for any result from multiCameraSwitch.
        DeviceKit.multiCameraSwitch();
        callback.onSuccess();
    }

    /**
     * Runs on a new thread so the blocking status query does not hold up the caller.
     */
    public void switchRecording(final boolean isStart, final ApiCallback<DeviceResponse> callback) {
        new Thread() {
            @Override
            public void run() {
                RecordResponse resp = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                if (resp.isOK()) {
                    boolean recording = resp.recording;
                    // Example: if isStart is true and the device is already recording, the status
                    // response is returned as success and no command is sent. If isStart is true
                    // and the device is idle, setRecord(true) is sent, because !recording equals
                    // isStart whenever the else branch is reached.
                    if ((recording && isStart) || (!recording && !isStart)) {
                        callback.onSuccess(resp);//已处于目标状态，直接返回成功
                    } else {
                        DeviceApi.setRecord(!recording, callback);
                    }
                } else {
                    // The failure code passed on is the status from the status query.
                    callback.onFailure(resp.status, "Get Record Status failed");
                }


            }
        }.start();
    }

    @Override
    public void startLocalMediaList(Context act) {
        // The three media-list launchers open the same plugin URI and differ only in their extras.
        // Only this one sets local_mode to true, and goto_page picks the video or photo page.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", true);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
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
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public CustomConfig getMediaCodecConfig(String liveURL) {
        return PlayerConfig.getCustomConfig(liveURL);
    }

    @Override
    public int mediaPageSize() {
        return 16;
    }

    @Override
    public int deleteFile(String path, int type) {

        // the device expects '$' instead of '/' as path separator
        DeviceResponse resp = DeviceApi.deleteFile(path.replaceAll("/", "\\$"), ApiCallback.sync709());

        return resp.isOK() ? 1 : -1;
    }

    @Override
    public void loadRemoteFiles(final int type, final int cameraId, final int page,
                                final int pageSize, final LoadFilesActionListener listener) {
        // _onPreAction runs on the calling thread. The list fetch and every later listener call
        // run on the new thread.
        listener._onPreAction();
        LogUtils.d(LOG_TAG, "loadRemoteFiles, type:" + type + ", camera:" + cameraId);
        new Thread() {
            @Override
            public void run() {
                FileListResponse flResp;
                final int camId;

                String remoteDir;
                // Camera 0 reads the "dir" folder and tags its items with camId 8. Any other
                // cameraId reads "reardir" with camId 6.
                if (cameraId == 0) {
                    camId = 8;
                    remoteDir = "dir";
                } else {
                    camId = 6;
                    remoteDir = "reardir";
                }
                flResp = DeviceApi.getFileList(remoteDir, type, page, pageSize, ApiCallback.sync(FileListResponse.class));
                if (flResp.isOK()) {
                    List<MediaItem> items = new ArrayList<>();
                    for (MediaFile mf : flResp.list) {
                        String name = mf.name;
                        if (name == null || name.endsWith(".format")) {//非媒体文件，忽略
                            continue;
                        }


                        mf.camId = camId;
                        MediaItem item = mf.toMediaItem();
                        items.add(item);

                    }

                    // Cancellation is checked only after the whole list is built. A cancel made
                    // during the request still discards the result and reports failure.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(items);
                    }

                } else {
                    listener._onActionFailed("Can't Get File List");
                }
                // _onActionDone follows both the success callback and the failure callback.
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }
}
