/*
 * Implements the drive-recorder callback hooks for a 4G-capable dashcam app, backed by the cloud
 * `Api`, the device command layer `DeviceApi`, and static device state in `DeviceKit`. The cloud
 * entry path is a chain: `checkBind` fills `ApiCache`, requests the bind list, optionally runs
 * `checkPaymentPackage`, then `checkOnlineThenStartDr4G`, which opens the remote screen. Each
 * chain step that ends the chain calls `cb.after()` exactly once. Device commands first go through
 * the mode-switch helpers, which skip the device request when the device is already in the wanted
 * mode. SD readiness is checked before recording and before photo or media-list commands.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.BuildConfig;
import com.quarero.app.dr.novatek_bszy_rs_4g.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceApi;
import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager.BindGuideActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.NovaHeartBeatKit;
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
 * The class keeps no state of its own besides `TAG`, so every value it reads or writes lives in
 * the `ApiCache`, `DeviceKit`, `UserManage` and `WakeupKit` singletons or statics.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Returns the device to movie mode and reports through `cb`, calling `after()` on both paths.
     * A failed switch is reported as `onFailure(null)`, so the switch's own message is not
     * forwarded.
     */
    private void switchMovieThenFinish(final DrHelper.CommandCallback cb) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                cb.onSuccess();
                cb.after();
            }

            @Override
            public void onFailure(String errMsg) {
                cb.onFailure(null);
                cb.after();
            }

        });
    }

    /**
     * Opens the remote screen whatever the online check returns. Only a successful check updates
     * the last-online flag in `WakeupKit`; after a failure or a cancel, the flag keeps its earlier
     * value. Every branch calls `after()`, because this is the last step of the bind chain.
     */
    private void checkOnlineThenStartDr4G(final Activity activity, final DrHelper.CommandCallback cb) {
        Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                WakeupKit.setLastOnline(response.online);
                startDr4G(activity);
                cb.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                startDr4G(activity);
                cb.after();
            }

            @Override
            public void onCancel() {
                startDr4G(activity);
                cb.after();
            }
        });
    }

    /**
     * Decides whether the user may enter the remote screen. A valid package continues to the
     * online check. Otherwise a dialog offering the device list is shown and the chain ends here.
     */
    private void checkPaymentPackage(final Activity activity, final DrHelper.CommandCallback cb) {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                if (response.returnSuccess) {
                    ApiResponse.CheckPayment.Params p = response.params;
                    boolean hasValidPackage = p.vailPackage;
                    // Example: `freePackage=false` with `isExistFreePackage=true` gives `true`
                    // here, which selects the longer message inviting the user to claim the free
                    // package or buy one. Any other combination selects the short message.
                    boolean noFreePackage = !p.freePackage && p.isExistFreePackage;

                    if (!hasValidPackage) {
                        if (!noFreePackage) {
                            showGoToDeviceListDialog(activity, "没有有效的云空间服务套餐");
                        } else {
                            showGoToDeviceListDialog(activity, "没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐");
                        }
                        // Ends the chain on this branch. The `return` keeps the online check from
                        // starting as well.
                        cb.after();
                        return;
                    }
                    // `after()` is deliberately not called here, because
                    // `checkOnlineThenStartDr4G` calls it on every one of its paths; calling it
                    // here would fire it twice.
                    checkOnlineThenStartDr4G(activity, cb);
                } else {
                    // A response the server marks unsuccessful gets a server-error dialog. A
                    // transport failure in `onFailure` gets a network-error dialog instead. Both
                    // end the chain.
                    showMessageDialog(activity, "获取套餐失败，服务器返回错误：" + response.returnErrMsg);
                    cb.after();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                showMessageDialog(activity, "获取套餐失败，网络错误：" + errorMsg.returnErrMsg);
                cb.after();
            }

            @Override
            public void onCancel() {
                // A cancelled request ends the chain without any dialog.
                cb.after();
            }
        });
    }

    /**
     * Takes a photo and always tries to return to movie mode afterwards. When the photo fails, the
     * photo's error message is reported whether or not the mode switch succeeds, and the switch's
     * own message is discarded.
     */
    private void takePhotoThenFinish(final DrHelper.CommandCallback cb) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                switchMovieThenFinish(cb);
            }

            @Override
            public void onFailure(int errCode, final String errMsg) {
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onSuccess() {
                        cb.onFailure(errMsg);
                        cb.after();
                    }

                    @Override
                    public void onFailure(String switchMsg) {
                        cb.onFailure(errMsg);
                        cb.after();
                    }
                });
            }

        });
    }

    /**
     * Order matters: login-related codes are handled first, by passing the error to `ApiErrorKit`
     * and opening the login route, with no dialog shown. Next comes the message text, and last a
     * generic dialog. Example: code "VC_0002" leads to the login route; a null code with a message
     * containing "Unable to resolve host" shows the network-connection message; a null `errorMsg`
     * or a null message shows the unknown-error dialog.
     */
    private void handleResponseError(Activity activity, ApiResponse.BaseResponse errorMsg) {
        if (errorMsg != null) {
            String errCode = errorMsg.returnErrCode;
            // The null check is required: a Java `switch` on a null `String` throws
            // `NullPointerException`.
            if(errCode!=null) {
                // Codes that require the user to log in again
                switch (errCode) {
                    case "CARNET_0001":
                    case "CARNET_0002":
                    case "CARNET_0003":
                    case "VC_0002":
                    case "VC_0003":
                    case "VC_0004":
                    case "VC_0006":
                    case "VC_1005":
                    case "VC_1006":
                        ApiErrorKit.handleError(errorMsg, "获取列表失败。");
                        Small.openUri("login/main", activity);
                        return;
                }
            }

            String msg = errorMsg.returnErrMsg;
            if(msg!=null) {
                if(msg.contains("Unable to resolve host")) {
                    msg = "网络连接异常，请检查网络连接";
                    showMessageDialog(activity, msg);

                } else {
                    showMessageDialog(activity, errorMsg.returnErrMsg);
                }
                // This `return` keeps the generic unknown-error dialog from also appearing once a
                // message has been shown.
                return;
            }
        }
        showMessageDialog(activity, "未知错误，请稍后再试");
    }

    /**
     * Must run before the bind-list request so the cached token and user name match the currently
     * logged-in user. Each field is overwritten on every call; `deviceType` is always the fixed
     * value "TACHOGRAPH".
     */
    private void initApiCache() {
        ApiCache.getInstance().token = UserManage.getInstance().getUserToken();
        ApiCache.getInstance().deviceType = "TACHOGRAPH";
        ApiCache.getInstance().solutionProvider = DRApplication.solution();
        ApiCache.getInstance().manufacturer = DRApplication.manufacturer();
        ApiCache.getInstance().icChip = DRApplication.icChip();
        ApiCache.getInstance().userName = UserManage.getInstance().getUserName();
    }

    /**
     * Shows a one-button dialog whose confirm button only dismisses it.
     */
    private void showMessageDialog(Activity activity, String msg) {
        new TimaMsgDialog.Builder(activity)
                .setMsg(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows a two-button dialog. Cancel only dismisses it; the positive button dismisses it and
     * then opens the device list through `startDeviceList`, using the captured `activity`.
     */
    private void showGoToDeviceListDialog(final Activity activity, String msg) {
        new TimaMsgDialog.Builder(activity)
                .setMsg(msg)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDeviceList(activity);
                    }
                })
                .show();
    }

    // Device modes: 0 = photo, 1 = movie, 2 = playback
    private void switchDeviceMode(final int deviceMode, final DrHelper.CommandCallback cb) {
        // `DeviceKit.currentMode` is written only after the device confirms the switch. On failure
        // it keeps its old value and only the error message is passed to `cb`.
        DeviceApi.switchDeviceMode(deviceMode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = deviceMode;
                cb.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }

        });
    }

    @Override
    public boolean enableNetBridge() {
        // The value is fixed at build time through `BuildConfig`, not read at runtime.
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean checkBind(final Activity activity, final boolean checkPackage, final DrHelper.CommandCallback cb) {
        if (!UserManage.getInstance().isLogin()) {
            Small.openUri("login/main", activity);
            return false;
        }
        initApiCache();
        Api.getInstance().getBindList(new ApiRequest.GetBindList(), new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                cb.before();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                if (response.returnSuccess) {
                    List<ApiResponse.BindingItem> data = response.data;
                    // A null list and an empty list are treated alike: a toast asks the user to
                    // bind a device, and the bind guide screen opens.
                    if (data != null && data.size() > 0) {
                        // The device cache is updated from this response before the package check
                        // begins.
                        ApiCache.getInstance().updateDeviceCache(response);
                        // When `checkPackage` is false, the chain stops after the cache update and
                        // the remote screen is not opened.
                        if (checkPackage) {
                            checkPaymentPackage(activity, cb);
                        } else {
                            cb.after();
                        }
                    } else {
                        ToastUtils.showShort("请先绑定设备");
                        activity.startActivity(new Intent(activity, BindGuideActivity.class));
                        cb.after();
                    }
                } else {
                    // The unsuccessful response is passed as a `BaseResponse`, so its own error
                    // code can send the user to login.
                    handleResponseError(activity, response);
                    cb.after();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                handleResponseError(activity, errorMsg);
                cb.after();
            }

            @Override
            public void onCancel() {
                cb.after();
            }
        });
        return true;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String fileName, int type) {
        // Uses the synchronous callback form and maps the result to 1 when `isOK()` is true and -1
        // otherwise. The `type` argument is not used.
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
    public void doEnterPlay(final DrHelper.CommandCallback cb) {
        // The stream request runs with a fire-and-forget async callback. Its outcome does not
        // affect `cb`; only the SD status query decides it.
        DeviceApi.requestStream(ApiCallback.async());
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // The SD status is stored before the mode switch so later `isSDReady` checks can
                // use it. A failed query reports the error and skips the switch.
                DeviceKit.sdcardStatus = response.value;
                switchModeMovie(cb);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }

        });
    }

    @Override
    public void doExitPlay() {
        // Releases the stream with a fire-and-forget callback, so nothing reports whether the
        // release succeeded.
        DeviceApi.releaseStream(ApiCallback.async());
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback cb) {
        // When the card is not ready, `cb` gets a null message before the device error is parsed,
        // and no mode switch is attempted.
        if (!DeviceKit.isSDReady()) {
            cb.onFailure(null);
            // -100: SD card not ready
            NovaErrorKit.parse(-100);
            return;
        }
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                cb.onSuccess();
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed switch shows a toast and also forwards the message, so callers should
                // not show a second toast of their own.
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                cb.onFailure(errMsg);
            }

        });
    }

    @Override
    public boolean enterMediaListCheck() {
        // Entry to the media list is refused while the device is recording; `enterSettingsCheck`
        // below applies the same rule.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns the stored field as it is; no request is sent to the device.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        // The `url` argument is not used; every URL gets the same codec configuration.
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
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(final int fileType, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + fileType);

        DeviceApi.getFileList(fileType, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d(TAG, "FileListResponse:" + "response:" + response + " /type:" + fileType);
                if (response.isOK()) {
                    List<MediaItem> items = new ArrayList<>();
                    // Each file is filtered by `fileType`. Example: for a list holding one event
                    // video and one picture, type 0 yields nothing, type 1 yields the video, and
                    // type 3 yields the picture. Any other type, such as 2, yields an empty list
                    // that is still passed to `_onActionSucceed`.
                    for (MediaFile item : response.list) {
                        switch (fileType) {
                            // normal videos
                            case 0: {
                                if (!item.isPicture() && !item.isEvent()) {
                                    items.add(item.toMediaItem());
                                }
                                break;
                            }
                            // event videos
                            case 1: {
                                if (!item.isPicture() && item.isEvent()) {
                                    items.add(item.toMediaItem());
                                }
                                break;
                            }
                            // pictures
                            case 3: {
                                if (item.isPicture()) {
                                    items.add(item.toMediaItem());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    listener._onActionSucceed(items);
                }
                listener._onActionDone();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                listener._onActionFailed(errMsg);
                listener._onActionDone();
            }
        });
    }

    @Override
    public void release() {
        // Delegates cleanup to `PluginHelper`; the device connection and heartbeat are not touched
        // here.
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void soundIndicator(String newSoundValue) {
        // The new value is stored only when settings have already been loaded into `DeviceKit`;
        // otherwise it is dropped.
        if (null != DeviceKit.settings) {
            DeviceKit.soundIndicator = newSoundValue;
        }
    }

    @Override
    public void startDeviceList(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceListActivity.class));
    }

    @Override
    public void startDr4G(Activity activity) {
        LogUtils.d(TAG, "StartDr4G now!");
        activity.startActivity(new Intent(activity, RemoteMainActivity.class));
    }

    @Override
    public void startHeartBeat() {
        // Each beat sends the heartbeat with the synchronous callback form, so a beat returns only
        // after the send completes.
        NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void startLocalMediaList(Context context) {
        // The three media-list launchers share one route and differ only in extras. This one sets
        // `local_mode` to true with page 0; the photo launcher sets remote mode with page 1; the
        // video launcher sets remote mode with page 0.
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

    @Override
    public void startRecord(final DrHelper.CommandCallback cb) {
        // Requires a ready SD card, then makes sure the device is in movie mode, then starts
        // recording. Recording status 1 is stored only after the device confirms, and after
        // `cb.onSuccess()` has run.
        if (!DeviceKit.isSDReady()) {
            cb.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        cb.onSuccess();
                        DeviceKit.isRecording(1);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        cb.onFailure(errMsg);
                    }

                });
            }

            @Override
            public void onFailure(String errMsg) {
                cb.onFailure(errMsg);
            }

        });
    }

    @Override
    public void startRecordAsync() {
        // Same steps as `startRecord` but with no caller to notify. An unready card is only
        // logged, and only `onSuccess` is overridden for the mode switch.
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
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
        NovaHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback cb) {
        // Unlike `startRecord`, an unready card fails with a null message without passing -100 to
        // `NovaErrorKit`. Recording status 0 is stored only after the device confirms the stop.
        if (!DeviceKit.isSDReady()) {
            cb.onFailure(null);
            return;
        }
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        cb.onSuccess();
                        DeviceKit.isRecording(0);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        cb.onFailure(errMsg);
                    }

                });
            }

            @Override
            public void onFailure(String errMsg) {
                cb.onFailure(errMsg);
            }

        });
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback cb) {
        // The target camera comes from `DeviceKit.getNextCameraMode()`. No camera state is updated
        // here after the device confirms.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                cb.onSuccess();
            }

        });
    }

    @Override
    public void switchModeMovie(final DrHelper.CommandCallback cb) {
        // When the device is already in movie mode, `cb.onSuccess()` runs synchronously and no
        // device request is sent. Otherwise mode 1 is requested. The photo and playback variants
        // below follow the same pattern with modes 0 and 2.
        if (DeviceKit.isMovieMode()) {
            cb.onSuccess();
            return;
        }
        switchDeviceMode(1, cb);
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback cb) {
        if (DeviceKit.isPhotoMode()) {
            cb.onSuccess();
            return;
        }
        switchDeviceMode(0, cb);
    }

    @Override
    public void switchModePlayback(DrHelper.CommandCallback cb) {
        if (DeviceKit.isPlaybackMode()) {
            cb.onSuccess();
            return;
        }
        switchDeviceMode(2, cb);
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback cb) {
        // Takes the photo directly, with no mode switch beforehand. A device failure is reported
        // as `onFailure(null)`, so the device's error message is not passed on.
        if (!DeviceKit.isSDReady()) {
            cb.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                cb.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(null);
            }

        });
    }

    @Override
    public boolean isRecording(int status) {
        // Passes `status` straight to `DeviceKit.isRecording(int)` and returns its result.
        return DeviceKit.isRecording(status);
    }


    @Override
    public String appID() {
        // A fixed string equal to this app's package name.
        return "com.quarero.app.dr.novatek_bszy_rs_4g";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    // Maps a device setting command id to its settings element key
    @Override
    public String getElementKey(int eleId) {
        // Any id not listed here returns null, so callers must handle null. Example: 2007 maps to
        // "sound_indicator".
        switch (eleId) {
            case 2012:
                return "record_mode";
            case 2008:
                return "timestamp";
            case 2007:
                return "sound_indicator";
            case 2004:
                return "wdr";
            case 2011:
                return "gsensor";
            case 8061:
                return "upgrade_check";
            case 8062:
                return "malfunction_remind";
            case 3038:
                return "movie_park";
            case 1002:
                return "photo_resolution";
            case 2003:
                return "looping_video";
            case 6001:
                return "parking_mode";
            case 8064:
                return "collision_alarm";
            case 8071:
                return "park_gsensor";
        }
        return null;
    }

    @Override
    public boolean isMultiCam() {
        // Both this and `showEventRecordButton` return constants and do not depend on the
        // connected device.
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }
}
