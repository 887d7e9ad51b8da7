/*
 * Connects the shared DrHelper.DrCallback hooks to this app's camera device layer (DeviceApi and
 * DeviceKit), its cloud API (Api and ApiCache) and its screens. Device commands are chained
 * asynchronously: photo capture switches the camera to photo mode, shoots and then returns it to
 * movie mode, while recording commands first make sure movie mode is active. Each mode switch is
 * skipped when DeviceKit already reports that mode; otherwise the new mode is written to
 * DeviceKit.currentMode once the camera confirms it. checkBind runs the account flow: login check,
 * ApiCache refresh, bind-list fetch, an optional cloud-package check, an online-status query, and
 * finally the remote main screen.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.BuildConfig;
import com.quarero.app.dr.novatek_jxw_mkx_4g.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceApi;
import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager.BindGuideActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state besides the log tag; all shared state is read from and written to
 * DeviceKit, ApiCache and WakeupKit.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String logTag = "DrCallbackImpl";

    /**
     * Ensures movie mode and then always calls after() once, following either onSuccess or
     * onFailure. The switch's own failure message is dropped and null is passed on, so the caller
     * only learns that the switch failed.
     */
    private void switchMovieModeAndNotify(final DrHelper.CommandCallback callback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(null);
                callback.after();
            }
        });
    }

    /**
     * Maps a numeric setting key to its element key string, for example 2003 gives "video_time"
     * and 9993 gives "auto_poweroff".
     */
    @Override
    public String getElementKey(int key) {
        /**
         * 录像分辨率
         */
        if (key == 2002) {
            return "movie_size";
        }

        /**
         * 循环录像时长
         */
        if (key == 2003) {
            return "video_time";
        }

        /**
         * 震动感应
         */
        if (key == 2011) {
            return "vibration_sensor";
        }

        /**
         * 录音
         */
        if (key == 2007) {
            return "record_sound";
        }

        /**
         * 停车守卫
         */
        if (key == 9991) {
            return "parking_guard";
        }

        /**
         * 停车监控
         */
        if (key == 9992) {
            return "parking_monitor";
        }

        /**
         * 自动关机
         */
        if (key == 9993) {
            return "auto_poweroff";
        }

        /**
         * 语言设置
         */
        if (key == 3008) {
            return "language_setting";
        }

        // Any key not listed above yields null, so callers must handle a null key.
        return null;
    }

    /**
     * Every outcome (success, failure or cancel) opens RemoteMainActivity and then calls after()
     * exactly once. onStart is empty because checkBind has already called before() for this flow.
     */
    private void checkOnlineAndStartDr4G(final Activity activity, final DrHelper.CommandCallback callback) {
        ApiRequest.CheckOnlineStatus data = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(data, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                // The online flag is stored only on success; failure and cancel leave WakeupKit's
                // earlier value in place.
                WakeupKit.setLastOnline(response.online);
                startDr4G(activity);
                callback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                startDr4G(activity);
                callback.after();
            }

            @Override
            public void onCancel() {
                startDr4G(activity);
                callback.after();
            }
        });
    }

    /**
     * Runs only from checkBind when verifyCloud is set and at least one device is bound. Every
     * path ends in exactly one after() call, either here or inside checkOnlineAndStartDr4G.
     */
    private void verifyCloudPackage(final Activity activity, final DrHelper.CommandCallback callback) {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                if (response.returnSuccess) {
                    boolean hasPayedPackage = response.params.vailPackage;
                    // A free package counts only when one exists and freePackage is false. For
                    // example, isExistFreePackage=true with freePackage=false gives true and the
                    // longer message, while freePackage=true gives false and the short one.
                    boolean hasFreePackage = response.params.isExistFreePackage && !response.params.freePackage;
                    if (hasPayedPackage) {
                        checkOnlineAndStartDr4G(activity, callback);
                        // No after() here, because checkOnlineAndStartDr4G calls it when its own
                        // request ends; calling it here too would end the flow twice.
                        return;
                    }
                    if (!hasFreePackage) {
                        showDeviceListDialog(activity, "没有有效的云空间服务套餐");
                    } else {
                        showDeviceListDialog(activity, "没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐");
                    }
                    // Without a paid package the remote screen is not opened; the dialog's
                    // positive button leads to the device list instead.
                    callback.after();
                } else {
                    showMessageDialog(activity, "获取套餐失败，服务器返回错误：" + response.returnErrMsg);
                    callback.after();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // A network failure shows the error text carried in the failure response.
                showMessageDialog(activity, "获取套餐失败，网络错误：" + errorMsg.returnErrMsg);
                callback.after();
            }

            @Override
            public void onCancel() {
                // A cancelled request closes the flow without any dialog.
                callback.after();
            }
        });
    }

    /**
     * Both outcomes of takePhoto lead to the switch back to movie mode. After a successful photo the
     * result passed to the caller is that of the mode switch; a failed photo is passed on as a
     * failure.
     */
    private void takePhotoAndNotify(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                switchMovieModeAndNotify(callback);
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                // The outcome of the switch back to movie mode is ignored here; both branches
                // report the photo's error message, not the switch message.
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(errorMsg);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String switchMsg) {
                        callback.onFailure(errorMsg);
                        callback.after();
                    }
                });
            }
        });
    }

    /**
     * Picks how to report a failed request, in a fixed order: null response, then a listed error
     * code, then the error message, then a generic dialog. For example, code "VC_0003" goes to
     * login even if a message is also present, and a null code with a message containing "Unable
     * to resolve host" shows the network dialog.
     */
    private void handleResponseError(Activity activity, ApiResponse.BaseResponse response) {
        if (response == null) {
            showMessageDialog(activity, "未知错误，请稍后再试");
            return;
        }

        // these codes report the error and send the user to the login page
        if (response.returnErrCode != null) {
            switch (response.returnErrCode) {
                case "CARNET_0001":
                case "CARNET_0002":
                case "CARNET_0003":
                case "VC_0002":
                case "VC_0003":
                case "VC_0004":
                case "VC_0006":
                case "VC_1005":
                case "VC_1006":
                    ApiErrorKit.handleError(response, "获取列表失败。");
                    // Opening the login page comes after ApiErrorKit has handled the response, and
                    // the return stops any dialog from being shown as well.
                    Small.openUri("login/main", activity);
                    return;
            }
        }

        // Reached only when the code is null or not listed, so the listed codes always take
        // precedence over the message text.
        if (response.returnErrMsg != null) {
            if (response.returnErrMsg.contains("Unable to resolve host")) {
                showMessageDialog(activity, "网络连接异常，请检查网络连接");
            } else {
                showMessageDialog(activity, response.returnErrMsg);
            }
            return;
        }

        showMessageDialog(activity, "未知错误，请稍后再试");
    }

    /**
     * Copies the current user's token and name, the DRApplication solution, manufacturer and chip
     * values, and a fixed device type into the ApiCache singleton. checkBind calls it right before
     * the bind-list request, so the cache reflects the user who is logged in at that moment.
     */
    private void updateApiCache() {
        ApiCache.getInstance().token = UserManage.getInstance().getUserToken();
        ApiCache.getInstance().deviceType = "TACHOGRAPH";
        ApiCache.getInstance().solutionProvider = DRApplication.solution();
        ApiCache.getInstance().manufacturer = DRApplication.manufacturer();
        ApiCache.getInstance().icChip = DRApplication.icChip();
        ApiCache.getInstance().userName = UserManage.getInstance().getUserName();
    }

    /**
     * Single-button dialog whose button only dismisses it.
     */
    private void showMessageDialog(Activity activity, String msg) {
        new TimaMsgDialog.Builder(activity).setMsg(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Two-button dialog: the negative button only dismisses it, and the positive one dismisses it
     * and then opens DeviceListActivity through startDeviceList.
     */
    private void showDeviceListDialog(final Activity activity, String msg) {
        new TimaMsgDialog.Builder(activity).setMsg(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("去查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDeviceList(activity);
            }
        }).show();
    }

    /**
     * Sends the mode to the camera and, on success, stores it in DeviceKit.currentMode before
     * calling onSuccess, so the callback runs with the cached mode already updated. On failure
     * currentMode is unchanged and only the message is passed on; the error code is dropped.
     * after() is never called here, so the callers that need it add it themselves.
     */
    private void switchDeviceMode(final int mode, final DrHelper.CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Returns false straight away and opens login when no user is logged in; in that case the
     * callback is never touched. Otherwise it returns true at once and the result arrives
     * asynchronously: before() runs in onStart, and every outcome below ends in exactly one
     * after() call, including the paths through verifyCloudPackage. onSuccess and onFailure of the
     * callback are never called by this flow.
     */
    @Override
    public boolean checkBind(final Activity activity, final boolean verifyCloud, final DrHelper.CommandCallback callback) {
        if (!UserManage.getInstance().isLogin()) {
            Small.openUri("login/main", activity);
            return false;
        }

        // The cache must be refreshed before the request is built, so that it holds the current
        // user's values when the request is made.
        updateApiCache();
        ApiRequest.GetBindList data = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(data, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                callback.before();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                if (response.returnSuccess) {
                    List<ApiResponse.BindingItem> deviceList = response.data;
                    // A null or empty list is treated as "no device bound": the user gets a toast
                    // and the bind guide screen.
                    if (deviceList == null || deviceList.size() <= 0) {
                        ToastUtils.showShort("请先绑定设备");
                        activity.startActivity(new Intent(activity, BindGuideActivity.class));
                        callback.after();
                    } else {
                        // The device cache is updated only when at least one bound device is
                        // returned.
                        ApiCache.getInstance().updateDeviceCache(response);
                        if (verifyCloud) {
                            verifyCloudPackage(activity, callback);
                        } else {
                            callback.after();
                        }
                    }
                } else {
                    // A reply with returnSuccess false goes through the same error reporting as a
                    // transport failure.
                    handleResponseError(activity, response);
                    callback.after();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                handleResponseError(activity, errorMsg);
                callback.after();
            }

            @Override
            public void onCancel() {
                callback.after();
            }
        });

        return true;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String name, int type) {
        // The response is read from the returned value, so the delete request has completed before
        // this method returns. The result is 1 when the response is OK and -1 otherwise.
        DeviceResponse res = DeviceApi.deleteFile(name, ApiCallback.sync());
        return res.isOK() ? 1 : -1;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // Reads the SD card status into DeviceKit.sdcardStatus first, then ensures movie mode; the
        // callback receives the mode switch's result. If the status query fails, the failure is
        // reported and no mode switch is attempted.
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.sdcardStatus = response.value;
                switchModeMovie(callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // Without a ready SD card the callback fails with no message, and code -100 is handed to
        // NovaErrorKit.parse; the mode is left unchanged.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }

        // The media list needs playback mode. A failed switch shows a toast and passes the switch
        // message on.
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String filePath) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public boolean handleCustomNotify(int what) {
        return DeviceKit.handleCustomNotify(what);
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    /**
     * _onPreAction runs before the request and _onActionDone runs last on both the success and
     * failure paths. Files are filtered by type: 0 keeps non-event videos, 1 keeps event videos
     * and 3 keeps pictures, while any other type yields an empty list. For example, with type 1
     * and files [event video, normal video, photo], only the event video is passed on. When the
     * response is not OK, only _onActionDone runs.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d("DrCallbackImpl", "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    for (MediaFile mediaFile : response.list) {
                        switch (type) {
                            case 0:
                                if (!mediaFile.isPicture() && !mediaFile.isEvent()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 1:
                                if (!mediaFile.isPicture() && mediaFile.isEvent()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 3:
                                if (mediaFile.isPicture()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                        }
                    }
                    listener._onActionSucceed(list);
                }
                listener._onActionDone();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener._onActionFailed(errorMsg);
                listener._onActionDone();
            }
        });
    }

    @Override
    public void release() {
        // Releasing is delegated entirely to PluginHelper.
        PluginHelper.release();
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void soundIndicator(String filePath) {
        // The path is stored only once DeviceKit.settings is non-null; before that the call has no
        // effect.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = filePath;
        }
    }

    @Override
    public void startDeviceList(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceListActivity.class));
    }

    @Override
    public void startDr4G(Activity activity) {
        LogUtils.d(logTag, "StartDr4G now!");
        activity.startActivity(new Intent(activity, RemoteMainActivity.class));
    }

    @Override
    public void startHeartBeat() {

    }

    @Override
    public void startLocalMediaList(Context context) {
        // The three media-list launchers open the same plugin URI and differ only in their extras:
        // the local list uses page 0 with local_mode true, the photo list uses page 1 and the
        // video list uses page 0, both with local_mode false.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", 1);
        context.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", false);
        context.startActivity(intent);
    }

    /**
     * Checks the SD card, ensures movie mode and then sends the start command. After success it
     * calls the callback and then passes 1 to DeviceKit.isRecording. before() and after() are not
     * called on this path.
     */
    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }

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
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * Has no callback: it only logs when the SD card is not ready. The start command's result goes
     * to ApiCallback.async(), and only the success branch of the mode switch is overridden here.
     */
    @Override
    public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(logTag, "startRecordAsync:SD not ready");
            return;
        }

        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void stopHeartBeat() {

    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Unlike startRecord and takePhoto, this SD check fails without calling
        // NovaErrorKit.parse.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }

        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        // On success the callback runs first, and then 0 is passed to
                        // DeviceKit.isRecording, matching the 1 passed by startRecord.
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // The target comes from DeviceKit.getNextCameraMode(), and no mode switch is made before
        // the camera switch.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Finishes synchronously when DeviceKit already reports movie mode, so no request is sent;
     * otherwise it asks the camera for mode 1. Photo mode uses 0 and playback mode uses 2 in the
     * two methods below.
     */
    @Override
    public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
            return;
        }

        switchDeviceMode(1, callback);
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
            return;
        }

        switchDeviceMode(0, callback);
    }

    @Override
    public void switchModePlayback(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
            return;
        }

        switchDeviceMode(2, callback);
    }

    /**
     * Without a ready SD card it fails like doOpenDrMediaList. While recording it fails with a
     * message and without before() or after(). Otherwise before() is called, photo mode is
     * requested through DrHelper.get(), and every later path ends in exactly one after() call. For
     * example, if the mode switch succeeds but the capture fails, the camera returns to movie
     * mode, onFailure receives the capture message, and then after() runs.
     */
    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }

        if (DeviceKit.isRecording()) {
            callback.onFailure("请先停止录制");
        } else {
            callback.before();
            DrHelper.get().switchModePhoto(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    takePhotoAndNotify(callback);
                }

                @Override
                public void onFailure(String msg) {
                    callback.onFailure(msg);
                    callback.after();
                }
            });
        }
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public boolean is4G() {
        // Fixed at build time by the BuildConfig flag; the bridge flag below works the same way.
        return BuildConfig.ENABLE_4G;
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
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.multCam;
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
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns the object held in DeviceKit as it is; nothing is fetched when this method is
        // called.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public String appID() {
        // Constant application id that matches this app's package name.
        return "com.quarero.app.dr.novatek_jxw_mkx_4g";
    }

    /**
     * Entering the media list, and entering settings below, is allowed only while DeviceKit
     * reports no recording.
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
    public boolean autoPreview() {
        // Fixed answers: preview always starts automatically, and the event record button is never
        // shown.
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

}
