/*
 * Implements the DrHelper callback that the shared dash-cam library calls into. Each request goes
 * either to the device layer (DeviceApi, DeviceKit) or to the cloud API and app screens. Device
 * commands that need a camera mode first go through switchModeMovie, switchModePhoto or
 * switchModePlayback. Each of these skips the device request when DeviceKit already reports that
 * mode, and otherwise calls switchDeviceMode. The cloud path in checkBind runs as a chain: login
 * check, cache refresh, bind list, optional payment check, online check, and then opening the
 * remote screen, with the caller's before() and after() hooks around the asynchronous part.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device.DeviceApi;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager.BindGuideActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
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
import com.quarero.lib.dr.res.utils.DrHelper.CommandCallback;
import com.quarero.lib.dr.res.utils.DrHelper.DrCallback;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state besides the log tag; the state these methods change lives in static
 * fields of DeviceKit and ApiCache and in WakeupKit, so every instance sees and changes the same
 * values.
 */
public class DrCallbackImpl extends DrCallback {
    private static final String TAG = "DrCallbackImpl";

    /**
     * Ensures movie mode, relays the outcome and always follows it with after(). The switch's
     * failure message is dropped, so the caller receives onFailure(null). Used by
     * takePhotoThenNotify after a good capture.
     */
    private void switchMovieThenNotify(final CommandCallback callback) {
        switchModeMovie(new CommandCallback() {
            @Override
            public void onFailure(final String message) {
                callback.onFailure(null);
                callback.after();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }
        });
    }

    /**
     * Last step of the checkBind chain when payment is checked. Every outcome, including failure
     * and cancel, opens the remote screen through startDr4G and then closes the chain with
     * after(). Only success also passes the reported online flag to WakeupKit first.
     */
    private void checkOnlineAndStart(final Activity activity, final CommandCallback callback) {
        ApiRequest.CheckOnlineStatus params = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(params, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onCancel() {
                startDr4G(activity);
                callback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // 出错了也打开设备页
                startDr4G(activity);
                callback.after();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus object) {
                // 用接口结果刷新本地缓存的在线状态
                WakeupKit.setLastOnline(object.online);
                startDr4G(activity);
                callback.after();
            }
        });
    }

    /**
     * Decides from the payment response whether to continue to checkOnlineAndStart. A valid
     * package continues. Otherwise the user gets a device-list prompt whose wording depends on
     * hasFreePackage, and the chain ends with after(). Network failures and server-side errors
     * show a plain dialog with the error text and also end with after(); cancel ends without any
     * dialog.
     */
    private void checkPaymentPackage(final Activity activity, final CommandCallback callback) {
        ApiRequest.CheckPayment params = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(params, new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onCancel() {
                callback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                showMessageDialog(activity, "获取套餐失败，网络错误：" + errorMsg.returnErrMsg);
                callback.after();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                if (response.returnSuccess) {
                    boolean isValid = response.params.vailPackage;
                    // True only when a free package exists and the freePackage flag is false. For
                    // example, isExistFreePackage=true with freePackage=false gives true and the
                    // longer prompt text, while freePackage=true gives false and the short text.
                    boolean hasFreePackage = response.params.isExistFreePackage && !response.params.freePackage;
                    if (!isValid) {
                        if (!hasFreePackage) {
                            showDeviceListPrompt(activity, "没有有效的云空间服务套餐");
                        } else {
                            showDeviceListPrompt(activity, "没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐");
                        }
                        callback.after();
                    } else {
                        // No after() here, because checkOnlineAndStart takes over the callback and
                        // calls after() when its own request ends, so after() still runs once per
                        // chain.
                        checkOnlineAndStart(activity, callback);
                    }
                } else {
                    showMessageDialog(activity, "获取套餐失败，服务器返回错误：" + response.returnErrMsg);
                    callback.after();
                }
            }
        });
    }

    /**
     * After a successful capture the outcome reported to the caller is the outcome of the switch
     * back to movie mode. A failed capture is reported as a failure. The device leaves photo mode
     * either way.
     */
    private void takePhotoThenNotify(final CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, final String message) {
                // The capture failed, but the device is still sent back to movie mode. Whichever
                // way that switch ends, the capture's message is reported, not the switch's
                // message.
                switchModeMovie(new CommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFailure(message);
                        callback.after();
                    }

                    @Override
                    public void onFailure(String switchMsg) {
                        callback.onFailure(message);
                        callback.after();
                    }
                });
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // switchMovieThenNotify reports a failed switch back with a null message and calls
                // after() in both cases, so this path never needs its own after().
                switchMovieThenNotify(callback);
            }
        });
    }

    /**
     * Turns an API error into a user action. Codes in the listed group go through ApiErrorKit and
     * then open the login screen. Anything else gets a dialog chosen by substrings of
     * returnErrMsg, checked in order. A message containing both "Unable to resolve host" and
     * "timeout" therefore gets the host-resolution text.
     */
    private void handleErrorResponse(Activity activity, ApiResponse.BaseResponse errorResponse) {
        // A switch on a null String throws NullPointerException, so a null response or null code
        // is turned into the empty string. No case matches it, so it falls to default, and a null
        // response then reaches the generic unknown-error dialog.
        switch (errorResponse != null && errorResponse.returnErrCode != null ? errorResponse.returnErrCode : "") {
            case "CARNET_0001":
            case "CARNET_0002":
            case "CARNET_0003":
            case "VC_0002":
            case "VC_0003":
            case "VC_0004":
            case "VC_0006":
            case "VC_1006":
            case "VC_1005":
                ApiErrorKit.handleError(errorResponse, "获取列表失败。");
                Small.openUri("login/main", activity);
                break;
            default:
                if (errorResponse != null && errorResponse.returnErrMsg != null) {
                    if (errorResponse.returnErrMsg.contains("Unable to resolve host")) {
                        showMessageDialog(activity, "网络连接异常，请检查手机网络是否正常");
                    } else if (errorResponse.returnErrMsg.contains("timeout")) {
                        showMessageDialog(activity, "网络连接超时，请稍后再试");
                    } else {
                        LogUtils.d(TAG, "returnErrMsg:" + errorResponse.returnErrMsg);
                        showMessageDialog(activity, "遇到未知错误，请稍后再试\n（" + errorResponse.returnErrMsg + ")");
                    }
                } else {
                    showMessageDialog(activity, "未知错误，请稍后再试");
                }
        }
    }

    /**
     * Copies the current token and user name from UserManage, plus the solution, manufacturer and
     * chip values from DRApplication, into the ApiCache singleton, with deviceType fixed to
     * TACHOGRAPH. checkBind calls this only after confirming login, right before requesting the
     * bind list.
     */
    private void refreshApiCache() {
        String token = UserManage.getInstance().getUserToken();
        ApiCache.getInstance().token = token;
        ApiCache.getInstance().deviceType = "TACHOGRAPH";
        ApiCache.getInstance().solutionProvider = DRApplication.solution();
        ApiCache.getInstance().manufacturer = DRApplication.manufacturer();
        ApiCache.getInstance().icChip = DRApplication.icChip();
        ApiCache.getInstance().userName = UserManage.getInstance().getUserName();
    }

    /**
     * Single-button dialog whose button only dismisses it; used when no follow-up screen applies.
     */
    private void showMessageDialog(Activity activity, String msg) {
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(activity);
        builder.setMsg(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Two-button dialog: the negative button only dismisses, and the positive one dismisses and
     * then opens the device list through startDeviceList.
     */
    private void showDeviceListPrompt(final Activity activity, String msg) {
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(activity);
        builder.setMsg(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
     * Sends the mode change to the device. DeviceKit.currentMode is written only after the device
     * confirms, so a failed switch leaves the previous value in place. Callers pass 1 from
     * switchModeMovie, 0 from switchModePhoto and 2 from switchModePlayback. Neither branch calls
     * after(); callers that need it add it themselves.
     */
    private void switchDeviceMode(final int mode, final CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Entry point of the cloud check. When no user is logged in, it opens the login screen and
     * returns false at once without touching the callback. Otherwise it returns true at once and
     * reports progress only through the callback. before() fires from the bind-list request's
     * onStart, and each branch that ends the chain calls after().
     */
    @Override
    public boolean checkBind(final Activity activity, final boolean checkPayment, final CommandCallback callback) {
        if (!UserManage.getInstance().isLogin()) {
            Small.openUri("login/main", activity);
            return false;
        }
        // Runs after the login check, so the token copied into the cache belongs to a logged-in
        // user.
        refreshApiCache();
        Api.getInstance().getBindList(new ApiRequest.GetBindList(), new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onCancel() {
                callback.after();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                handleErrorResponse(activity, errorMsg);
                callback.after();
            }

            @Override
            public void onStart() {
                callback.before();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                // A response flagged unsuccessful goes through the same error handling as a
                // transport failure, so server error codes can also lead to the login screen.
                if (response.returnSuccess) {
                    List<ApiResponse.BindingItem> deviceList = response.data;
                    // A null or empty list shows a toast and opens BindGuideActivity. With at
                    // least one bound device, the device cache is updated first, and then the
                    // chain either goes on to the payment check or ends here when checkPayment is
                    // false.
                    if (deviceList != null && deviceList.size() > 0) {
                        ApiCache.getInstance().updateDeviceCache(response);
                        if (checkPayment) {
                            checkPaymentPackage(activity, callback);
                        } else {
                            callback.after();
                        }
                    } else {
                        ToastUtils.showShort("请先绑定设备");
                        activity.startActivity(new Intent(activity, BindGuideActivity.class));
                        callback.after();
                    }
                } else {
                    handleErrorResponse(activity, response);
                    callback.after();
                }
            }
        });
        return true;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public int deleteFile(String path, int type) {
        // Uses the synchronous callback form, so the response comes back as a return value and is
        // mapped to 1 when isOK() holds and to -1 otherwise.
        DeviceResponse response = DeviceApi.deleteFile(path, ApiCallback.sync());
        return response.isOK() ? 1 : -1;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    /**
     * Requests the stream without waiting for its result, then reads the SD status. Only when that
     * read succeeds is the value stored in DeviceKit.sdcardStatus and the device put in movie
     * mode, and the outcome of that switch goes to the caller. A failed SD read reports onFailure
     * and skips the mode switch.
     */
    @Override
    public void doEnterPlay(final CommandCallback callback) {
        DeviceApi.requestStream(ApiCallback.async());
        DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.sdcardStatus = response.value;
                switchModeMovie(callback);
            }
        });
    }

    @Override
    public void doExitPlay() {
        DeviceApi.releaseStream(ApiCallback.async());
    }

    @Override
    public void doOpenDrMediaList(final CommandCallback callback) {
        // When DeviceKit reports the SD card not ready, it reports onFailure(null) and passes -100
        // to NovaErrorKit.parse before any device request is made.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        // On a failed switch to playback, a toast is shown before the failure message is
        // forwarded; success is forwarded unchanged.
        switchModePlayback(new CommandCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(message);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Feature switches come from BuildConfig, so they are fixed at build time for this app.
     */
    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    /**
     * Both entry checks allow entering only while DeviceKit reports that the device is not
     * recording.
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
    public SettingsStatus fetchAllSettingStatus() {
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

    /**
     * Fetches the device file list and filters it by type before handing it to the listener. Type
     * 0 keeps files that are neither pictures nor events, type 1 keeps non-picture event files and
     * type 3 keeps pictures. Any other type matches no case and yields an empty list. For example,
     * a list with one event video and one photo gives [video] for type 1, [photo] for type 3 and
     * [] for type 0.
     */
    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onFailure(int code, String message) {
                listener._onActionFailed(message);
                listener._onActionDone();
            }

            @Override
            public void onSuccess(FileListResponse response) {
                // A response that is not OK calls neither _onActionSucceed nor _onActionFailed;
                // only _onActionDone follows, which every path calls last.
                if (response.isOK()) {
                    List<MediaItem> resultList = new ArrayList<>();
                    for (MediaFile mediaFile : response.list) {
                        switch (type) {
                            case 0:
                                if (!mediaFile.isPicture() && !mediaFile.isEvent()) {
                                    resultList.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 1:
                                if (!mediaFile.isPicture() && mediaFile.isEvent()) {
                                    resultList.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 3:
                                if (mediaFile.isPicture()) {
                                    resultList.add(mediaFile.toMediaItem());
                                }
                                break;
                        }
                    }
                    listener._onActionSucceed(resultList);
                }
                listener._onActionDone();
            }
        });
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
    public void soundIndicator(String newSoundValue) {
        // The new value is stored only after DeviceKit.settings has been loaded; before that the
        // call does nothing.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = newSoundValue;
        }
    }

    @Override
    public void startDeviceList(Activity activity) {
        Intent intent = new Intent(activity, DeviceListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void startDr4G(Activity activity) {
        LogUtils.d(TAG, "StartDr4G now!");
        Intent intent = new Intent(activity, RemoteMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void startLocalMediaList(Context act) {
        // The three media-list launchers open the same plugin URI and differ only in extras.
        // goto_page is 0 here and for video, 1 for photo, and local_mode is true only in this
        // launcher.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", 1);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    /**
     * Checks the SD card, then switches to movie mode, then starts recording. DeviceKit is marked
     * with recording status 1 only after the device accepts the start, and after onSuccess has
     * been delivered. A failure at any step goes to onFailure with that step's message, and no
     * after() is called on any path.
     */
    @Override
    public void startRecord(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onFailure(final String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(message);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(1);
                    }
                });
            }
        });
    }

    /**
     * Variant without caller feedback. It logs and returns when the SD card is not ready, and
     * starts recording only if the switch to movie mode succeeds. The anonymous callback overrides
     * only onSuccess, and DeviceKit's recording status is not changed here.
     */
    @Override
    public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            LogUtils.d(TAG, "startRecordAsync:SD not ready");
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same sequence as startRecord, ending with recording status 0. An SD card that is not ready
     * is reported as onFailure(null) without calling NovaErrorKit.parse.
     */
    @Override
    public void stopRecord(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        switchModeMovie(new CommandCallback() {
            @Override
            public void onFailure(final String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(message);
                    }

                    @Override
                    public void onSuccess(DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }
                });
            }
        });
    }

    @Override
    public void switchCamera(final CommandCallback callback) {
        // The target camera comes from DeviceKit.getNextCameraMode(). The device result is
        // forwarded as it is, with no mode switch first.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Each mode helper calls onSuccess at once when DeviceKit already reports the wanted mode, so
     * repeated calls cost no device request. Otherwise it passes 1, 0 or 2 to switchDeviceMode.
     */
    @Override
    public void switchModeMovie(final CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(1, callback);
        }
    }

    @Override
    public void switchModePhoto(CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(0, callback);
        }
    }

    @Override
    public void switchModePlayback(CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
        } else {
            switchDeviceMode(2, callback);
        }
    }

    /**
     * SD readiness is checked before the recording state, and both reject before before() is
     * called, so those early failures come without a before/after pair. From before() on, every
     * path ends in after(): either here on a failed photo-mode switch, or through
     * takePhotoThenNotify. The mode switch goes through DrHelper.get() rather than directly
     * through this object.
     */
    @Override
    public void takePhoto(final CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            NovaErrorKit.parse(-100);
            return;
        }
        if (DeviceKit.isRecording()) {
            callback.onFailure("请先停止录制");
        } else {
            callback.before();
            DrHelper.get().switchModePhoto(new CommandCallback() {
                @Override
                public void onFailure(String message) {
                    callback.onFailure(message);
                    callback.after();
                }

                @Override
                public void onSuccess() {
                    takePhotoThenNotify(callback);
                }
            });
        }
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    /**
     * The app id and the capability answers below are constants of this build, not values read
     * from the device.
     */
    @Override
    public String appID() {
        return "com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    /**
     * Maps a numeric setting id to its string key through a fixed table, and returns null for any
     * id not listed. For example, 2007 gives "sound_indicator", while 9999 gives null.
     */
    @Override
    public String getElementKey(int id) {
        String key = null;
        switch (id) {
            case 2011:
                key = "gsensor";
                break;
            case 2003:
                key = "looping_video";
                break;
            case 6001:
                key = "parking_mode";
                break;
            case 8071:
                key = "park_gsensor";
                break;
            case 2004:
                key = "wdr";
                break;
            case 8064:
                key = "collision_alarm";
                break;
            case 8062:
                key = "malfunction_remind";
                break;
            case 8061:
                key = "upgrade_check";
                break;
            case 2007:
                key = "sound_indicator";
                break;
            case 2008:
                key = "timestamp";
                break;
            case 1002:
                key = "photo_resolution";
                break;
            case 2012:
                key = "record_mode";
                break;
            case 3038:
                key = "movie_park";
                break;
        }
        return key;
    }

    @Override
    public boolean isMultiCam() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startHeartBeat() {
        // empty
    }

    @Override
    public void stopHeartBeat() {
        // empty
    }
}
