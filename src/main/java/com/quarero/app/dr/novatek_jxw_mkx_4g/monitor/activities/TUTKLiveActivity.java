/*
 * Shows a live P2P video stream from the bound in-car device, reached by a multi-step start
 * sequence. A play request wakes the device, then checks the remote task status, closing other
 * tasks after the user confirms. It then starts a "remote_live" task and polls on a background
 * thread until the device reports registration success. At that point the video view is released,
 * reinitialized with decrypted credentials and started. The busy flag lets only one start sequence
 * run at a time and is cleared on each failure, cancel or reset path. Video view callbacks drive
 * the preview overlay, and orientation changes drive full-screen mode and control visibility.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.TutkVideoView;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.DesUtil;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.dr.res.utils.VisibilityKit;

/**
 * Acts as the video view's listener for start, stop and error events, and as the click handler for
 * taps on the video, which toggle the controls.
 */
public class TUTKLiveActivity extends BaseActivity implements TutkVideoView.TVVListener, View.OnClickListener {
    private static final String LOG_TAG = "TUTKLiveActivity";
    /**
     * Wait between status polls; with MAX_POLL_COUNT of 30, polling gives up after about 30 waits
     * of 2 s, roughly 60 s plus request time.
     */
    private static final int POLL_INTERVAL_MS = 2000;
    /**
     * The progress toast in the polling loop prints "/30" as literal text, so changing this limit
     * means changing that text too.
     */
    private static final int MAX_POLL_COUNT = 30;

    private TutkVideoView videoView;
    /**
     * Set true only in onStarted and false only in stopPlay; clickSwitchCamera uses it to choose
     * between switching cameras and starting playback.
     */
    private boolean started;
    /**
     * Empty array used only as a monitor: the polling thread waits on it between polls, and
     * stopStatusPolling notifies it to end the wait early.
     */
    private final byte[] lock = new byte[0];

    /**
     * True once videoView.init has succeeded since the last release; stopPlay resets it so the
     * next startPlayback initializes again.
     */
    private boolean playerInitialized = false;
    /**
     * Time of the last accepted camera switch, used for the 2-second throttle in
     * clickSwitchCamera.
     */
    private long lastSwitchTime;
    private View titleBar;
    private ImageView fullScreenButton;
    private ImageView switchCameraButton;
    private View mediaPreview;
    private VisibilityKit visibilityKit;
    /**
     * Non-null while a polling thread runs; the loop checks it every round, so setting it to null
     * is how polling is stopped.
     */
    private Thread statusThread;
    private boolean fullScreen = false;
    private boolean controlsHidden = false;
    /**
     * Current wakeup attempt; a new attempt or onDestroy cancels it, and each listener callback
     * clears it after running.
     */
    private WakeupKit wakeupKit;
    private Activity hostActivity;
    private View loadingView;
    private Toast currentToast;
    private TimaLoadingDialog loadingDialog;
    /**
     * True from requestPlay until the sequence fails, is cancelled or is reset to preview; it also
     * stays true during playback.
     */
    private boolean busy;

    /**
     * Shows a loading dialog and asks the server to close running tasks. On success it runs the
     * action (here startLiveTask), which reuses the still-visible dialog.
     */
    private void closeOtherTasks(Runnable action) {
        showLoadingDialog("正在关闭其它任务...");
        ApiRequest.CloseTask args = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(args, new ApiNewListener<ApiResponse.CloseTask>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CloseTask content) {
                toast("关闭任务成功");
                action.run();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // A failure with this specific error code is handled exactly like success, so the
                // action still runs.
                if ("CARNET_3001".equals(errorMsg.returnErrCode)) {
                    toast("关闭任务成功");
                    action.run();
                } else {
                    // Only a real failure abandons the sequence; clearing busy lets the user
                    // retry.
                    hideLoadingDialog();
                    setBusy(false);
                    showMessageDialog("关闭任务失败，请稍后再试：" + errorMsg.returnErrMsg);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Maps the video view's error codes -1 to -5 to messages for onError's toast. Other codes,
     * including -600, -700 and -800 raised by startPlayback, fall to the default text with the
     * number appended.
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -1:
                return "网络访问失败 -1";
            case -2:
                return "远程服务关闭 -2";
            case -3:
                return "远端超时断开连接 -3";
            case -4:
                return "无效的SID -4";
            case -5:
                return "认证错误 -5";
            default:
                return "未知原因 " + errorCode;
        }
    }

    /**
     * Decrypts the stored P2P password with a fixed key. Returns null when decryption throws,
     * which startPlayback treats as invalid playback info (-700).
     */
    private String decryptPassword(String encryptedPassword) {
        try {
            return DesUtil.decryptByBase64AES(encryptedPassword, "AES_KEY_16_BYTES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from onPause; only a started stream is paused, so idle or released views are left
     * alone.
     */
    private void pausePlayer() {
        if (videoView.isSTARTED()) {
            videoView.pause();
        }
    }

    /**
     * Called from onResume; only a paused stream restarts. Busy is set and the preview hidden, as
     * for a fresh start; onStarted hides the loading overlay once the stream runs.
     */
    private void resumePlayer() {
        if (videoView.isPAUSED()) {
            setBusy(true);
            mediaPreview.setVisibility(View.GONE);
            showLoading();
            videoView.start();
        }
    }

    /**
     * Builds playback from the cached bound device: uid, user name, decrypted password and the RDT
     * flag. The view is initialized only when idle and not yet initialized, then started; success
     * or failure arrives later through onStarted or onError.
     */
    private void startPlayback() {
        ApiResponse.BindingItem boundUser = ApiCache.getInstance().getBindedDevice();
        // No bound device is reported as -600 through onError, which releases the view and returns
        // to preview.
        if (boundUser == null) {
            ToastUtils.showShortSafe("播放失败：无绑定设备");
            onError(-600);
            return;
        } else {
            try {
                String password = decryptPassword(boundUser.p2pPassword);
                if (boundUser.p2pUid != null && boundUser.p2pUserName != null && password != null) {

                    boolean rdt = boundUser.isRDT();
                    // A non-idle view, for example a paused one, skips init and goes straight to
                    // start.
                    if (videoView.isIDEL()) {
                        if (!playerInitialized) {
                            if (videoView.init(boundUser.p2pUid, boundUser.p2pUserName, password, false, rdt, false)) {
                                playerInitialized = true;
                            } else {
                                // A failed init releases the view and clears busy without going
                                // through onError, so no error toast or preview reset happens
                                // here.
                                stopPlay();
                                setBusy(false);
                                return;
                            }
                        }
                    }
                    videoView.start();
                } else {
                    ToastUtils.showShortSafe("播放失败：播放信息无效");
                    onError(-700);
                }
            } catch (Exception e) {
                // Any exception during setup is reported as -800.
                onError(-800);
                e.printStackTrace();
                ToastUtils.showShortSafe("播放失败：" + e.getMessage());
            }
            return;
        }
    }

    /**
     * Releasing first clears playerInitialized, so startPlayback initializes again with fresh
     * credentials after the device registers.
     */
    private void restartPlay() {
        stopPlay();
        startPlay();
    }

    /**
     * In full screen the full-screen button is left as is, because enterFullScreen has already
     * hidden it.
     */
    private void hideControls() {
        controlsHidden = true;
        titleBar.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        if (!fullScreen) {
            fullScreenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread because the polling thread calls it; it does nothing once the
     * activity is finishing.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Read by requestPlay to reject a second start while one is in progress or playing.
     */
    private synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Runs on the polling thread after the poll limit; showMessageDialog posts the dialog to the
     * UI thread.
     */
    private void onStartTaskTimeout() {
        setBusy(false);
        showMessageDialog("开启直播任务失败：任务超时");
    }

    /**
     * The polling thread uses this so that restartPlay, which touches views, runs on the UI
     * thread.
     */
    private void restartPlayOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartPlay();
            }
        });
    }

    /**
     * Returns the screen to its idle state: it forces portrait when in full screen, clears busy
     * and shows the preview image and controls.
     */
    private void resetToPreview() {
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setBusy(false);
        mediaPreview.setVisibility(View.VISIBLE);
        showControls();
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Hides the loading dialog and asks the user to confirm. Confirming closes the other tasks and
     * then runs the action; cancelling clears busy to end the sequence.
     */
    private void confirmCloseOtherTasks(Runnable action) {
        hideLoadingDialog();
        new TimaMsgDialog.Builder(this).setMsg("其它任务正在执行，是否关闭？").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeOtherTasks(action);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setBusy(false);
                dialog.dismiss();
            }
        }).show();
    }

    private void showControls() {
        controlsHidden = false;
        titleBar.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        if (!fullScreen) {
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted to the UI thread so API callbacks and the polling thread can call it.
     */
    private void showMessageDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TimaMsgDialog.Builder(TUTKLiveActivity.this)
                        .setSubMsg(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Reuses one loading dialog, creating it on first use. The message and close listener are set
     * on every call, so an earlier listener is replaced.
     */
    private void showTimaLoadingDialog(String msg, TimaLoadingDialog.CloseListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(TUTKLiveActivity.this, null);
                }
                loadingDialog.setMsg(msg);
                loadingDialog.setOnCloseListener(listener);
                TimaUtil.showDialogWithoutStatusBar(loadingDialog, getWindow());
            }
        });
    }

    /**
     * Asks the device to start the "remote_live" operation. Success hands over to status polling;
     * failure clears busy and shows the server message.
     */
    private void startLiveTask() {
        updateLoadingDialog("正在开启直播任务...");

        ApiRequest.RemoteInvocation args = new ApiRequest.RemoteInvocation();
        args.operation = "remote_live";

        Api.getInstance().remoteInvocation(args, new ApiNewListener<ApiResponse.RemoteInvocation>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.RemoteInvocation content) {
                hideLoadingDialog();
                toast("开启直播任务成功");
                // Playback is not started here; polling decides when the device is ready.
                startStatusPolling();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(LOG_TAG, "startLiveTask: onFailure: " + errorMsg.returnErrCode);
                hideLoadingDialog();
                setBusy(false);
                showMessageDialog("开启直播任务失败：" + errorMsg.returnErrMsg);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows the loading overlay and checks the binding through DrHelper; the callback passed in
     * runs startPlayback. When checkBind returns false, the overlay is hidden again.
     */
    private void startPlay() {
        LogUtils.d(LOG_TAG, "startPlay");
        showLoading();
        LogUtils.d(LOG_TAG, "CheckBind...");
        DrHelper.CommandCallback after = new DrHelper.CommandCallback() {

            @Override
            public void after() {
                LogUtils.d(LOG_TAG, "CheckBind...after, doStartPlay");
                startPlayback();
            }
        };
        boolean bind = DrHelper.get().checkBind(this, false, after);
        if (!bind) {
            LogUtils.d(LOG_TAG, "CheckBind...after, Not Login");
            hideLoading();
        }
    }

    // Polls the task status until the device has registered, the poll limit is reached or polling is stopped.
    private synchronized void startStatusPolling() {
        // The method is synchronized and returns early, so at most one polling thread exists at a
        // time.
        if (statusThread != null) {
            return;
        }
        // Closing this dialog cancels polling: busy is cleared, the thread is signalled to stop
        // and the dialog is dismissed.
        showTimaLoadingDialog("正在获取任务状态...", new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                setBusy(false);
                stopStatusPolling();
                dismissLoadingDialog();
            }
        });
        statusThread = new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(LOG_TAG, "status Thread started...");
                // Counts failed polls. Trace: each failed check raises i and waits while i is 1 to
                // 30. On the 31st failed check i becomes 31, which is over 30, so the timeout path
                // runs after 31 status requests.
                int i = 0;
                while (statusThread != null) {
                    // Blocks on a network request; a REGISTER_FAILED result stops polling from
                    // inside the check.
                    if (isRegisterSuccess()) {
                        dismissLoadingDialog();
                        restartPlayOnUiThread();
                        break;
                    }
                    i += 1;
                    if (i > MAX_POLL_COUNT) {
                        dismissLoadingDialog();
                        onStartTaskTimeout();
                        break;
                    }
                    // Checked again so a stop requested during the status request skips the toast
                    // and the wait and exits at once.
                    if (statusThread != null) {
                        toast("请稍等 (" + i + "/30)");
                        synchronized (lock) {
                            try {
                                // A timed wait instead of a sleep, so notifyAll in
                                // stopStatusPolling ends the pause immediately.
                                lock.wait(POLL_INTERVAL_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                LogUtils.d(LOG_TAG, "status Thread stopped...");
                // Cleared on exit so a later startStatusPolling can start a new thread.
                statusThread = null;
            }
        });
        statusThread.start();
    }

    /**
     * Releases the view and resets init state. It does not clear busy; callers do that through
     * resetToPreview or directly.
     */
    private void stopPlay() {
        started = false;
        LogUtils.d(LOG_TAG, "stopPlay");
        videoView.release();
        playerInitialized = false;
        hideLoading();
    }

    /**
     * Nulling the field is the stop signal; notifyAll wakes a thread waiting on lock so it sees
     * the null without waiting out the interval.
     */
    private void stopStatusPolling() {
        if (statusThread != null) {
            statusThread = null;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Controls are hidden only while the stream is started, so an idle landscape screen keeps its
     * title bar and switch button.
     */
    private void enterFullScreen() {
        visibilityKit.hideSystemBar();
        fullScreenButton.setImageResource(R.drawable.map_exit_fullscreen_icon);
        fullScreenButton.setVisibility(View.GONE);
        fullScreen = true;
        if (videoView.isSTARTED()) {
            hideControls();
        }
    }

    private void exitFullScreen() {
        visibilityKit.showSystemBar();
        fullScreenButton.setImageResource(R.drawable.map_enter_fullscreen_icon);
        fullScreenButton.setVisibility(View.VISIBLE);
        fullScreen = false;
        showControls();
    }

    /**
     * Entry point for starting playback. It ignores requests while busy, sets busy, wakes the
     * device and then checks the task status; a failed or cancelled wakeup clears busy.
     */
    private void requestPlay() {
        if (isBusy()) {
            LogUtils.d(LOG_TAG, "Player is busy");
            return;
        }
        setBusy(true);
        wakeupDeviceThen(new Runnable() {
            @Override
            public void run() {
                checkTaskStatus();
            }
        }, new Runnable() {
            @Override
            public void run() {
                setBusy(false);
            }
        });
    }

    /**
     * Cancels any pending wakeup before starting a new one. Each listener callback clears the
     * field after running its runnable.
     */
    private void wakeupDeviceThen(final Runnable onSuccess, final Runnable onFailed) {
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        wakeupKit = WakeupKit.create(hostActivity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {

            @Override
            public void onWakeupSuccess() {
                onSuccess.run();
                wakeupKit = null;
            }

            @Override
            public void onCanceled() {
                onFailed.run();
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String errMsg) {
                // The error text is toasted only while the activity is alive and the message is
                // non-empty; onFailed runs either way.
                if (!isFinishing() && !TextUtils.isEmpty(errMsg)) {
                    toast(errMsg);
                }
                onFailed.run();
                wakeupKit = null;
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cancels the previous toast so quick messages, such as the poll counter, replace each other
     * instead of queueing.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(TUTKLiveActivity.this, msg, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    /**
     * If Utils.isTaskEndStatus accepts the current status, or the task type is already LIVE, the
     * live task starts directly. Otherwise the user is asked to close the other task first.
     */
    private void checkTaskStatus() {
        showLoadingDialog("正在获取任务状态...");

        ApiRequest.GetTaskStatus args = new ApiRequest.GetTaskStatus();
        Api.getInstance().getTaskStatus(args, new ApiNewListener<ApiResponse.GetTaskStatus>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.GetTaskStatus content) {
                if (Utils.isTaskEndStatus(content.status) || "LIVE".equals(content.type)) {
                    startLiveTask();
                } else {
                    confirmCloseOtherTasks(new Runnable() {
                        @Override
                        public void run() {
                            startLiveTask();
                        }
                    });
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoadingDialog();
                setBusy(false);
                showMessageDialog("获取任务状态失败：" + errorMsg.returnErrMsg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Runs on the polling thread and blocks on the request future. Returns true only for
     * REGISTER_SUCCESS. REGISTER_FAILED nulls statusThread, so the loop skips its wait and exits,
     * and shows an error. Failed requests, other statuses or a finishing activity return false so
     * polling continues.
     */
    private boolean isRegisterSuccess() {
        ApiRequest.GetTaskStatus args = new ApiRequest.GetTaskStatus();
        ApiNewConcurrent future = Api.getInstance().getTaskStatus(args, null);
        future.await();
        if (future.isSuccessful() && !isFinishing()) {
            ApiResponse.GetTaskStatus content = (ApiResponse.GetTaskStatus) future.response;
            if (content != null && content.returnSuccess) {
                if ("REGISTER_FAILED".equals(content.status)) {
                    setBusy(false);
                    stopStatusPolling();
                    dismissLoadingDialog();
                    showMessageDialog("开启直播任务失败：设备注册失败");
                    return false;
                }
                return "REGISTER_SUCCESS".equals(content.status);
            }
        }
        return false;
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Only requests an orientation; the full-screen switch itself happens in
     * onConfigurationChanged. Turning to landscape while the view is idle also starts playback.
     */
    public void clickFullScreen(View view) {
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (videoView.isIDEL()) {
                requestPlay();
            }
        }
    }

    /**
     * Stops the stream and returns to the preview screen.
     */
    public void clickMore(View view) {
        stopPlay();
        resetToPreview();
    }

    public void clickPlay(View view) {
        requestPlay();
    }

    /**
     * Before the stream has started, this button starts playback instead of switching.
     */
    public void clickSwitchCamera(View view) {
        if (!started) {
            requestPlay();
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle example: last switch at 10000 ms and a tap at 11500 gives 1500 < 2000, so it is
        // rejected; a tap at 12000 is accepted and becomes the new lastSwitchTime.
        if (currentTimeMillis - lastSwitchTime < 2000) {
            toast("操作太快，请稍后重试");
            return;
        }
        lastSwitchTime = currentTimeMillis;
        super.showLoadingDialog();
        Api.getInstance().remoteSwitchCamera(new ApiRequest.GetRemoteSwitch(), new ApiNewListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object content) {
                hideLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                toast(errorMsg.returnErrMsg);
                hideLoadingDialog();
            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * When portrait is reported while still flagged full screen, back only requests portrait and
     * stays on the screen. Otherwise it releases playback and leaves.
     */
    @Override
    public void onBackPressed() {
        if (VisibilityKit.isPortraitScreen() && fullScreen) {
            LogUtils.d(LOG_TAG, "onBackPressed, supporting land screen");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            LogUtils.d(LOG_TAG, "onBackPressed, normal exit");
            videoView.setReleased(true);
            stopPlay();
            super.onBackPressed();
        }
    }

    /**
     * Tapping the video toggles the title bar and buttons.
     */
    @Override
    public void onClick(View view) {
        if (controlsHidden) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * The orientation in the new configuration alone decides the full-screen state, whatever
     * requested the change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * Finds the views, registers this activity as the video and click listener, and sets the
     * initial full-screen state from the current screen orientation.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activity_tutk_live_jxw_mkx_4g, 0xFF000000);
        this.hostActivity = this;

        videoView = findViewById(R.id.tutk_view);
        videoView.setTvvListener(this);
        videoView.setOnClickListener(this);

        titleBar = findViewById(R.id.tutk_live_title);
        mediaPreview = findViewById(R.id.media_preview);
        fullScreenButton = findViewById(R.id.full_screen);
        switchCameraButton = findViewById(R.id.switch_camera);

        visibilityKit = VisibilityKit.newInstance(this);
        loadingView = findViewById(R.id.tutk_loading);
        // The overlay stays hidden until startPlay or resumePlayer shows it.
        loadingView.setVisibility(View.GONE);

        if (VisibilityKit.isLandScreen()) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * Polling is stopped first so the background loop ends, then playback is released, the screen
     * reset and any pending wakeup cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopStatusPolling();
        videoView.setReleased(true);
        stopPlay();
        resetToPreview();
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
    }

    /**
     * Receives errors from the video view and the codes raised by startPlayback itself. The toast
     * and preview reset are skipped while finishing.
     */
    @Override
    public void onError(int error) {
        LogUtils.d(LOG_TAG, "onError:" + error);
        stopPlay();
        if (!isFinishing()) {
            ToastUtils.showShortSafe("预览发生错误：" + getErrorMessage(error) + ", 请稍后再试");
            resetToPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayer();
    }

    /**
     * Busy stays true during playback so requestPlay ignores taps; resetToPreview clears it when
     * the stream stops or fails.
     */
    @Override
    public void onStarted() {
        LogUtils.d(LOG_TAG, "onStarted");
        started = true;
        setBusy(true);
        mediaPreview.setVisibility(View.GONE);
        ToastUtils.showShortSafe("预览已开始");
        hideLoading();
    }

    /**
     * A stopped stream is released; the preview is restored unless the activity is closing.
     */
    @Override
    public void onStopped() {
        LogUtils.d(LOG_TAG, "onStopped");
        stopPlay();
        if (!isFinishing()) {
            resetToPreview();
        }
    }

    /**
     * When focus returns, the system bars are hidden or shown again to match the current
     * orientation.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            if (visibilityKit.isLand()) {
                visibilityKit.hideSystemBar();
            } else {
                visibilityKit.showSystemBar();
            }
        }
    }
}
