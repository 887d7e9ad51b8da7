/*
 * Connects the app's device layer to the shared DrHelper callback. Status queries are answered
 * from DeviceKit and commands are routed to DeviceApi. A heartbeat disconnects after three failed
 * beats in a row while failure counting is on. While the play screen is active, one background
 * thread polls the recording status about every five seconds and refreshes the UI. Start and stop
 * recording first read the device status and send a command only when the state must change. File
 * delete, lock and unlock block on synchronous requests and return 1 or -1, and the media list
 * screens are opened through Small intents to the media plugin.
 */
package com.quarero.app.dr.goke.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.goke.BuildConfig;
import com.quarero.app.dr.goke.common.config.PlayerConfig;
import com.quarero.app.dr.goke.device.ApiCallback;
import com.quarero.app.dr.goke.device.DeviceApi;
import com.quarero.app.dr.goke.device.DeviceKit;
import com.quarero.app.dr.goke.device.GokeHeartBeatKit;
import com.quarero.app.dr.goke.device.bean.DeviceResponse;
import com.quarero.app.dr.goke.device.bean.GetFileResponsen;
import com.quarero.app.dr.goke.device.bean.GetRecordStatusResponse;
import com.quarero.app.dr.goke.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.goke.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";


    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public String appID() {
        // The same id string PluginHelper gives to SignInManager.init.
        return "com.quarero.app.dr.goke";
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public boolean isMultiCam() {
        return false;
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }
    @Override
    public void startHeartBeat() {
        // The counter restarts at zero for each heartbeat session, so failures left from an
        // earlier session cannot push the first beats over the limit.
        failCount = 0;
        GokeHeartBeatKit.startHeartBeat(new GokeHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                // ApiCallback.sync() makes the request blocking, so the result is available on the
                // next line inside the beat.
                DeviceResponse heartbeatResponse = DeviceApi.sendHeartbeat(ApiCallback.sync());
                LogUtils.d(TAG, "Heartbeat result:" + heartbeatResponse.result);
                if (heartbeatResponse.isOK()) {
                    failCount = 0;
                } else {
                    // When countFailures is false, failed beats leave failCount unchanged. The
                    // counter then stays below 3 and the heartbeat never disconnects until
                    // counting is turned back on.
                    if (countFailures) {
                        ++failCount;
                    }
                    // Example: beats fail, fail, fail gives counts 1, 2, 3, then a disconnect and
                    // a reset to 0. The sequence fail, fail, OK, fail only reaches 1, because the
                    // OK beat resets the count.
                    if (failCount >= 3) {
                        failCount = 0;
                        disConnect();
                    }
                }
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        GokeHeartBeatKit.stopHeartBeat();
    }
    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public void doEnterPlay(DrHelper.CommandCallback callback) {
        // The poller is started before handing over to the base implementation, so record-status
        // refreshes begin as soon as playback is entered.
        startStatusThread();
        super.doEnterPlay(callback);
    }

    @Override
    public void doExitPlay() {
        stopStatusThread();
    }

    /**
     * Counts consecutive failed heartbeats. It is reset by an OK beat, by startHeartBeat and when
     * the limit of 3 triggers disconnect().
     */
    private int failCount = 0; // 心跳失败计数器
    /**
     * Public so other code can pause failure counting, for example around operations during which
     * the device may not answer heartbeats.
     */
    public boolean countFailures = true; // 心跳计数使能标记

    /**
     * The one registered poller. The run loop compares this field with itself, so replacing or
     * clearing the field makes the older thread leave its loop.
     */
    private Thread statusThread;
    /**
     * A zero-length array used only as a monitor: the poller waits on it between requests, and
     * stopStatusThread notifies it to end the wait early.
     */
    private final byte[] lock = new byte[0];

    /**
     * Synchronized with stopStatusThread, so starts and stops cannot interleave. Any previous
     * poller is unregistered and woken first, so only the new thread keeps polling.
     */
    private synchronized void startStatusThread() {
        stopStatusThread();
        statusThread = new Thread() {
            @Override
            public void run() {
                // 只有当前登记的线程继续轮询，旧线程退出
                while (statusThread == this) {
                    GetRecordStatusResponse response = DeviceApi.getRecordStatus(ApiCallback.sync(GetRecordStatusResponse.class));
                    if (response.isOK()) {
                        // The device's recStat goes to DeviceKit.isRecording, the same call
                        // startRecord and stopRecord make with "1" and "0" after their commands
                        // succeed. The play screen is then told to refresh.
                        DeviceKit.isRecording(response.recStat);
                        NotifyKit.refreshPlayActUI();
                        LogUtils.d(TAG, "refreshRecordStatus done, status:" + isRecording());
                    }
                    // A failed response skips the update but still waits, so polling continues at
                    // the same pace.
                    synchronized (lock) {
                        try {
                            // Waits up to 5000 ms. A notifyAll from stopStatusThread ends the wait
                            // early so the loop check runs at once. An interrupt is only logged,
                            // and the loop continues while this thread is still registered.
                            lock.wait(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtils.d(TAG, "loopStatusThread exit");
            }
        };
        statusThread.start();
    }

    private synchronized void stopStatusThread() {
        // The field is cleared before notifying. A woken poller therefore sees it is no longer
        // registered and exits instead of waiting another five seconds.
        Thread t = statusThread;
        statusThread = null;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (t != null) {
            try {
                // Waits at most 100 ms. A poller blocked in a request can outlive this call, but
                // it exits at its next loop check.
                t.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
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
    public void connect() {
        DeviceKit.connect();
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
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        // Checks the device state first. If the device already reports recording, no start command
        // is sent and the caller still gets onSuccess, so repeated calls are harmless.
        DeviceApi.getRecordStatus(new ApiCallback<GetRecordStatusResponse>() {
            @Override
            public void onSuccess(GetRecordStatusResponse response) {
                if (!DeviceKit.isRecording(response.recStat)) {
                    DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onSuccess(DeviceResponse response) {
                            // After the device accepts the command, the recording value is passed
                            // to DeviceKit.isRecording so isRecording() answers true before the
                            // next poll.
                            DeviceKit.isRecording(Keys.RECORDING_VALUE);
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            callback.onFailure(errMsg);
                        }
                    });
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Recording is started only after switchModeMovie reports success. The start request uses
        // an async callback, so its result is not reported to anyone.
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public CustomConfig getMediaCodecConfig(String _path) {
        // Every path gets the same codec config from PlayerConfig.
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        DeviceApi.getRecordStatus(new ApiCallback<GetRecordStatusResponse>() {
            @Override
            public void onSuccess(GetRecordStatusResponse response) {
                // Mirror of startRecord: the stop command is sent only when the device reports
                // recording, and otherwise the call succeeds without a request.
                if (DeviceKit.isRecording(response.recStat)) {
                    DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onSuccess(DeviceResponse response) {
                            // "0" is the not-recording counterpart of Keys.RECORDING_VALUE.
                            DeviceKit.isRecording("0");
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            callback.onFailure(errMsg);
                        }
                    });
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(null);
            }
        });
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
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public boolean enterSettingsCheck() {
        return true;
    }

    @Override
    public void startSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void loadRemoteFiles(final int type, int eyeIndex, int startIndex, int pageSize, final LoadFilesActionListener listener) {
        // Only camera index 0 is served. Other indexes are refused before _onPreAction runs, with
        // a failure followed by done.
        if (eyeIndex != 0) {
            listener.onActionFailed("Only support FRONT camera");
            listener.onActionDone();
            return;
        }
        listener._onPreAction();
        LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
        // The start index is sent as decimal text, for example 40 becomes "40".
        DeviceApi.getFileList(type, String.valueOf(startIndex), new ApiCallback<GetFileResponsen>() {
            @Override
            public void onSuccess(GetFileResponsen response) {
                // A non-OK response reports neither success nor failure; only _onActionDone runs.
                if (response.isOK()) {
                    List<MediaItem> items = new ArrayList<>();
                    // Types 0 and 1 read the video list and type 3 reads the image list; null
                    // entries are skipped. Any other type yields an empty list that is still
                    // reported as success.
                    switch (type) {
                        case 0:
                        case 1:
                            for (GetFileResponsen.Prevideo info : response.prevideo) {
                                if (info != null)
                                    items.add(info.toMediaItem(type));
                            }
                            break;
                        case 3:
                            for (GetFileResponsen.Preimage preimage : response.preimage) {
                                if (preimage != null)
                                    items.add(preimage.toMediaItem(type));
                            }
                            break;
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
    public int deleteFile(String path, int type) {
        // Blocks the calling thread until the device answers, so it must not run on the UI thread.
        // An OK response maps to 1 and anything else to -1; lockFile and unlockFile follow the
        // same rule.
        DeviceResponse deleteFileResponse = DeviceApi.deleteFile(type, path, ApiCallback.sync());
        return deleteFileResponse.isOK() ? 1 : -1;
    }

    @Override
    public int lockFile(String path) {
        DeviceResponse lockResponse = DeviceApi.lockFile(path, ApiCallback.sync());
        return lockResponse.isOK() ? 1 : -1;
    }

    @Override
    public int unlockFile(String path) {
        DeviceResponse unlockResponse = DeviceApi.unlockFile(path, ApiCallback.sync());
        return unlockResponse.isOK() ? 1 : -1;
    }

    @Override
    public boolean showCameraId() {
        return false;
    }

    @Override
    public boolean enterMediaListCheck() {
        // The media list may be opened only while the device is not recording.
        return !DeviceKit.isRecording();
    }

    @Override
    public void startMediaListPhoto(Context context) {

        // local_mode false makes the media plugin list the recorder's files, and goto_page selects
        // the photo tab.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("local_mode", false); //从行车记录仪拉取文件
        intent.putExtra("goto_page", DrHelper.GOTO_PHOTO); //照片页
        context.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO); //录像页
        intent.putExtra("local_mode", false); //从行车记录仪拉取文件
        context.startActivity(intent);
    }

    @Override
    public void startLocalMediaList(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", DrHelper.GOTO_VIDEO); //录像页
        intent.putExtra("local_mode", true); //本地文件
        context.startActivity(intent);
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public void hackDVR() {
    }

    @Override
    public int mediaPageSize() {
        // Remote file lists are paged 20 items at a time.
        return 20;
    }
}
