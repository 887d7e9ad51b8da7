/*
 * Implements the DrHelper callback that the shared library calls into. Each request is answered by
 * delegating to DeviceKit for connection and recording state, DeviceApi for device commands,
 * PlayerConfig for player settings and BuildConfig for feature flags. Asynchronous commands report
 * back through the caller's listener or CommandCallback. startRecord and stopRecord also update
 * DeviceKit's recording state after they report success. The class keeps no fields of its own.
 */
package com.quarero.app.dr.jieli.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.jieli.BuildConfig;
import com.quarero.app.dr.jieli.common.config.PlayerConfig;
import com.quarero.app.dr.jieli.device.ApiCallback;
import com.quarero.app.dr.jieli.device.DeviceApi;
import com.quarero.app.dr.jieli.device.DeviceKit;
import com.quarero.app.dr.jieli.device.beans.DeviceResponse;
import com.quarero.app.dr.jieli.device.beans.FileList;
import com.quarero.app.dr.jieli.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String callbackLogTag = "DrCallbackImpl";
    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String fileName, int mediaType) {
        // Uses a synchronous ApiCallback so the device's answer is available before returning. An
        // OK response maps to 1 and anything else maps to -1.
        return DeviceApi.deleteFile(mediaType, fileName, ApiCallback.sync()).isOK() ? 1 : -1;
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
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean enterMediaListCheck() {
        // The media list, and the settings screen below, may be entered only while DeviceKit
        // reports that no recording is in progress.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns whatever status object DeviceKit currently holds in its field. Nothing is
        // fetched from the device here.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig_VM();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveRtspUrl();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String playUrl) {
        // The play URL is ignored, so every URL gets the same codec configuration.
        return PlayerConfig.getMediaCodecConfig();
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // _onPreAction fires before the request is sent. On either outcome the result call runs
        // first and is then followed by _onActionDone.
        listener._onPreAction();
        LogUtils.d(callbackLogTag,"loadRemoteFiles, type:"+type);
        DeviceApi.getFileList(type, new DeviceApi.FileListCallback() {
            @Override
            public void onFailed(String error) {
                listener._onActionFailed(error);
                listener._onActionDone();
            }

            @Override
            public void onSuccess(List<FileList.FileInfo> fileList) {
                List<MediaItem> mediaItems = new ArrayList<>();
                // Converts each FileInfo in list order, so the media items keep the device's
                // ordering. An empty list yields an empty result that still reports success.
                for (FileList.FileInfo info : fileList) {
                    mediaItems.add(info.toMediaItem());
                }
                listener._onActionSucceed(mediaItems);
                listener._onActionDone();
            }
        });
    }

    @Override
    public void release() {
        // PluginHelper.release only unregisters the broadcast receiver, and only if
        // PluginHelper.init has stored a context.
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void soundIndicator(String value) {
        // Only stores the value in DeviceKit.videoMic. No command is sent to the device from here.
        DeviceKit.videoMic = value;
    }

    @Override
    public void startLocalMediaList(Context act) {
        Intent i = Small.getIntentOfUri( "plugin.common.dr/media", act);
        // The three starters open the same media URI and differ only in their extras: local_mode
        // is true with the video page here, while the two below use device mode with the photo or
        // video page.
        i.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        i.putExtra("local_mode", true);
        act.startActivity(i);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        Intent i = Small.getIntentOfUri( "plugin.common.dr/media", act);
        i.putExtra("local_mode", false);
        i.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(i);
    }

    @Override
    public void startMediaListVideo(Context act) {
        Intent i = Small.getIntentOfUri( "plugin.common.dr/media", act);
        i.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        i.putExtra("local_mode", false);
        act.startActivity(i);
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        DeviceApi.startRecord(new ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                // The recording state is set to 1 only on success, and only after the caller's
                // onSuccess has run. On failure the state is left alone and only the message is
                // forwarded.
                callback.onSuccess();
                DeviceKit.isRecording(1);
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Sends start-record without waiting for or reporting the outcome, and does not touch
        // DeviceKit's recording state.
        DeviceApi.startRecord(ApiCallback.async());
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        DeviceApi.stopRecord(new ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                callback.onSuccess();
                // Mirrors startRecord: the state goes to 0 after the caller's success callback.
                DeviceKit.isRecording(0);
            }
        });
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        DeviceApi.startShoot(new ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
                // The device's message is dropped here. after() runs on both outcomes, once the
                // result callback has returned.
                callback.onFailure(null);
                callback.after();
            }

            @Override
            public void onSuccess(DeviceResponse data) {
                callback.onSuccess();
                callback.after();
            }
        });
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override
    public String appID() {
        // This is the same app ID string that PluginHelper.init passes to SignInManager.
        return "com.quarero.app.dr.jieli";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean isMultiCam() {
        return false;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }
}
