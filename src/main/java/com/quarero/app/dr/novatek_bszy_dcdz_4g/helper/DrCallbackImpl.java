/*
 * Adapts the Novatek 4G dashcam app to the shared DrHelper.DrCallback interface. State queries are
 * forwarded to static DeviceKit fields and methods. Device commands go through DeviceApi, screens
 * open through explicit intents or Small URIs, and the cloud login, bind and payment checks go
 * through Api. Commands that need a particular device mode first call switchModePhoto,
 * switchModeMovie or switchModePlayback; each of these answers at once when DeviceKit already
 * reports that mode, and otherwise asks the device and records the new mode on success. Callers of
 * takePhoto and checkBind get before() once work starts and after() on every path that follows it.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.device.DeviceApi;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.BindGuideActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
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
 * Holds no state of its own beyond the log tag; connection, mode, recording and SD state are read
 * from and written to DeviceKit, and request identity is written to ApiCache.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_bszy_dcdz_4g";
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    /**
     * The url argument plays no part here; every stream gets the same PlayerConfig codec settings.
     */
    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public boolean autoPreview() {
        return true;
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
    public boolean isConnected() {
        return DeviceKit.isConnected();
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
    public boolean isRecording(int newVal) {
        return DeviceKit.isRecording(newVal);
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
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
    public void startHeartBeat() {}

    @Override
    public void stopHeartBeat() {}

    @Override
    public void release() {
        PluginHelper.release();
    }

    /**
     * Entering the media list is allowed only while DeviceKit reports no recording in progress;
     * settings use the same rule below.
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
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void startDr4G(Activity activity) {
        LogUtils.d(TAG, "StartDr4G now!");
        activity.startActivity(new Intent(activity, RemoteMainActivity.class));
    }

    /**
     * Fetches the device file list for a type and filters it on the client, because the response
     * mixes pictures, event clips and normal clips. The listener always gets _onPreAction first
     * and _onActionDone last. _onActionSucceed fires only when the response is OK; a non-OK
     * response ends with _onActionDone alone and no failure call. A transport failure calls
     * _onActionFailed and then _onActionDone.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                if (response.isOK()) {
                    List<MediaItem> fileList = new ArrayList<>();
                    // Example: given a normal video, an event video and a picture, type 0 keeps
                    // the normal video, type 1 keeps the event video, and type 3 keeps the
                    // picture. Any other type, such as 2, matches no case and yields an empty list
                    // that is still passed to _onActionSucceed.
                    for (MediaFile item : response.list) {
                        switch (type) {
                            case 0: // normal
                                if (!item.isPicture() && !item.isEvent()) {
                                    fileList.add(item.toMediaItem());
                                }
                                break;
                            case 1: // event
                                if (!item.isPicture() && item.isEvent()) {
                                    fileList.add(item.toMediaItem());
                                }
                                break;
                            case 3: // photo
                                if (item.isPicture()) {
                                    fileList.add(item.toMediaItem());
                                }
                                break;
                            default:
                        }
                    }
                    listener._onActionSucceed(fileList);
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
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    /**
     * Hands back the status object DeviceKit holds at this moment; no device request is made here.
     */
    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    /**
     * The stream request is sent without waiting on its result. The SD status query then decides
     * the outcome: its value is cached in DeviceKit.sdcardStatus and the device is moved to movie
     * mode, so the caller's callback succeeds only once movie mode is reached. A failed SD query
     * reports failure and skips the mode switch.
     */
    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.requestStream(ApiCallback.async());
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
    public void doExitPlay() {
        DeviceApi.releaseStream(ApiCallback.async());
    }

    @Override
    public boolean isMultiCam() {
        return false;
    }

    /**
     * Opens the shared media plugin on page 0 with local_mode true; startMediaListPhoto and
     * startMediaListVideo use the same URI with local_mode false.
     */
    @Override
    public void startLocalMediaList(Context activity) {
        Intent it = Small.getIntentOfUri("plugin.common.dr/media", activity);
        it.putExtra("goto_page", 0);
        it.putExtra("local_mode", true);
        activity.startActivity(it);
    }

    /**
     * Maps numeric setting ids to the string keys used for settings elements. Example: 2008
     * returns "timestamp". Any id not listed falls through and returns null, so callers must
     * handle a missing key.
     */
    @Override
    public String getElementKey(int type) {
        switch (type) {
            case 1002:
                return "photo_resolution";
            case 2003:
                return "looping_video";
            case 6001:
                return "parking_mode";
            case 2011:
                return "gsensor";
            case 2012:
                return "record_mode";
            case 2007:
                return "sound_indicator";
            case 2004:
                return "wdr";
            case 3038:
                return "movie_park";
            case 2008:
                return "timestamp";
            case 8071:
                return "park_gsensor";
            case 8062:
                return "malfunction_remind";
            case 8064:
                return "collision_alarm";
            case 8061:
                return "upgrade_check";
        }
        return null;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    /**
     * The SD and recording checks fail at once, without before() or after(). Once before() is
     * sent, every later path ends with after(): a failed photo-mode switch reports its message,
     * and otherwise the photo step takes over. The mode switch goes through the DrHelper singleton
     * rather than this class's own method.
     */
    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            // A null message is passed here; the SD error is surfaced separately by
            // NovaErrorKit.parse with its own code.
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        if (DeviceKit.isRecording()) {
            callback.onFailure("请先停止录制");
            return;
        }
        callback.before();
        DrHelper.get().switchModePhoto(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                takePhotoDevice(callback);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
                callback.after();
            }
        });
    }

    /**
     * Recording is started only in movie mode, so a mode switch is chained in first. A failure at
     * either step reaches the caller as onFailure with that step's message. This flow never calls
     * before() or after().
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
                        // Runs only after callback.onSuccess returns, and its boolean result is
                        // ignored.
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
     * A fire-and-forget form of startRecord with no result to the caller: a missing SD card is
     * only logged. Only onSuccess is overridden, so a failed mode switch falls to
     * CommandCallback's own onFailure.
     */
    @Override
    public void startRecordAsync() {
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

    /**
     * Unlike startRecord, a missing SD card fails with a null message and no NovaErrorKit call.
     * The device is still moved to movie mode before the stop command is sent.
     */
    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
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
                        callback.onSuccess();
                        // As in startRecord, this runs after the caller is notified and its result
                        // is ignored.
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

    /**
     * The mode is checked against DeviceKit's cached value, so when the cache already says photo
     * mode no request reaches the device. The movie and playback variants follow the same pattern
     * with their own mode numbers.
     */
    @Override
    public void switchModePhoto(DrHelper.CommandCallback listener) {
        if (DeviceKit.isPhotoMode()) {
            listener.onSuccess();
            return;
        }
        switchDeviceMode(0, listener); // photo mode
    }

    @Override
    public void switchModePlayback(DrHelper.CommandCallback listener) {
        if (DeviceKit.isPlaybackMode()) {
            listener.onSuccess();
            return;
        }
        switchDeviceMode(2, listener); // playback mode
    }

    @Override
    public void switchModeMovie(final DrHelper.CommandCallback listener) {
        if (DeviceKit.isMovieMode()) {
            listener.onSuccess();
            return;
        }
        switchDeviceMode(1, listener); // movie mode
    }

    /**
     * The new value is dropped while DeviceKit.settings is null; otherwise it is only cached in
     * DeviceKit, and no device command is sent.
     */
    @Override
    public void soundIndicator(String newSoundValue) {
        if (DeviceKit.settings == null) return;
        DeviceKit.soundIndicator = newSoundValue;
    }

    /**
     * The target camera comes from DeviceKit.getNextCameraMode(), and nothing here updates the
     * cached camera after success.
     */
    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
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
     * Opening the device media list needs playback mode. If that switch fails, the user sees a
     * toast asking them to retry later before the caller's onFailure runs.
     */
    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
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

    /**
     * The response returned by the call is checked directly, giving 1 when it is OK and -1
     * otherwise; the type argument is not consulted.
     */
    @Override
    public int deleteFile(String dir, int type) {
        return DeviceApi.deleteFile(dir, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void startMediaListPhoto(Context activity) {
        Intent it = Small.getIntentOfUri("plugin.common.dr/media", activity);
        it.putExtra("local_mode", false);
        it.putExtra("goto_page", 1);
        activity.startActivity(it);
    }

    @Override
    public void startMediaListVideo(Context activity) {
        Intent it = Small.getIntentOfUri("plugin.common.dr/media", activity);
        it.putExtra("goto_page", 0);
        it.putExtra("local_mode", false);
        activity.startActivity(it);
    }

    @Override
    public void startDeviceList(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceListActivity.class));
    }

    /**
     * 检查登录与绑定状态，有绑定设备且 switchToPageCheckStep 为 true 时继续套餐检查
     *
     * @return 未登录时返回 false
     */
    @Override
    public boolean checkBind(final Activity activity, final boolean switchToPageCheckStep, final DrHelper.CommandCallback wakeupCallback) {
        // Without a login, the login page opens and false is returned before any request or
        // callback, so wakeupCallback gets neither before() nor after().
        if (!UserManage.getInstance().isLogin()) {
            Small.openUri("login/main", activity);
            return false;
        }

        // ApiCache is refreshed from the current user on every call, before the bind list request
        // is issued.
        fillApiCache();
        Api.getInstance().getBindList(new ApiRequest.GetBindList(), new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onCancel() {
                wakeupCallback.after();
            }

            @Override
            public void onStart() {
                wakeupCallback.before();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList result) {
                if (result.returnSuccess) {
                    List<ApiResponse.BindingItem> listData = result.data;
                    // An empty or missing bind list counts as "not bound": a toast appears, the
                    // bind guide opens, and the chain ends here.
                    if (listData == null || listData.size() <= 0) {
                        ToastUtils.showShort("请先绑定设备");
                        activity.startActivity(new Intent(activity, BindGuideActivity.class));
                        wakeupCallback.after();
                        return;
                    }
                    // The device cache is updated only for a non-empty, successful result, before
                    // the optional payment step.
                    ApiCache.getInstance().updateDeviceCache(result);
                    if (switchToPageCheckStep) {
                        checkPaymentStatus(activity, wakeupCallback);
                    } else {
                        wakeupCallback.after();
                    }
                    return;
                }
                // A response with returnSuccess false is treated like a transport failure: it
                // shares the same error handling and always ends the chain with after().
                handleErrorResponse(activity, result);
                wakeupCallback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                handleErrorResponse(activity, error);
                wakeupCallback.after();
            }
        });
        // True means only that the request was sent; the outcome arrives later through
        // wakeupCallback.
        return true;
    }

    /**
     * Returns the device to movie mode after a photo has been taken. The caller hears success only
     * if that switch succeeds; if it fails, the caller gets onFailure with a null message even
     * though the photo command itself succeeded. Both branches end with after().
     */
    private void switchMovieAndNotify(final DrHelper.CommandCallback takePhotoCallback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                takePhotoCallback.onSuccess();
                takePhotoCallback.after();
            }

            @Override
            public void onFailure(String msg) {
                takePhotoCallback.onFailure(null);
                takePhotoCallback.after();
            }
        });
    }

    /**
     * Opens the remote page whatever the outcome: cancel, success and failure all call startDr4G
     * and then after(). Only a successful reply updates WakeupKit with the device's last online
     * flag.
     */
    private void checkOnlineStatusAndStart(final Activity mActivity, final DrHelper.CommandCallback startupCallback) {
        ApiRequest.CheckOnlineStatus checkOnlineStatus = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(checkOnlineStatus, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onCancel() {
                startDr4G(mActivity);
                startupCallback.after();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus result) {
                WakeupKit.setLastOnline(result.online);
                startDr4G(mActivity);
                startupCallback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                startDr4G(mActivity);
                startupCallback.after();
            }
        });
    }

    /**
     * 套餐检查，有可用套餐时继续在线检查并进入远程页面
     */
    private void checkPaymentStatus(final Activity mActivity, final DrHelper.CommandCallback startupCallback) {
        // Each outcome ends the startup chain with after(), except a valid package, which hands
        // the callback to checkOnlineStatusAndStart; that step then calls after().
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onCancel() {
                startupCallback.after();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment result) {
                if (result.returnSuccess) {
                    // The local named freePackage holds vailPackage. When it is true, the online
                    // check runs next; when it is false, a dialog explains there is no valid
                    // package.
                    boolean freePackage = result.params.vailPackage;
                    // Example: isExistFreePackage true and freePackage false gives exitFreePackage
                    // true, so the longer dialog invites the user to claim the free package. If
                    // either differs, the shorter dialog is shown.
                    boolean exitFreePackage = result.params.isExistFreePackage && !result.params.freePackage;
                    if (!freePackage) { // 无可用套餐
                        if (!exitFreePackage) {
                            showDeviceListDialog(mActivity, "没有有效的云空间服务套餐");
                        } else { // 未领取免费套餐
                            showDeviceListDialog(mActivity, "没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐");
                        }
                        startupCallback.after();
                        return;
                    }
                    checkOnlineStatusAndStart(mActivity, startupCallback);
                    return;
                }
                // The server's error text is added to the dialog; transport failures below use the
                // same pattern with a network-error prefix.
                showMessageDialog(mActivity, "获取套餐失败，服务器返回错误：" + result.returnErrMsg);
                startupCallback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                showMessageDialog(mActivity, "获取套餐失败，网络错误：" + error.returnErrMsg);
                startupCallback.after();
            }
        });
    }

    /**
     * Takes the photo while in photo mode, then always tries to return to movie mode, whether the
     * shot worked or not. On a failed shot, the device's error message is reported no matter how
     * the mode switch back turns out.
     */
    private void takePhotoDevice(final DrHelper.CommandCallback takePhotoCallback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                switchMovieAndNotify(takePhotoCallback);
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onSuccess() {
                        takePhotoCallback.onFailure(errorMsg);
                        takePhotoCallback.after();
                    }

                    @Override
                    public void onFailure(String msg) {
                        takePhotoCallback.onFailure(errorMsg);
                        takePhotoCallback.after();
                    }
                });
            }
        });
    }

    /**
     * Three tiers apply. Listed error codes go to ApiErrorKit and then send the user to login. Any
     * other error that has a message gets a dialog chosen by the message text. A null error, or
     * one with no message, gets the generic dialog. Example: code VC_0003 opens login; code null
     * with message "connect timeout" shows the timeout dialog.
     */
    private void handleErrorResponse(Activity mActivity, ApiResponse.BaseResponse errorResult) {
        if (errorResult != null) {
            String errCode = errorResult.returnErrCode;
            if (errCode != null) {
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
                        ApiErrorKit.handleError(errorResult, "获取列表失败。");
                        Small.openUri("login/main", mActivity);
                        return;
                }
            }
            String errMsg = errorResult.returnErrMsg;
            if (errMsg != null) {
                // The host-resolution check comes first, so a message containing both phrases
                // shows the network-unavailable dialog.
                if (errMsg.contains("Unable to resolve host")) {
                    showMessageDialog(mActivity, "网络连接异常，请检查手机网络是否正常");
                } else if (errorResult.returnErrMsg.contains("timeout")) {
                    showMessageDialog(mActivity, "网络连接超时，请稍后再试");
                } else {
                    LogUtils.d(TAG, "returnErrMsg:" + errorResult.returnErrMsg);
                    showMessageDialog(mActivity, "遇到未知错误，请稍后再试\n（" + errorResult.returnErrMsg + ")");
                }
                return;
            }
        }
        showMessageDialog(mActivity, "未知错误，请稍后再试");
    }

    /**
     * 填入常用请求变量，token，userName，solutionProvider，deviceType等
     */
    private void fillApiCache() {
        ApiCache.getInstance().token = UserManage.getInstance().getUserToken();
        // The device type is fixed for this app; the other fields come from the logged-in user and
        // from DRApplication.
        ApiCache.getInstance().deviceType = "TACHOGRAPH";
        ApiCache.getInstance().solutionProvider = DRApplication.solution();
        ApiCache.getInstance().manufacturer = DRApplication.manufacturer();
        ApiCache.getInstance().icChip = DRApplication.icChip();
        ApiCache.getInstance().userName = UserManage.getInstance().getUserName();
    }

    /**
     * A one-button dialog that only dismisses itself, used for errors and the failed payment
     * check.
     */
    private void showMessageDialog(Activity activity, String desc) {
        new TimaMsgDialog.Builder(activity).setMsg(desc).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The positive button dismisses the dialog and then opens the device list, where the user can
     * look at packages; the negative button only dismisses it.
     */
    private void showDeviceListDialog(final Activity activity, String desc) {
        new TimaMsgDialog.Builder(activity).setMsg(desc).setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
     * DeviceKit.currentMode is changed only after the device confirms. A failed switch leaves the
     * cached mode as it was and passes the device's error message to the listener.
     */
    private void switchDeviceMode(final int newMode, final DrHelper.CommandCallback listener) {
        DeviceApi.switchDeviceMode(newMode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = newMode;
                listener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorMsg);
            }
        });
    }
}
