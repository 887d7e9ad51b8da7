/*
 * Adapts the dashcam's device layer to the shared DrHelper callback contract. Most methods forward
 * straight to DeviceKit, DeviceApi, BuildConfig or PlayerConfig, and the rest open screens through
 * intents. Record commands report success at once. On failure they first ask the device for its
 * real record status, and that answer decides the result and the value written to DeviceKit's
 * recording flag. Remote listing builds a folder path, fetches the listing, and parses each entry
 * into a FileInfo whose URLs depend on DeviceKit.brand and the media type. The results are handed
 * to the listener as MediaItems, using DeviceKit statics (brand, httpPort, folder paths) read at
 * the time of each call.
 */
package com.quarero.app.dr.ambarella_qx.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.ambarella_qx.BuildConfig;
import com.quarero.app.dr.ambarella_qx.common.config.PlayerConfig;
import com.quarero.app.dr.ambarella_qx.device.ApiCallback;
import com.quarero.app.dr.ambarella_qx.device.DeviceApi;
import com.quarero.app.dr.ambarella_qx.device.DeviceKit;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.FileInfo;
import com.quarero.app.dr.ambarella_qx.device.beans.LSFiles;
import com.quarero.app.dr.ambarella_qx.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.ambarella_qx.utils.AbaxErrorKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dr回调
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    /**
     * Log tag used by loadRemoteFiles and its response handler.
     */
    private static final String TAG = "DrCallbackImpl";

    /**
     * Static entry points to the private helpers, called from inside the anonymous callback with
     * DrCallbackImpl.this.
     */
    public static void invokeFillUrlsWithThumbs(DrCallbackImpl impl, int type, String key, FileInfo fi, String httpPreFix) {
        impl.fillUrlsWithThumbs(type, key, fi, httpPreFix);
    }

    public static void invokeFillUrls(DrCallbackImpl impl, int type, String key, FileInfo fi, String httpPreFix) {
        impl.fillUrls(type, key, fi, httpPreFix);
    }

    public static void invokeCheckRecordStatus(DrCallbackImpl impl, DrHelper.CommandCallback callback, boolean expectRecording, int errorNo, String msg) {
        impl.checkRecordStatus(callback, expectRecording, errorNo, msg);
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns whatever object the static DeviceKit.fetchAllSettingStatus field holds at call
        // time, without sending a request to the device.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public boolean autoPreview() {
        // Always false, so the caller is told not to start the live preview on its own.
        return false;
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
    public String deviceIP() {
        String ip = WiFiUtils.getInstance().getGateway();
        if (ip == null || ip.equals("0.0.0.0")) {
            ip = "192.168.42.1";
        }
        return ip;
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public String appID() {
        // A fixed string, not read from BuildConfig, so it must be changed by hand if the package
        // id changes.
        return "com.quarero.app.dr.ambarella_qx";
    }

    @Override
    public boolean is4G() {
        // Build-time flag, so the answer cannot change while the app runs; the same holds for
        // enableNetBridge.
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public boolean enterMediaListCheck() {
        // Media list and settings can only be opened while the device is not recording.
        return (!DeviceKit.isRecording());
    }

    @Override
    public boolean enterSettingsCheck() {
        return (!DeviceKit.isRecording());
    }

    @Override
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public boolean showEventRecordButton() {
        // Always false, so no event-record button is offered.
        return false;
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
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
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public void release() {
        // Release is handled by PluginHelper rather than DeviceKit, unlike connect and disConnect.
        PluginHelper.release();
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        // The response body is not read; a reply that reaches onSuccess is reported as success and
        // nothing else is checked.
        DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Reports null as the message, then parses the error code.
                callback.onFailure(null);
                AbaxErrorKit.parse(errorNo);
            }
        });
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // The caller is notified before the recording flag is set, so code inside
                // callback.onSuccess still reads the previous DeviceKit recording state.
                callback.onSuccess();
                // Writes 1, the same value checkRecordStatus writes when the device reports
                // "record".
                DeviceKit.isRecording(1);
            }

            @Override
            public void onFailure(int errorNo, final String strMsg) {
                // A failed start does not yet decide the result. The actual record status is
                // queried and reported through checkRecordStatus.
                checkRecordStatus(callback, true, errorNo, strMsg);
            }
        });
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
                // Writes 0, the same value checkRecordStatus writes when a stop is confirmed by
                // "idle".
                DeviceKit.isRecording(0);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // expectRecording is false here, so an "idle" or unrecognised status turns this
                // failure into a success.
                checkRecordStatus(callback, false, errorNo, strMsg);
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // The device is switched to playback mode first, and the caller only learns the result of
        // that switch. On failure, a toast is shown before the caller's failure callback runs.
        switchModePlayback(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errorString) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(errorString);
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        // Opens the settings screen in this app's own process with a plain explicit intent, unlike
        // the media lists, which go through a plugin URI.
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);

    }

    @Override
    public void startMediaListVideo(Context act) {
        // Opens the shared media plugin on its video page. local_mode false makes it list files
        // from the device rather than from the phone.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context act) {
        // Same plugin page as the video list, but opened on the photo tab.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        act.startActivity(intent);
    }

    @Override
    public void startLocalMediaList(Context act) {
        // local_mode true makes the plugin show files already stored on the phone, starting on the
        // video page.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public boolean isRecording(int newStatus) {
        // Passes newStatus through to DeviceKit.isRecording and returns its result unchanged; the
        // start and stop paths call DeviceKit directly with 1, 0 or -1.
        return DeviceKit.isRecording(newStatus);
    }

    @Override
    public void startRecordAsync() {
        // Fire and forget: no result is read and the recording status is not updated.
        DeviceApi.startRecord(ApiCallback.async());
    }

    @Override
    public int deleteFile(String remotePath, int type) {
        // Blocks until the device answers. Returns 1 when rval is 0 and -1 otherwise; type is not
        // used.
        return DeviceApi.deleteFile(remotePath, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // _onPreAction runs before the request. _onActionDone runs on success and on failure,
        // including when rval is not 0. In that case neither the succeed nor the failed callback
        // is called.
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);

        // Computed once and used both as the request path and as the prefix of every fi.path.
        // getFolderPath guarantees a trailing "/", so names can be appended directly.
        final String pathStr = getFolderPath(type);

        DeviceApi.getFileList(type, pathStr, new ApiCallback<LSFiles>() {
            @Override
            public void onSuccess(LSFiles response) {
                LogUtils.d(TAG, "FileListResponse:response:" + response + " /type:" + type);

                // fileInfos is replaced on each successful response, so entries from an earlier
                // listing are never mixed in.
                if (response.isOK()) {
                    response.fileInfos = new ArrayList<>();

                    // The HTTP prefix is read once per response and shared by all files in it.
                    String url_prefix = DeviceKit.getHttpPrefix();
                    List<HashMap<String, String>> listing = response.listing;
                    // 遍历
                    if (listing != null) {
                        // The listing may hold several maps, and all of them are merged into one
                        // result in iteration order.
                        for (HashMap<String, String> map : listing) {
                            // Each map entry is one file: the key is the file name and the value
                            // is "<size> bytes|<time>". For example, "2048 bytes| T" gives size
                            // 2048 and time "T".
                            for (HashMap.Entry entry : map.entrySet()) {
                                FileInfo fi = new FileInfo();

                                // The key is the bare file name as the device returns it, with no
                                // folder part.
                                String key = entry.getKey().toString();
                                // 跳过目录、小画面视频和缩略图
                                if (key.endsWith("/")) {
                                } else if (key.endsWith("B.MP4") || key.endsWith("T.JPG")) {
                                } else {
                                    fi.name = key;

                                    // For example, folder "/SD/NOR/" and key "0001A.MP4" give path
                                    // "/SD/NOR/0001A.MP4".
                                    fi.path = pathStr + key;
                                    // 填充更多信息
                                    String[] sizeAndDate = entry.getValue().toString().split("bytes\\|");

                                    // If the size text is not an integer, size stays 0 and the
                                    // file is still listed.
                                    try {
                                        fi.size = Integer.parseInt(sizeAndDate[0].trim());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The time text is whatever follows the "bytes|" separator,
                                    // trimmed of spaces and kept as a string.
                                    fi.time = sizeAndDate[1].trim();

                                    // One brand value uses the folder layout with thumbnails. All
                                    // others use the DCIM folders on DeviceKit.httpPort.
                                    switch (DeviceKit.brand) {
                                        case "LeTV":
                                            invokeFillUrlsWithThumbs(DrCallbackImpl.this,type, key, fi, url_prefix);
                                            break;
                                        default:
                                            invokeFillUrls(DrCallbackImpl.this,type, key, fi, url_prefix);
                                            break;
                                    }
                                    // Only files that passed the skip checks are added, in the
                                    // order the maps yield them.
                                    response.fileInfos.add(fi);
                                }
                            }
                        }
                    }

                    // 转换为MediaItem
                    List<MediaItem> mis = new ArrayList<>();
                    // Conversion runs after the whole listing is parsed. A null or empty listing
                    // still calls _onActionSucceed, with an empty list.
                    for (FileInfo fi : response.fileInfos) {
                        mis.add(fi.toMediaItem());
                    }
                    // Reached only when rval is 0; other results skip both the succeed and failed
                    // callbacks.
                    listener._onActionSucceed(mis);
                }
                // Called after _onActionSucceed, so the listener sees the data before the done
                // signal.
                listener._onActionDone();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Card errors -31 and -30 get their own messages; other codes pass the device
                // message through.
                if (errorNo == -31)
                    listener._onActionFailed("存储卡错误！");
                else if (errorNo == -30)
                    listener._onActionFailed("无存储卡！");
                else
                    listener._onActionFailed(strMsg);

                // As on success, done comes after the result callback, so every request ends with
                // exactly one _onActionDone.
                listener._onActionDone();
            }
        });
    }


    /**
     * With prefix P, httpPort 80, type 0 and key 0001A.MP4, url becomes P:80/DCIM/NOR/0001A.MP4
     * and smallUrl becomes P:80/DCIM/NOR/0001B.MP4.
     */
    private void fillUrls(int type, String key, FileInfo fi, String httpPreFix) {
        // The small-video name replaces every A.MP4 with B.MP4, so 0001A.MP4 becomes 0001B.MP4. A
        // key without A.MP4 is left unchanged.
        String smallName = key.replace("A.MP4", "B.MP4");

        // Types 0, 1 and 3 are normal, event and photo. Any other type leaves url null, and photos
        // get no smallUrl.
        switch (type) {
            case 0:
                // The port is appended here, unlike fillUrlsWithThumbs, which uses httpPreFix as
                // it is.
                fi.url = httpPreFix + ":" + DeviceKit.httpPort + "/DCIM/NOR/" + key;
                fi.smallUrl = httpPreFix + ":" + DeviceKit.httpPort + "/DCIM/NOR/" + smallName;
                break;
            case 1:
                // Event files use the DCIM/EVT folder, with the same small-video naming as normal
                // files.
                fi.url = httpPreFix + ":" + DeviceKit.httpPort + "/DCIM/EVT/" + key;
                fi.smallUrl = httpPreFix + ":" + DeviceKit.httpPort + "/DCIM/EVT/" + smallName;
                break;
            case 3:
                fi.url = httpPreFix + ":" + DeviceKit.httpPort + "/DCIM/PHO/" + key;
                break;
        }
        // Every remote file gets offset -1.
        fi.offset = -1;
    }

    /**
     * Uses httpPreFix without a port and splits each category into M_video, S_video and Thumb
     * folders. For example, type 1 with key 0001A.MP4 gives P/EVENT/M_video/0001A.MP4,
     * P/EVENT/S_video/0001B.MP4 and P/EVENT/Thumb/0001T.JPG.
     */
    private void fillUrlsWithThumbs(int type, String key, FileInfo fi, String httpPreFix) {
        String smallName = key.replace("A.MP4", "B.MP4");
        // Thumbnail names swap A.MP4 or A.JPG for T.JPG. For example, 0001A.MP4 becomes 0001T.JPG.
        String thumbName = key.replace("A.MP4", "T.JPG");
        // Used only for photos, so 0002A.JPG gets the thumbnail 0002T.JPG in PHOTO/Thumb.
        String photoThumb = key.replace("A.JPG", "T.JPG");

        switch (type) {
            case 0:
                fi.url = httpPreFix + "/NORMAL/M_video/" + key;
                fi.smallUrl = httpPreFix + "/NORMAL/S_video/" + smallName;
                fi.thumbUrl = httpPreFix + "/NORMAL/Thumb/" + thumbName;
                break;
            case 1:
                fi.url = httpPreFix + "/EVENT/M_video/" + key;
                fi.smallUrl = httpPreFix + "/EVENT/S_video/" + smallName;
                fi.thumbUrl = httpPreFix + "/EVENT/Thumb/" + thumbName;
                break;
            // Photos get url and thumbUrl but no smallUrl. Types other than 0, 1 and 3 leave all
            // three URLs unset.
            case 3:
                fi.url = httpPreFix + "/PHOTO/M_photo/" + key;
                fi.thumbUrl = httpPreFix + "/PHOTO/Thumb/" + photoThumb;
                break;
        }
        // Same offset as in fillUrls, so remote files look the same whichever brand branch built
        // them.
        fi.offset = -1;
    }

    // 更新全局的录像状态，供一些接口来调取
    private void checkRecordStatus(final DrHelper.CommandCallback callback, final boolean expectRecording, final int errorNo, final String msg) {
        // The status the device reports, not the original error, decides the result. For example,
        // a start that failed but reports "record" counts as success with flag 1, and a stop that
        // failed but reports "idle" counts as success with flag 0.
        DeviceApi.getRecordStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                switch (response.param) { // 参数 param:idle idle表示未开启录像，record表示正在开启录像模式
                    case "record":
                        if (expectRecording) {
                            DeviceKit.isRecording(1);
                            callback.onSuccess();
                        } else {
                            // The stop failed and the device is still recording, so the original
                            // message is reported, the error code is parsed, and the recording
                            // flag is left as it was.
                            callback.onFailure(msg);
                            AbaxErrorKit.parse(errorNo);
                        }
                        break;
                    case "idle":
                        // A failed start sets -1, and the error code is not parsed in this branch.
                        if (expectRecording) {
                            DeviceKit.isRecording(-1);
                            callback.onFailure(msg);
                        } else {
                            DeviceKit.isRecording(0);
                            callback.onSuccess();
                        }
                        break;
                    // Any status other than "record" or "idle" fails a start, but a stop is
                    // treated as done and the flag is set to 0.
                    default:
                        if (expectRecording) {
                            callback.onFailure(msg);
                            AbaxErrorKit.parse(errorNo);
                        } else { // 预期之外
                            DeviceKit.isRecording(0);
                            callback.onSuccess();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int inErrorCode, String inErrorMsg) {
                // If the status query also fails, the original command's message and errorNo are
                // reported, not inErrorCode or inErrorMsg from the query. The recording flag is
                // not touched.
                callback.onFailure(msg);
                AbaxErrorKit.parse(errorNo);
            }
        });
    }


    /**
     * The result always ends with "/" so a file name can be appended. For example, "/SD/NOR"
     * becomes "/SD/NOR/". An unknown type gives just "/".
     */
    private String getFolderPath(int type) {
        // Types 0, 1 and 3 select the video, event and photo folder held in DeviceKit; any other
        // type appends nothing.
        StringBuffer pathStr = new StringBuffer();

        switch (type) {
            case 0:
                pathStr.append(DeviceKit.videoPath);
                break;
            case 1:
                pathStr.append(DeviceKit.eventPath);
                break;
            case 3:
                pathStr.append(DeviceKit.photoPath);
                break;
            default:
                break;
        }
        String path = pathStr.toString();
        if (!path.endsWith("/")) {
            path += "/";
        }

        return path;
    }
}
