/*
 * Bridges the DrHelper.DrCallback hooks to this app's device and cloud layers: connection and
 * state queries go to DeviceKit, camera commands go through DeviceApi, and account, binding and
 * payment checks go through Api. Camera commands that need a particular device mode first call
 * switchModeMovie, switchModePhoto or switchModePlayback. Each of these answers at once when
 * DeviceKit already reports that mode, and otherwise asks the device through requestDeviceMode.
 * checkBind runs a chain of steps: login check, ApiCache refresh, bind list, then optionally
 * payment, online status and the remote screen. Results go back through CommandCallback
 * onSuccess/onFailure, with before()/after() around the longer flows.
 */
package com.quarero.app.dr.novatek_jxw_4g.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_4g.BuildConfig;
import com.quarero.app.dr.novatek_jxw_4g.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_jxw_4g.device.DeviceApi;
import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager.BindGuideActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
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
 * Holds no instance state; every piece of shared state it reads or writes lives in the static
 * fields of DeviceKit, ApiCache and WakeupKit.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Reports the outcome of switching back to movie mode and then calls after(). On a failed
     * switch, the switch's own error text is not passed on, because onFailure receives null.
     */
    private void switchMovieAndNotify(final DrHelper.CommandCallback callback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override public void onFailure(String error) {
                callback.onFailure(null);
                callback.after();
            }
        });
    }

    /**
     * Starts RemoteMainActivity whatever the online check returns. Only a successful check records
     * response.online through WakeupKit.setLastOnline before the activity opens. Failure and
     * cancel skip that step but still open the screen and call after().
     */
    private void checkOnlineThenStartDr4G(final Activity activity, final DrHelper.CommandCallback callback) {
        Api.getInstance()
                .checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                        WakeupKit.setLastOnline(response.online);
                        DrCallbackImpl.this.startDr4G(activity);
                        callback.after();
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {
                        DrCallbackImpl.this.startDr4G(activity);
                        callback.after();
                    }

                    @Override
                    public void onCancel() {
                        DrCallbackImpl.this.startDr4G(activity);
                        callback.after();
                    }
                });
    }

    /**
     * Runs when checkBind was asked to go further. A successful reply with a valid package moves
     * on to the online check. A successful reply without one shows the device-list dialog, and a
     * server or network error shows a plain message. Every branch, cancel included, ends in
     * callback.after(), either here or inside checkOnlineThenStartDr4G.
     */
    private void checkPaymentThenProceed(final Activity activity, final DrHelper.CommandCallback callback) {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                if (response.returnSuccess) {
                    boolean vailPackage = response.params.vailPackage;
                    // An offer exists only when a free package exists and the user does not
                    // already have it. For example, isExistFreePackage=true with freePackage=false
                    // gives true, and freePackage=true gives false. That choice decides which of
                    // the two dialog texts below is shown.
                    final boolean hasFreePackageOffer = response.params.isExistFreePackage && !response.params.freePackage;

                    // A valid package takes priority, so the free-offer flag is looked at only
                    // when vailPackage is false.
                    if (vailPackage) {
                        DrCallbackImpl.this.checkOnlineThenStartDr4G(activity, callback);
                    } else if (!hasFreePackageOffer) {
                        DrCallbackImpl.this.showDeviceListDialog(activity, "没有有效的云空间服务套餐");
                        callback.after();
                    } else {
                        DrCallbackImpl.this
                                .showDeviceListDialog(activity, "没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐");
                        callback.after();
                    }
                } else {
                    DrCallbackImpl.this.showMessageDialog(activity, "获取套餐失败，服务器返回错误：" + response.returnErrMsg);
                    callback.after();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                DrCallbackImpl.this.showMessageDialog(activity, "获取套餐失败，网络错误：" + errorMsg.returnErrMsg);
                callback.after();
            }

            @Override
            public void onCancel() {
                callback.after();
            }
        });
    }

    /**
     * After a successful capture the callback reports whether switching back to movie mode
     * worked. A failed capture ends in onFailure whatever the outcome of the mode switch.
     */
    private void takePhotoRequest(final DrHelper.CommandCallback callback) {
        // Take photo
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {

            // A successful capture still has to return the device to movie mode before the caller
            // is told anything, so the result depends on that switch.
            @Override
            public void onSuccess(DeviceResponse ret) {
                DrCallbackImpl.this.switchMovieAndNotify(callback);
            }

            @Override
            public void onFailure(int code, final String error) {
                // The device is moved back to movie mode even after a failed capture. Both
                // outcomes of that switch report the original capture error, not the switch error.
                switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(error);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String switchMsg) {
                        callback.onFailure(error);
                        callback.after();
                    }
                });
            }
        });
    }

    /**
     * Sorts a failed cloud reply into one of three outcomes. Listed error codes send the user to
     * the login page. Otherwise the reply's message is shown. A null response, or one with no
     * message, gets a generic dialog.
     */
    private void handleErrorResponse(Activity activity, ApiResponse.BaseResponse response) {
        // A null response or null code skips the code check and falls through to the message
        // checks below.
        if (response != null && response.returnErrCode != null) {
            switch (response.returnErrCode) {
                case "CARNET_0002":
                case "CARNET_0003":
                case "CARNET_0001":
                case "VC_1006":
                case "VC_0003":
                case "VC_1005":
                case "VC_0002":
                case "VC_0004":
                case "VC_0006":
                    // These codes are passed to ApiErrorKit and then open the login URI. The early
                    // return keeps a second dialog from appearing on top.
                    ApiErrorKit.handleError(response, "获取列表失败。");
                    Small.openUri("login/main", activity);
                    return;
                default:
                    break;
            }
        }

        if (response != null && response.returnErrMsg != null) {
            // A host-resolution failure in the raw message, e.g. "Unable to resolve host ...", is
            // replaced by a network-connection hint. Any other message is shown exactly as the
            // server or client gave it.
            if (response.returnErrMsg.contains("Unable to resolve host")) {
                DrCallbackImpl.this.showMessageDialog(activity, "网络连接异常，请检查网络连接");
            } else {
                DrCallbackImpl.this.showMessageDialog(activity, response.returnErrMsg);
            }

            return;
        }

        DrCallbackImpl.this.showMessageDialog(activity, "未知错误，请稍后再试");
    }

    /**
     * Copies the current user's token and name, plus the fixed device type and the DRApplication
     * platform identifiers, into the shared ApiCache. Because checkBind calls this each time, a
     * change of user between calls is picked up.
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
     * A single-button dialog that only dismisses itself.
     */
    private void showMessageDialog(Activity activity, String msg) {
        new TimaMsgDialog.Builder(activity).setMsg(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * A two-button dialog. Cancel only dismisses; the positive button dismisses and then opens
     * DeviceListActivity through startDeviceList.
     */
    private void showDeviceListDialog(final Activity activity, String msg) {
        new TimaMsgDialog.Builder(activity).setMsg(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton("去查看", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DrCallbackImpl.this.startDeviceList(activity);
            }
        }).show();
    }

    /**
     * DeviceKit.currentMode is set only after the device confirms the switch, and before onSuccess
     * runs, so the callback already sees the new value. On failure currentMode keeps its old value
     * and only onFailure is called. after() is not called here, so the caller handles it.
     */
    private void requestDeviceMode(final int mode, final DrHelper.CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override public void onSuccess(DeviceResponse ret) {
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override public void onFailure(int code, String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Returns false only when the user is not logged in. In that case the login page opens and
     * callback.before()/after() are never called. Otherwise it returns true at once, and the
     * outcome arrives later through the listener.
     */
    @Override public boolean checkBind(final Activity activity, final boolean againstToGetServiceCaseList,
                                       final DrHelper.CommandCallback callback) {
        if (!UserManage.getInstance().isLogin()) {
            Small.openUri("login/main", activity);
            return false;
        }
        this.initApiCache();

        Api.getInstance().getBindList(new ApiRequest.GetBindList(), new ApiNewListener<ApiResponse.GetBindList>() {
            @Override public void onStart() {
                // before() fires when the request starts. Each success, failure and cancel branch
                // below ends with after(), directly or through checkPaymentThenProceed.
                callback.before();
            }

            @Override public void onSuccess(ApiResponse.GetBindList response) {
                if (response.returnSuccess) {
                    // A null or empty bind list counts as "no device bound": a toast is shown and
                    // the bind guide opens instead of the payment check.
                    if (response.data != null && response.data.size() > 0) {
                        // The device cache is updated before the payment check, so later steps
                        // work with the fresh bind list.
                        ApiCache.getInstance().updateDeviceCache(response);
                        if (againstToGetServiceCaseList) {
                            DrCallbackImpl.this.checkPaymentThenProceed(activity, callback);
                        } else {
                            callback.after();
                        }
                    } else {
                        ToastUtils.showShort("请先绑定设备");
                        activity.startActivity(new Intent(activity, BindGuideActivity.class));
                        callback.after();
                    }
                } else {
                    DrCallbackImpl.this.handleErrorResponse(activity, response);
                    callback.after();
                }
            }

            @Override public void onFailure(ApiResponse.BaseResponse errorMsg) {
                DrCallbackImpl.this.handleErrorResponse(activity, errorMsg);
                callback.after();
            }

            @Override public void onCancel() {
                callback.after();
            }
        });

        return true;
    }

    @Override public void connect() {
        DeviceKit.connect();
    }

    /**
     * ApiCallback.sync() makes the response available as the return value, so this call waits for
     * the device. Returns 1 when isOK() and -1 otherwise. The type argument is ignored.
     */
    @Override public int deleteFile(String name, int type) {
        DeviceResponse response = DeviceApi.deleteFile(name, ApiCallback.sync());
        return response.isOK() ? 1 : -1;
    }

    @Override public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override public void disConnect() {
        DeviceKit.disConnect();
    }

    /**
     * Stores the SD card status reported by the device in DeviceKit.sdcardStatus, then hands the
     * callback to switchModeMovie, which completes it. A failed status query reports the error
     * without any mode switch.
     */
    @Override public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override public void onSuccess(DeviceResponse ret) {
                DeviceKit.sdcardStatus = ret.value;
                DrCallbackImpl.this.switchModeMovie(callback);
            }

            @Override public void onFailure(int code, String error) {
                callback.onFailure(error);
            }
        });
    }

    @Override public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // Without a ready SD card the caller receives a null error first, and
        // NovaErrorKit.parse(-100) runs after that.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }

        this.switchModePlayback(new DrHelper.CommandCallback() {
            @Override public void onSuccess() {
                callback.onSuccess();
            }

            // A failed switch to playback shows a toast and also forwards the device error to the
            // caller.
            @Override public void onFailure(String error) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(error);
            }
        });
    }

    @Override public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    /**
     * The media list and settings screens may be entered only while DeviceKit reports no recording
     * in progress.
     */
    @Override public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    /**
     * The url argument is ignored; every stream gets the same codec configuration.
     */
    @Override public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override public boolean handleCustomNotify(int code) {
        return DeviceKit.handleCustomNotify(code);
    }

    @Override public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
    }

    @Override public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override public boolean isMultiCam() {
        return DeviceKit.multCam;
    }

    @Override public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    /**
     * _onPreAction is called before the request. _onActionDone is called last on both success and
     * failure. When the reply is not OK, neither _onActionSucceed nor _onActionFailed is called,
     * only _onActionDone.
     */
    @Override public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override public void onSuccess(FileListResponse ret) {
                if (ret.isOK()) {
                    List<MediaItem> items = new ArrayList<>();
                    // normal videos, event videos, photos
                    for (MediaFile item : ret.list) {
                        // Sorts files by the requested type: 3 keeps pictures, 1 keeps non-picture
                        // event files, and 0 keeps non-picture, non-event files. For example, with
                        // type 1 an event video is kept while a photo and a normal video are both
                        // skipped. Any other type produces an empty list, which is still passed to
                        // _onActionSucceed.
                        switch (type) {
                            case 3:
                                if (item.isPicture()) {
                                    items.add(item.toMediaItem());
                                }
                                break;
                            case 1:
                                if (!item.isPicture() && item.isEvent()) {
                                    items.add(item.toMediaItem());
                                }
                                break;
                            case 0:
                                if (!item.isPicture() && !item.isEvent()) {
                                    items.add(item.toMediaItem());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    listener._onActionSucceed(items);
                }
                listener._onActionDone();
            }

            @Override public void onFailure(int code, String error) {
                listener._onActionFailed(error);
                listener._onActionDone();
            }
        });
    }

    @Override public void release() {
        PluginHelper.release();
    }

    @Override public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override public void soundIndicator(String s) {
        // The value is stored only while DeviceKit.settings is non-null; otherwise the call has no
        // effect.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = s;
        }
    }

    @Override public void startDeviceList(Activity context) {
        context.startActivity(new Intent(context, DeviceListActivity.class));
    }

    @Override public void startDr4G(Activity context) {
        LogUtils.d(TAG, "StartDr4G now!");
        context.startActivity(new Intent(context, RemoteMainActivity.class));
    }

    /**
     * The three media-list launchers share one plugin URI and differ only in their extras. Local
     * mode always opens page 0; the remote photo list uses page 1 and the remote video list uses
     * page 0.
     */
    @Override public void startLocalMediaList(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);
    }

    @Override public void startMediaListPhoto(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", 1);
        context.startActivity(intent);
    }

    @Override public void startMediaListVideo(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", false);
        context.startActivity(intent);
    }

    /**
     * Recording requires a ready SD card and movie mode, in that order. A failure at either the
     * mode switch or the start command is forwarded to the caller with the device's error text.
     */
    @Override public void startRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        this.switchModeMovie(new DrHelper.CommandCallback() {
            @Override public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override public void onSuccess(DeviceResponse ret) {
                        callback.onSuccess();
                        // DeviceKit.isRecording(1) is called only after the caller's onSuccess has
                        // run.
                        DeviceKit.isRecording(1);
                    }

                    @Override public void onFailure(int code, String error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Checks the same SD card condition as startRecord, but only logs when it fails. Only
     * onSuccess is overridden, so a failed mode switch goes to DrHelper.CommandCallback's own
     * onFailure. ApiCallback.async() is handed the start result, so no caller is notified of it.
     */
    @Override public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
            return;
        }
        this.switchModeMovie(new DrHelper.CommandCallback() {
            @Override public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override public void startSetting(Activity context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Unlike startRecord, a missing SD card here reports a null error without calling
     * NovaErrorKit.parse.
     */
    @Override public void stopRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        this.switchModeMovie(new DrHelper.CommandCallback() {
            @Override public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override public void onSuccess(DeviceResponse ret) {
                        callback.onSuccess();
                        // DeviceKit.isRecording(0) is called after onSuccess, mirroring the 1
                        // passed by startRecord.
                        DeviceKit.isRecording(0);
                    }

                    @Override public void onFailure(int code, String error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    @Override public void switchCamera(final DrHelper.CommandCallback callback) {
        // The target camera is whatever DeviceKit.getNextCameraMode() returns at call time. No
        // DeviceKit field is updated on success here.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override public void onSuccess(DeviceResponse ret) {
                callback.onSuccess();
            }

            @Override public void onFailure(int code, String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Requests mode 1, and skips the device request when DeviceKit already reports movie mode.
     * Photo uses 0 and playback uses 2 in the same way.
     */
    @Override public void switchModeMovie(final DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            this.requestDeviceMode(1, callback);
        }
    }

    @Override public void switchModePhoto(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            this.requestDeviceMode(0, callback);
        }
    }

    @Override public void switchModePlayback(DrHelper.CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
        } else {
            this.requestDeviceMode(2, callback);
        }
    }

    /**
     * The SD card check comes first. For example, a missing card with recording on still reports
     * the SD error, not "stop recording first". Neither of those early failures calls before() or
     * after(). The full path calls before() and ends with after() inside takePhotoRequest or the
     * failure branch below.
     */
    @Override public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
        } else if (DeviceKit.isRecording()) {
            callback.onFailure("请先停止录制");
        } else {
            callback.before();
            // The photo-mode switch goes through the object returned by DrHelper.get() rather than
            // directly through this instance.
            DrHelper.get().switchModePhoto(new DrHelper.CommandCallback() {
                @Override public void onSuccess() {
                    DrCallbackImpl.this.takePhotoRequest(callback);
                }

                @Override public void onFailure(String error) {
                    // When the switch to photo mode fails, no capture is attempted. after() is
                    // called here, because takePhotoRequest, which would otherwise call it, never
                    // runs.
                    callback.onFailure(error);
                    callback.after();
                }
            });
        }
    }

    @Override public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override public String appID() {
        return "com.quarero.app.dr.novatek_jxw_4g";
    }

    @Override public boolean autoPreview() {
        return true;
    }

    /**
     * Maps a device command ID to the setting key used for it. Any ID outside the listed cases
     * returns null.
     */
    @Override public String getElementKey(int cmdID) {
        switch (cmdID) {
            case 3101:
                return "parking_guard";
            case 9993:
                return "auto_poweroff";
            case 2003:
                return "video_time";
            case 2002:
                return "movie_size";
            case 2011:
                return "vibration_sensor";
            case 9952:
                return "speaker_volume";
            case 2007:
                return "record_sound";
            case 9968:
                return "parking_monitor";
            case 3008:
                return "language_setting";
        }
        return null;
    }

    /**
     * Reports that the event-record button should not be shown.
     */
    @Override public boolean showEventRecordButton() {
        return false;
    }

    @Override public void startHeartBeat() {
    }

    @Override public void stopHeartBeat() {
    }
}
