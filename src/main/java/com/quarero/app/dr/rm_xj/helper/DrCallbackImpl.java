/*
 * Connects the shared DrHelper callbacks to this app. Connection state and control pass straight
 * to DeviceKit, remote file listing and deletion go through DeviceApi, and the media list screens
 * open through one plugin URI with different extras. loadRemoteFiles reports to its listener from
 * the DeviceApi callback, while deleteFile blocks its caller until DeviceApi answers or TIMEOUT_MS
 * passes.
 */
package com.quarero.app.dr.rm_xj.helper;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.rm_xj.BuildConfig;
import com.quarero.app.dr.rm_xj.common.config.PlayerConfig;
import com.quarero.app.dr.rm_xj.device.DeviceApi;
import com.quarero.app.dr.rm_xj.device.DeviceKit;
import com.quarero.app.dr.rm_xj.device.ICallbackListener;
import com.quarero.app.dr.rm_xj.device.beans.TimaFileListResponse;
import com.quarero.app.dr.rm_xj.device.beans.TimaResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String DR_CALLBACK_TAG = "DrCallbackImpl";

    /**
     * Upper bound of 15 s on how long deleteFile blocks while waiting for DeviceApi.
     */
    private static final long TIMEOUT_MS = 15_000;

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getCommonConfig();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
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
    public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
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
    public void release() {
        // Unregisters PluginHelper's broadcast receiver if init has run.
        PluginHelper.release();
    }

    @Override
    public String appID() {
        // This is the same literal that PluginHelper passes to SignInManager.init, so change both
        // together.
        return "com.quarero.app.dr.rm_xj";
    }

    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
        // _onPreAction runs before the request is sent, and every outcome ends with _onActionDone.
        listener._onPreAction();

        LogUtils.d(DR_CALLBACK_TAG, "loadRemoteFiles, type:" + type);

        DeviceApi.getFileList(type, new ICallbackListener() {
            @Override
            public void onSuccess(TimaResponse response) {

                LogUtils.d(DR_CALLBACK_TAG, "TimaFileListResponse:value:"
                        + response.value + " /type:" + response.type);

                List<MediaItem> mediaList = new ArrayList<>();

                // A response of any other type calls neither _onActionSucceed nor _onActionFailed,
                // only _onActionDone.
                if (response instanceof TimaFileListResponse) {
                    final TimaFileListResponse fileListResponse = (TimaFileListResponse) response ;
                    List<TimaFileListResponse.FileInfo> fileList = fileListResponse.mFileList;
                    // A null or empty list still reports success, with an empty media list.
                    if (fileList != null && fileList.size() > 0) {
                        for(TimaFileListResponse.FileInfo fileInfo : fileList) {
                            mediaList.add(fileInfo.toMediaItem());
                        }
                    }
                    listener._onActionSucceed(mediaList);
                }

                listener._onActionDone();
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                listener._onActionFailed(errorMsg);
                listener._onActionDone();
            }
        });
    }

    @Override
    public boolean enableNetBridge() {
        // Both flags come from the build configuration, so they are fixed at build time.
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void startMediaListVideo(Context act) {
        // All three launchers open the same plugin URI and differ only in goto_page and
        // local_mode. The local list starts on the video page.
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
    public boolean noPlayActivity() {
        return true;
    }

    @Override
    public int deleteFile(String path, int activityId) {
        // A single-element array lets the anonymous callback write the outcome and also serves as
        // the lock. It holds 1 on success and -1 on failure, and stays 0 when neither arrives
        // before the wait ends.
        final int[] result = new int[1];
        DeviceApi.deleteFile(activityId, path, new ICallbackListener() {
            @Override
            public void onSuccess(TimaResponse response) {
                result[0] = 1;
                synchronized (result) {
                    result.notifyAll();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                result[0] = -1;
                synchronized (result) {
                    result.notifyAll();
                }
            }
        });
        // Blocks for at most TIMEOUT_MS. result[0] is read however the wait ends (notify, timeout
        // or interrupt), so an outcome stored before the wait began is still returned once the
        // wait is over.
        synchronized (result) {
            try {
                result.wait(TIMEOUT_MS);
            } catch (InterruptedException e) {
                // An interrupt only prints the trace, and the method then returns whatever
                // result[0] holds.
                e.printStackTrace();
            }
        }
        return result[0];
    }
}
