/*
 * Adapts the shared DrHelper callback contract to this device, mostly by forwarding to DeviceKit
 * and DeviceApi or returning fixed flags. Blocking device requests, the file listing and the
 * record-status check, run on a new thread each time, and results return through listener or
 * ApiCallback methods. Recording state and camera id live in DeviceKit and are updated only in
 * success callbacks. PluginHelper.init installs an instance into DrHelper.
 */
package com.quarero.app.dr.mstar_sjd.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_sjd.BuildConfig;
import com.quarero.app.dr.mstar_sjd.common.config.PlayerConfig;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.app.dr.mstar_sjd.device.DeviceKit;
import com.quarero.app.dr.mstar_sjd.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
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


    /**
     * The media list may be entered only while the device is not recording; the settings check
     * below uses the same rule.
     */
    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String fileName, int type) {
        // The synchronous callback makes this call block until the device answers. An OK response
        // maps to 1 and anything else to -1; the type argument is not used.
        return DeviceApi.deleteFile(fileName, ApiCallback.sync()).isOK() ? 1 : -1;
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
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public CustomConfig getMediaCodecConfig(String liveURL) {
        return PlayerConfig.getCustomConfig(liveURL);
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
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
    public void loadRemoteFiles(final int type, final int camera, final int page, final int pageSize, final LoadFilesActionListener listener) {
        // Listener order: _onPreAction runs on the caller's thread, then success or failure runs
        // on the worker, then _onActionDone always runs last.
        listener._onPreAction();
        LogUtils.d(LOG_TAG, "loadRemoteFiles, type:" + type +", camera:"+camera);
        new Thread(){
            @Override
            public void run() {
                List<MediaItem> items = new ArrayList<>();
                int camId;
                String path;
                // Camera 0 selects directory "dir" with camId 8; any other value, such as 1,
                // selects "reardir" with camId 2.
                if(camera == 0) {
                    camId = 8;
                    path = "dir";
                }else {
                    camId = 2;
                    path = "reardir";
                }

                FileListResponse response = DeviceApi.getFileList(path, type, page, pageSize, ApiCallback.sync(FileListResponse.class));
                if(response.isOK()) {
                    for(MediaFile mf : response.list){
                        // Each file is stamped with the chosen camId before conversion, so every
                        // MediaItem records which camera's directory it came from.
                        mf.camId = camId;
                        items.add(mf.toMediaItem());
                    }

                    // Cancellation is checked only after the fetch completes, so a cancelled load
                    // still fetches the files but reports failure instead of delivering them.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(items);
                    }
                }else {
                    listener._onActionFailed("Can't Get File List");
                }
                listener._onActionDone();
            }
        }.start();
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
    public void startLocalMediaList(Context context) {
        // Opens the shared media plugin in local mode on the video page; the two methods below
        // differ only in opening remote mode.
        Intent i = Small.getIntentOfUri("plugin.common.dr/media", context);
        i.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        i.putExtra("local_mode", true);
        context.startActivity(i);
    }

    @Override
    public void startMediaListPhoto(Context context) {
        Intent i = Small.getIntentOfUri("plugin.common.dr/media", context);
        i.putExtra("local_mode", false);
        i.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        context.startActivity(i);
    }

    @Override
    public void startMediaListVideo(Context context) {
        Intent i = Small.getIntentOfUri("plugin.common.dr/media", context);
        i.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        i.putExtra("local_mode", false);
        context.startActivity(i);
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // DeviceKit is marked as recording before the caller's onSuccess runs, so the caller sees
        // the new state.
        switchRecording(true, new ApiCallback<DeviceResponse>(){

            @Override
            public void onFailure(int i, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Fire-and-forget start: a failure is ignored and the DeviceKit flag stays as it was.
        switchRecording(true, new ApiCallback<DeviceResponse>(){
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(true);
            }

            @Override
            public void onFailure(int i, String msg) {
            }
        });
    }

    @Override
    public void startSetting(Activity act) {
        Intent intent = new Intent(act, SettingsActivity.class);
        act.startActivity(intent);
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        switchRecording(false, new ApiCallback<DeviceResponse>(){

            @Override
            public void onFailure(int i, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        String newCamId;
        // Toggles the camera: a current id of "rear", matched without regard to case, switches to
        // "front", while null or any other value switches to "rear".
        if(DeviceKit.camId !=null && DeviceKit.camId.equalsIgnoreCase("rear")){
            newCamId = "front";
        }else {
            newCamId = "rear";
        }
        // A final copy is needed so the anonymous callback can read the chosen id.
        final String newCamIdCopy = newCamId;

        DeviceApi.setCamID(newCamId, new ApiCallback<DeviceResponse>(){

            @Override
            public void onFailure(int i, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // The caller is notified before DeviceKit.camId changes, so code in its onSuccess
                // still reads the old camera id.
                callback.onSuccess();
                DeviceKit.camId = newCamIdCopy;
            }
        });
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // A photo is requested only while the preview is playing; otherwise the call fails at once
        // with a message and never reaches the device.
        if(DrHelper.get().isPlaying()){
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>(){

                @Override
                public void onFailure(int i, String msg) {
                    callback.onFailure(msg);
                }

                @Override
                public void onSuccess(DeviceResponse response) {
                    callback.onSuccess();
                }
            });
        }else{
            callback.onFailure("请先开启预览");
        }
    }

    /* Internal Methods */

    public void switchRecording(final boolean recordOnOff, final ApiCallback<DeviceResponse> callback) {
        // Reads the record status synchronously on a new thread. If the device is already in the
        // requested state, it reports success with that status response and sends nothing.
        // Otherwise it sends switchRecord, which toggles recording and reports through the same
        // callback. For example, if the device reports recording and false is requested, a switch
        // is sent.
        new Thread(){
            @Override
            public void run() {
                RecordResponse response = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                if(response.isOK()){
                    // This is the same as response.recording == recordOnOff.
                    if((response.recording && recordOnOff ) || (!response.recording && !recordOnOff)){
                        callback.onSuccess(response);
                    }else{
                        DeviceApi.switchRecord(callback);
                    }
                }else{
                    // The failure carries the status code from the status response, not a code of
                    // its own.
                    callback.onFailure(response.status, "Get Record Status failed");
                }
            }
        }.start();
    }

    @Override
    public boolean isRecording(int recordState) {
        // Any nonzero state counts as recording, so 2 and -1 both give true. The result is also
        // written into DeviceKit.
        boolean isRecording = recordState !=0;
        DeviceKit.isRecording(isRecording);
        return isRecording;
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_sjd";
    }

    @Override
    public boolean autoPreview() {
        return false;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        // Unlike record switching, a camera switch asks callers to reload the player.
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public int mediaPageSize() {
        return 16;
    }

}
