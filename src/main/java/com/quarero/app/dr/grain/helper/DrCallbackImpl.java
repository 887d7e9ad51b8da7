/*
 * Supplies the device-specific side of DrHelper.DrCallback for a single-camera recorder.
 * Connection and recording-state queries pass straight to DeviceKit, device commands go through
 * DeviceApi, and media and settings screens open through intents. Record start and stop both call
 * switchModeMovie first and send the record command only once that succeeds; the callback-based
 * versions then update DeviceKit's recording state. File listing and photo taking report back
 * through the caller's listener or CommandCallback.
 */
package com.quarero.app.dr.grain.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.grain.BuildConfig;
import com.quarero.app.dr.grain.common.config.PlayerConfig;
import com.quarero.app.dr.grain.device.DeviceKit;
import com.quarero.app.dr.grain.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.grain.device.ApiCallback;
import com.quarero.lib.dr.res.devices.grain.device.DeviceApi;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.grain.device.beans.FileInfo;
import com.quarero.lib.dr.res.devices.grain.device.beans.FileList;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Both outcomes end with after(), so the caller can treat it as the final step. The device's
     * error code and message are dropped, and onFailure receives null.
     */
    private void takePhotoWithCallback(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(null);
                callback.after();
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
                callback.after();
            }
        });
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.grain";
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void startLocalMediaList(Context act) {
        // Opens the media plugin on the video page with local_mode true, the only launcher here
        // that sets it.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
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
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    /**
     * Entering the media list or settings is refused while the device records; both checks read
     * the same DeviceKit state.
     */
    @Override
    public boolean enterMediaListCheck() {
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

    /**
     * These are fixed answers for this device: one camera, no event-record button and automatic
     * preview.
     */
    @Override
    public boolean isMultiCam() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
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
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        // Uses the same plugin URI as the other launchers; only the goto_page and local_mode
        // extras differ between them, and the order in which extras are put does not matter.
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
    public void startSetting(Activity act) {
        act.startActivity(new Intent(act, SettingsActivity.class));
    }

    @Override
    public int deleteFile(String fileName, int lockType) {
        // ApiCallback.sync() makes deleteFile return the response itself, so the result is read
        // right here: 1 when the device answers OK, -1 otherwise. The lock type comes before the
        // file name.
        return DeviceApi.deleteFile(
                lockType,
                fileName,
                ApiCallback.sync()
        ).isOK() ? 1 : -1;
    }

    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener action) {
        // _onPreAction runs before the request is sent, and _onActionDone ends both the success
        // and the failure path.
        action._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);

        DeviceApi.getFileList(type, new ApiCallback<FileList>() {
            @Override
            public void onSuccess(FileList response) {
                // A response that is not OK reports neither success nor failure, only done. Null
                // entries are skipped, so a list of three with one null yields two media items.
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    for (FileInfo f : response.list) {
                        if (f == null) continue;
                        list.add(f.toMediaItem());
                    }
                    action._onActionSucceed(list);
                }
                action._onActionDone();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                action._onActionFailed(errorMsg);
                action._onActionDone();
            }
        });
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // switch the device to movie mode first, then start recording
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess() {
                // The record command is sent only after the mode switch succeeds. A failure in
                // either step goes to the same callback.onFailure, carrying either the switch's
                // message or the device's errorMsg.
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        // The caller's onSuccess runs before DeviceKit.isRecording(1) stores the
                        // new state.
                        callback.onSuccess();
                        DeviceKit.isRecording(1);
                    }
                });
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // No failure handler is given for the mode switch, the record command gets
        // ApiCallback.async() instead of a reporting callback, and DeviceKit's recording state is
        // not updated here, unlike startRecord.
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // switch the device to movie mode first, then stop recording
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        // Marks recording as stopped with 0 after the caller's onSuccess, in the
                        // same order as startRecord.
                        DeviceKit.isRecording(0);
                    }
                });
            }
        });
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        takePhotoWithCallback(callback);
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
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
    public void release() {
        // Unregisters PluginHelper's broadcast receiver.
        PluginHelper.release();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        // The url is ignored, so every stream gets the same PlayerConfig settings.
        return PlayerConfig.getMediaCodecConfig();
    }
}
