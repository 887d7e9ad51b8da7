/*
 * Adapts this app's device layer to the DrHelper.DrCallback interface that PluginHelper.init hands
 * to DrHelper, so DrHelper's callers can query and drive the device. Connection, recording and
 * settings state come from DeviceKit. Record and photo commands go to DeviceApi, and each record
 * command is preceded by switchModeMovie. Media-list and settings screens are opened by Intents.
 * Between doEnterPlay and doExitPlay, a background thread polls the record status about every two
 * seconds and refreshes the play screen, coordinated through statusThread and statusLock.
 */
package com.quarero.app.dr.grain_hy.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.grain_hy.BuildConfig;
import com.quarero.app.dr.grain_hy.common.config.PlayerConfig;
import com.quarero.app.dr.grain_hy.device.DeviceKit;
import com.quarero.app.dr.grain_hy.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.grain.device.ApiCallback;
import com.quarero.lib.dr.res.devices.grain.device.DeviceApi;
import com.quarero.lib.dr.res.devices.grain.device.GrainHeartBeatKit;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.grain.device.beans.FileInfo;
import com.quarero.lib.dr.res.devices.grain.device.beans.FileList;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.DrHelper.CommandCallback;
import com.quarero.lib.dr.res.utils.DrHelper.DrCallback;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrCallback {

    private static final String logTag = "DrCallbackImpl";
    /**
     * Monitor that the polling thread waits on. stopStatusLoop notifies it so the thread wakes
     * early instead of finishing its two-second wait.
     */
    private final byte[] statusLock = new byte[0];
    /**
     * The current polling thread, or null when no loop should run. The thread compares itself to
     * this field to decide whether to continue.
     */
    private Thread statusThread;

    @Override
    public String appID() {
        return "com.quarero.app.dr.grain_hy";
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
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
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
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
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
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
    public SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public boolean enterMediaListCheck() {
        // Entering the media list is allowed only while the device is not recording;
        // enterSettingsCheck uses the same rule.
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public void startHeartBeat() {
        // Each beat sends a heartbeat with a sync callback and ignores the response. When beats
        // happen is up to GrainHeartBeatKit.
        GrainHeartBeatKit.startHeartBeat(new GrainHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        GrainHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void startRecord(final CommandCallback callback) {
        // The start command is sent only after switchModeMovie reports success. A mode-switch
        // failure is passed to the caller with its reason, and no start command is sent.
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int code, final String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void onSuccess(final DeviceResponse response) {
                        // The caller's onSuccess runs before DeviceKit's recording flag is
                        // updated, so a caller that reads isRecording() inside onSuccess still
                        // sees the old state.
                        callback.onSuccess();
                        DeviceKit.isRecording(0);
                    }
                });
            }
            @Override
            public void onFailure(final String reason) {
                callback.onFailure(reason);
            }
        });
    }

    @Override
    public void stopRecord(final CommandCallback callback) {
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int code, final String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void onSuccess(final DeviceResponse response) {
                        callback.onSuccess();
                        DeviceKit.isRecording(1);
                    }
                });
            }
            @Override
            public void onFailure(final String reason) {
                callback.onFailure(reason);
            }
        });
    }

    @Override
    public void startRecordAsync() {
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                // Fire-and-forget start: the async callback reports nothing back to any caller,
                // and the local recording flag is not updated here.
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void takePhoto(final CommandCallback callback) {
        takePhotoWithCallback(callback);
    }

    @Override
    public void startLocalMediaList(final Context act) {
        // The media screen is reached by plugin URI. goto_page selects the page, and local_mode
        // true is what distinguishes this from startMediaListVideo, which opens the same page with
        // local_mode false.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", true);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(final Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(final Context act) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
        // Same screen as the video list, opened on the photo page with local_mode false.
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
        intent.putExtra("local_mode", false);
        act.startActivity(intent);
    }

    @Override
    public void startSetting(final Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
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
    public int deleteFile(final String fileName, final int fileType) {
        // With the sync callback, deleteFile returns the response directly. The result is mapped
        // to 1 for an OK response and -1 otherwise, so the device's error detail is not passed on.
        DeviceResponse response = DeviceApi.deleteFile(fileType, fileName, ApiCallback.sync());
        if (response.isOK()) {
            return 1;
        }
        return -1;
    }

    @Override
    public void loadRemoteFiles(final int fileType, final LoadFilesActionListener actionListener) {
        // The listener sees pre, then failed or succeed, then done. Done is called on every path,
        // so the listener can always finish its action.
        actionListener._onPreAction();

        LogUtils.d(logTag, "loadRemoteFiles, type:" + fileType);
        DeviceApi.getFileList(fileType, new ApiCallback<FileList>() {
            @Override
            public void onFailure(final int code, final String msg) {
                actionListener._onActionFailed(msg);
                actionListener._onActionDone();
            }

            @Override
            public void onSuccess(final FileList response) {
                // A response that is not OK calls neither succeed nor failed, only done. Null
                // entries are skipped, so the result can be shorter than the device's list.
                if (response.isOK()) {
                    List<MediaItem> ret = new ArrayList<>();
                    for (FileInfo file : response.list) {
                        if (file != null) {
                            ret.add(file.toMediaItem());
                        }
                    }
                    actionListener._onActionSucceed(ret);
                }
                actionListener._onActionDone();
            }
        });
    }

    @Override
    public void doEnterPlay(final CommandCallback callback) {
        // The status loop is started before super.doEnterPlay runs.
        startStatusLoop();
        super.doEnterPlay(callback);
    }

    @Override
    public void doExitPlay() {
        stopStatusLoop();
    }

    private void takePhotoWithCallback(final CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(final int code, final String msg) {
                // The device's code and message are dropped; callers get a null reason on failure.
                callback.onFailure(null);
            }

            @Override
            public void onSuccess(final DeviceResponse response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    private synchronized void startStatusLoop() {
        // Stopping first leaves at most one thread treated as current. A previous thread may still
        // be finishing after the 100 ms join, but its next check of statusThread fails and it
        // exits.
        stopStatusLoop();

        statusThread = new Thread() {
            @Override
            public void run() {

                // The loop ends once statusThread no longer refers to this thread. An interrupt is
                // logged and polling continues.
                while (statusThread == this) {
                    // Only when refreshRecordStatus returns true is the play screen asked to
                    // redraw; otherwise this pass only waits.
                    if (DeviceKit.refreshRecordStatus()) {
                        //更新状态
                        LogUtils.d(logTag, "refreshRecordStatus done, status:" + isRecording());
                        NotifyKit.refreshPlayActUI();
                    }
                    synchronized(statusLock) {
                        try {
                            // Waits up to 2000 ms, so polling happens about every two seconds plus
                            // the duration of the refresh call. notifyAll from stopStatusLoop ends
                            // the wait early.
                            statusLock.wait(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtils.d(logTag, "loopStatusThread exit");
            }
        };
        statusThread.start();
    }

    private synchronized void stopStatusLoop() {
        Thread thread = statusThread;
        // The field is cleared before notifying, so the woken thread's next loop check fails and
        // it exits rather than waiting again.
        statusThread = null;
        synchronized (statusLock) {
            // notifyAll must be called while holding statusLock, or IllegalMonitorStateException
            // is thrown.
            statusLock.notifyAll();
        }
        if (thread != null) {
            try {
                // Waits at most 100 ms for the old thread. If it is still inside
                // refreshRecordStatus, this returns before that thread has finished.
                thread.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
