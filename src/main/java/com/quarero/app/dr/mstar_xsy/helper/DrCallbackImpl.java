/*
 * Supplies the device-specific answers and commands behind DrHelper's DrCallback hooks. Connection
 * and recording state are read from and written to DeviceKit's static state, and device commands
 * go through DeviceApi. Starting and stopping recording both go through switchRecording, which
 * queries the current status on a new thread and toggles only when needed; DeviceKit's flag is
 * updated once the device confirms. Opening the media list or settings first stops any running
 * recording, then tells the device which mode it is entering. Remote file pages are fetched
 * synchronously on a worker thread and delivered through LoadFilesActionListener hooks.
 */
package com.quarero.app.dr.mstar_xsy.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_xsy.BuildConfig;
import com.quarero.app.dr.mstar_xsy.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_xsy.device.DeviceApi;
import com.quarero.app.dr.mstar_xsy.device.DeviceKit;
import com.quarero.app.dr.mstar_xsy.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_xsy.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Stops recording, then puts the device into settings mode when openSettings is true, or into
     * playback mode otherwise. The caller's onSuccess fires once that mode call returns, whether
     * it succeeded or failed. Only a failure to stop recording reaches the caller's onFailure.
     */
    private void stopRecordBeforeAction(final DrHelper.CommandCallback callback, final boolean openSettings) {
        stopRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShortSafe("已停止录像");
                if (openSettings) {
                    LogUtils.d(TAG, "interfaceSetting in stopRecordBeforeAction");
                    DeviceApi.interfaceSetting(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int status, String msg) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onSuccess(DeviceResponse res) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    LogUtils.d(TAG, "playbackEnter in stopRecordBeforeAction");
                    DeviceApi.playbackEnter(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int status, String msg) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onSuccess(DeviceResponse res) {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String err) {
                ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
                callback.onFailure(err);
            }
        });
    }

    @Override
    public String deviceIP() {
        // Reads the static field at call time, so it reflects whatever DeviceKit last stored.
        return DeviceKit.deviceIP;
    }

    @Override
    public String appID() {
        return "com.quarero.app.dr.mstar_xsy";
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean pauseToPlayActivity() {
        // True only while DeviceKit reports an established connection; connecting or disconnected
        // states give false.
        return isConnected();
    }

    @Override
    public boolean enterSettingsCheck() {
        return true;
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
    public boolean autoPreview() {
        return false;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startSetting(Activity act) {
        Intent intent = new Intent(act, SettingsActivity.class);
        act.startActivity(intent);
    }

    @Override
    public boolean enterMediaListCheck() {
        return true;
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String path) {
        return PlayerConfig.getCustomConfig(path);
    }

    /**
     * Any nonzero code counts as recording: 1 or -1 gives true and 0 gives false. The same flag is
     * stored in DeviceKit before it is returned.
     */
    @Override
    public boolean isRecording(int code) {
        DeviceKit.isRecording(code != 0);
        return code != 0;
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // A picture is requested only while DrHelper reports preview playing. Otherwise the
        // request fails at once without contacting the device.
        if (DrHelper.get().isPlaying())
            DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int status, String msg) {
                    callback.onFailure(msg);
                }

                @Override
                public void onSuccess(DeviceResponse res) {
                    callback.onSuccess();
                }
            });
        else
            callback.onFailure("请先开启预览");
    }

    @Override
    public void startMediaListVideo(Context act) {
        // All three media-list launchers open the same plugin URI and differ only in their extras:
        // video/remote here, photo/remote and video/local below.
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
    public void startLocalMediaList(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // When recording, playback mode is entered inside stopRecordBeforeAction after recording
        // stops. In both branches a failed playbackEnter is still reported to the caller as
        // success.
        if (isRecording()) {
            stopRecordBeforeAction(callback, false);
        } else {
            LogUtils.d(TAG, "playbackEnter in doOpenDrMediaList");
            DeviceApi.playbackEnter(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int status, String msg) {
                    callback.onSuccess();
                }

                @Override
                public void onSuccess(DeviceResponse res) {
                    callback.onSuccess();
                }
            });
        }
    }

    @Override
    public void doOpenDrSettings(final DrHelper.CommandCallback callback) {
        // Same pattern as doOpenDrMediaList, but it enters settings mode through interfaceSetting;
        // a failure there is also reported as success.
        if (isRecording()) {
            stopRecordBeforeAction(callback, true);
        } else {
            LogUtils.d(TAG, "interfaceSetting in doOpenDrSettings");
            DeviceApi.interfaceSetting(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int status, String msg) {
                    callback.onSuccess();
                }

                @Override
                public void onSuccess(DeviceResponse res) {
                    callback.onSuccess();
                }
            });
        }
    }

    @Override
    public void loadRemoteFiles(final int type, final int camera, final int page, final int pageSize, final LoadFilesActionListener listener) {
        // Only _onPreAction runs on the calling thread; every later listener hook is called from
        // the worker thread started below.
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type + ", camera:" + camera);
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> items = new ArrayList<>();
                String path;
                int cam2d;
                // camera 0 is the front camera, any other value the rear one
                if (camera == 0) {
                    cam2d = 8;
                    path = "dir";
                } else {
                    cam2d = 2;
                    path = "reardir";
                }

                // The sync callback makes getFileList return its response directly, so the result
                // is checked inline on this worker thread.
                FileListResponse fileListResponse = DeviceApi.getFileList(path, type, page, pageSize, ApiCallback.sync(FileListResponse.class));
                if (fileListResponse.isOK()) {
                    for (MediaFile file : fileListResponse.list) {
                        // Each file is stamped with the camera id chosen above before it is
                        // converted, so the resulting items keep their camera.
                        file.camId = cam2d;
                        items.add(file.toMediaItem());
                    }

                    // Cancellation is checked only after the whole page has been fetched and
                    // converted. A canceled load reports failure rather than the items.
                    if (DrHelper.get().isCanceled()) {
                        listener._onActionFailed("Get File List Canceled");
                    } else {
                        listener._onActionSucceed(items);
                    }
                } else {
                    listener._onActionFailed("Can't Get File List");
                }

                // Called after both the success and the failure branch, as the last hook of a
                // load.
                listener._onActionDone();
            }
        }.start();
    }

    @Override
    public int mediaPageSize() {
        return 16;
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
    public boolean isConnected() {
        return DeviceKit.isConnected();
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
    public void startRecord(final DrHelper.CommandCallback callback) {
        // Sets DeviceKit's recording flag only after the device confirms, which includes the case
        // where it was already recording. The callback runs on switchRecording's worker thread.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                DeviceKit.isRecording(true);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Fire-and-forget variant: failures are dropped, and a success only updates the recording
        // flag.
        switchRecording(true, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
            }

            @Override
            public void onSuccess(DeviceResponse deviceResponse) {
                DeviceKit.isRecording(true);
            }
        });
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Clears DeviceKit's recording flag only after a confirmed stop; on failure the flag keeps
        // its previous value.
        switchRecording(false, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                DeviceKit.isRecording(false);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void notifyDVRAppEnter(final DrHelper.CommandCallback callback) {
        LogUtils.d(TAG, "notifyDVRAppEnter");
        // Puts the device back into its normal interface mode. The caller always gets onSuccess,
        // even when this call fails.
        DeviceApi.interfaceNormal(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onSuccess();
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void notifyDVRAppExitPlaying(final DrHelper.CommandCallback callback) {
        // Leaving playback of one file returns to the list, so it sends the same playback-enter
        // notice. Unlike the media-list path, failures are passed on to the caller here.
        notifyDVRAppEnterPlayList(callback);
    }

    @Override
    public void notifyDVRAppEnterPlaying(final DrHelper.CommandCallback callback) {
        LogUtils.d(TAG, "notifyDVRAppEnterPlaying");
        DeviceApi.playbackPlaying(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void notifyDVRAppEnterPlayList(final DrHelper.CommandCallback callback) {
        LogUtils.d(TAG, "notifyDVRAppEnterPlay");
        DeviceApi.playbackEnter(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void notifyDVRAppExitPlayList(final DrHelper.CommandCallback callback) {
        LogUtils.d(TAG, "notifyDVRAppExitPlay");
        // This notice and the interface-exit notice below forward the device's failure message to
        // the caller's onFailure.
        DeviceApi.playbackExit(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void notifyDvrAppExit(final DrHelper.CommandCallback callback) {
        LogUtils.d(TAG, "notifyDvrAppExit");
        DeviceApi.interfaceExit(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        String camId = DeviceKit.camId;
        final String newCamId;
        // Toggles the camera id, comparing without regard to case. "rear" or "Rear" gives "front";
        // null, "front" or any other value gives "rear".
        if (camId == null) {
            newCamId = "rear";
        } else if (camId.equalsIgnoreCase("rear")) {
            newCamId = "front";
        } else {
            newCamId = "rear";
        }
        DeviceApi.setCamID(newCamId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(DeviceResponse res) {
                // DeviceKit.camId is updated only after the caller's onSuccess returns, so code
                // inside that callback still sees the old id.
                callback.onSuccess();
                DeviceKit.camId = newCamId;
            }
        });
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns the status object DeviceKit already holds rather than querying the device.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public int deleteFile(String fileName, int type) {
        // Runs synchronously on the calling thread through ApiCallback.sync709(). It returns 1
        // when the response is OK and -1 otherwise.
        return DeviceApi.deleteFile(fileName, ApiCallback.sync709()).isOK() ? 1 : -1;
    }

    /**
     * Because switchRecord takes no target state, the current status is read first and the toggle
     * is sent only when it differs from the wanted state. For example, record=true while already
     * recording passes the status response to onSuccess without sending any command.
     */
    public void switchRecording(final boolean record, final ApiCallback<DeviceResponse> callback) {
        new Thread() {
            @Override
            public void run() {
                RecordResponse statusResponse = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
                if (statusResponse.isOK()) {
                    // already in the wanted state: report success without toggling
                    if ((statusResponse.recording && record) || (!statusResponse.recording && !record))
                        callback.onSuccess(statusResponse);
                    else
                        DeviceApi.switchRecord(callback);
                } else {
                    // A failed status query passes the response's status code with a fixed
                    // message, and no toggle is attempted.
                    callback.onFailure(statusResponse.status, "Get Record Status failed");
                }
            }
        }.start();
    }
}
