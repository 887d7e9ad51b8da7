/*
 * Shows live video from the user's bound device and runs the remote steps the device needs before
 * it can stream. A play request sets a busy flag, wakes the device, queries its current task, and
 * may ask the user to close another task. It then starts a live task and polls on a background
 * thread until the device reports it is registered, after which playback restarts on the UI
 * thread. The video view's callbacks (onStarted, onStopped, onError) update the started and busy
 * flags and bring back the preview. Orientation changes switch between full-screen and windowed
 * layouts and decide which controls show.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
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
 * Receives playback callbacks from the video view and handles taps on it; the remaining click
 * handlers are public methods that take a View argument.
 */
public class TUTKLiveActivity extends BaseActivity implements TutkVideoView.TVVListener, View.OnClickListener {

    private static final String TAG = "TUTKLiveActivity";
    /**
     * Used twice: as the pause between status polls and as the minimum gap between camera-switch
     * requests.
     */
    private static final int WAIT_INTERVAL_MS = 2000; // 等待间隔（毫秒）
    /**
     * Status checks allowed before the live task is treated as timed out; see startStatusPolling
     * for the count.
     */
    private static final int MAX_RETRY_COUNT = 30; // 最大重试次数

    private Activity activity;
    private WakeupKit wakeupKit;
    private TimaLoadingDialog loadingDialog;
    private Toast currentToast;

    private TutkVideoView videoView;
    private View titleView;
    private View loadingView;
    private ImageView fullScreenButton;
    private ImageView switchCameraButton;
    private View mediaPreview;
    private VisibilityKit visibilityKit;
    /**
     * Set by enterFullScreen and exitFullScreen. While true, the full-screen button stays hidden
     * and restorePreview rotates back to portrait.
     */
    private boolean landscape = false;
    private boolean controlsHidden = false;
    /**
     * True from the start of a play request until a failure, a cancel or restorePreview clears it;
     * requestPlay ignores taps while it is set.
     */
    private boolean busy;

    private long lastSwitchTime;
    /**
     * A non-null value keeps the polling loop running; stopStatusPolling sets it to null to make
     * the loop stop.
     */
    private Thread statusThread; // 获取状态的线程
    /**
     * Monitor for the timed wait between polls, so stopStatusPolling can wake the thread early.
     */
    private final byte[] waitLock = new byte[0];
    /**
     * Keeps videoView.init to one call per playback session; stopPlay resets it so the next start
     * initialises again.
     */
    private boolean initialized = false; // 是否初始化vv

    /**
     * Asks the server to close the task that is running and runs next when that works. On failure
     * it clears busy and shows the error.
     */
    private void closeOtherTask(final Runnable next) {
        showLoadingDialog("正在关闭其它任务...");
        ApiRequest.CloseTask request = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(request, new ApiNewListener<ApiResponse.CloseTask>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(ApiResponse.CloseTask response) {
                toast("关闭任务成功");
                next.run();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // This error code is handled like a success: the same toast is shown and next
                // still runs.
                if ("CARNET_3001".equals(errorMsg.returnErrCode)) {
                    toast("关闭任务成功");
                    next.run();
                } else {
                    hideLoadingDialog();
                    setBusy(false);
                    showErrorDialog("关闭任务失败，请稍后再试：" + errorMsg.returnErrMsg);
                }
            }
        });
    }

    /**
     * Turns a playback error code into a message. Codes -1 to -5 have their own text. Any other
     * code, such as -600 from startPlayback, becomes the unknown-reason text followed by the
     * number.
     */
    private String describeError(int errorCode) {
        String errStr = null;
        switch (errorCode) {
            case -5:
                errStr = "认证错误 -5";
                break;
            case -4:
                errStr = "无效的SID -4";
                break;
            case -3:
                errStr = "远端超时断开连接 -3";
                break;
            case -2:
                errStr = "远程服务关闭 -2";
                break;
            case -1:
                errStr = "网络访问失败 -1";
                break;
            default:
                errStr = "未知原因 " + errorCode;
                break;
        }
        return errStr;
    }

    /**
     * Returns null if decryption throws. startPlayback then counts the binding as invalid and
     * reports error -700.
     */
    private String decryptPassword(String p2pPassword) {
        try {
            return DesUtil.decryptByBase64AES(p2pPassword, "PLACEHOLDER_KEY_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from onPause and paired with resumePlayback in onResume; only a started view is
     * paused.
     */
    private void pausePlayback() {
        if (videoView.isSTARTED()) {
            videoView.pause();
        }
    }

    /**
     * Only a paused view is resumed. Busy is set and the preview image is hidden before start, so
     * the spinner shows over the video area.
     */
    private void resumePlayback() {
        if (videoView.isPAUSED()) {
            setBusy(true);
            mediaPreview.setVisibility(View.GONE);
            showLoading();
            videoView.start();
        }
    }

    /**
     * Reads the bound device from ApiCache and starts the video view with its uid, user name and
     * decrypted password. Missing data reports -600 (no binding) or -700 (invalid fields) through
     * onError, and an exception reports -800. All three end in restorePreview.
     */
    private void startPlayback() {
        ApiResponse.BindingItem binding = ApiCache.getInstance().getBindedDevice();
        if (binding == null) {
            ToastUtils.showShortSafe("播放失败：无绑定设备");
            onError(-600);
            return;
        }
        try {
            String password = decryptPassword(binding.p2pPassword);
            if (binding.p2pUid == null || binding.p2pUserName == null || password == null) {
                ToastUtils.showShortSafe("播放失败：播放信息无效");
                onError(-700);
                return;
            }
            // 2、开始预览
            final boolean isRDT = binding.isRDT();
            // Init runs only from the idle state and only once per session. If it fails, the view
            // is released and busy is cleared without reporting an error.
            if (videoView.isIDEL() && !initialized) {
                initialized = videoView.init(binding.p2pUid, binding.p2pUserName, password, false, isRDT, false);
                if (!initialized) {
                    stopPlay();
                    setBusy(false);
                    return;
                }
            }
            // Reached after a successful init and also when the view was already initialised.
            videoView.start();
        } catch (Exception e) {
            onError(-800);
            e.printStackTrace();
            ToastUtils.showShortSafe("播放失败：" + e.getMessage());
        }
    }

    /**
     * Releasing first clears initialized, so startPlayback initialises the view again with the
     * current binding data.
     */
    private void restartPlay() {
        stopPlay();
        startPlay();
    }

    /**
     * In landscape, enterFullScreen has already hidden the full-screen button, so only portrait
     * needs to hide it here.
     */
    private void hideControls() {
        controlsHidden = true;
        titleView.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        if (!landscape) {
            fullScreenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the UI thread because the polling thread calls it. It does nothing while the
     * activity is finishing.
     */
    private void dismissLoadingDialogOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Read under the activity's monitor; requestPlay is the only caller.
     */
    private synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Called on the polling thread; showErrorDialog posts the dialog to the UI thread.
     */
    private void onTaskTimeout() {
        setBusy(false);
        showErrorDialog("开启直播任务失败：任务超时");
    }

    /**
     * Hands playback back from the polling thread, because restartPlay works with views.
     */
    private void restartPlayOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartPlay();
            }
        });
    }

    /**
     * Returns to the idle screen. If landscape, it requests portrait, and onConfigurationChanged
     * then leaves full screen. Clearing busy lets the next play request through.
     */
    private void restorePreview() {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setBusy(false);
        mediaPreview.setVisibility(View.VISIBLE);
        showControls();
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
    }

    // 确认是否关闭其它任务
    private void confirmCloseOtherTask(final Runnable next) {
        // The progress dialog is hidden first so the question is not covered. Cancel clears busy
        // so the user can try again; Close runs closeOtherTask, which passes next on.
        hideLoadingDialog();
        new TimaMsgDialog.Builder(this)
                .setMsg("其它任务正在执行，是否关闭？")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeOtherTask(next);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setBusy(false);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showControls() {
        controlsHidden = false;
        titleView.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        if (!landscape) {
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the UI thread, so API callbacks and the polling thread can both call it.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TimaMsgDialog.Builder(TUTKLiveActivity.this)
                        .setSubMsg(message)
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
     * Reuses one lazily created dialog and replaces its message and close listener on each call.
     * It is skipped while finishing.
     */
    private void showLoadingWithClose(final String message, final TimaLoadingDialog.CloseListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(TUTKLiveActivity.this, null);
                }
                loadingDialog.setMsg(message);
                loadingDialog.setOnCloseListener(listener);
                TimaUtil.showDialogWithoutStatusBar(loadingDialog, getWindow());
            }
        });
    }

    /**
     * Sends the remote_live operation. On success busy stays set and polling starts; on failure
     * busy is cleared and the error is shown.
     */
    private void startLiveTask() {
        updateLoadingDialog("正在开启直播任务...");
        ApiRequest.RemoteInvocation request = new ApiRequest.RemoteInvocation();
        request.operation = "remote_live";
        Api.getInstance().remoteInvocation(request, new ApiNewListener<ApiResponse.RemoteInvocation>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(ApiResponse.RemoteInvocation response) {
                hideLoadingDialog();
                toast("开启直播任务成功");
                startStatusPolling();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, "startLiveTask: onFailure: " + errorMsg.returnErrCode);
                hideLoadingDialog();
                setBusy(false);
                showErrorDialog("开启直播任务失败：" + errorMsg.returnErrMsg);
            }
        });
    }

    /**
     * checkBind returns whether the user is logged in, and its after callback is what calls
     * startPlayback. When it returns false the spinner is hidden because no playback will follow.
     */
    private void startPlay() {
        LogUtils.d(TAG, "startPlay");
        showLoading();
        LogUtils.d(TAG, "CheckBind...");
        final boolean isLogin = DrHelper.get().checkBind(this, false, new DrHelper.CommandCallback() {
            @Override
            public void after() {
                LogUtils.d(TAG, "CheckBind...after, doStartPlay");
                startPlayback();
            }
        });
        if (!isLogin) {
            LogUtils.d(TAG, "CheckBind...after, Not Login");
            hideLoading();
        }
    }

    /**
     * Synchronized, and it returns early if a thread exists, so two polling threads never start
     * here. Closing the progress dialog lets the user stop polling and clear busy. Each pass makes
     * one blocking status check. Success restarts playback. A failed check increments retry, and
     * the 31st failure gives a timeout. So there are at most 30 waits of 2000 ms, about 60 s plus
     * request time, with a toast counting 1/30 to 30/30.
     */
    private synchronized void startStatusPolling() {
        if (statusThread != null) {
            return;
        }
        final TimaLoadingDialog.CloseListener closeListener = new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                setBusy(false);
                stopStatusPolling();
                dismissLoadingDialogOnUi();
            }
        };
        showLoadingWithClose("正在获取任务状态...", closeListener);
        statusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "status Thread started...");
                int retry = 0;
                // Reads the field each pass, so stopStatusPolling, called from the dialog's close
                // listener, onDestroy or checkTaskRegistered, ends the loop.
                while (statusThread != null) {
                    boolean success = checkTaskRegistered();
                    if (success) {
                        dismissLoadingDialogOnUi();
                        restartPlayOnUi();
                        break;
                    } else {
                        retry++;
                        if (retry > MAX_RETRY_COUNT) {
                            dismissLoadingDialogOnUi();
                            onTaskTimeout();
                            break;
                        }
                    }

                    // Checked again because polling may have been stopped during the check; then
                    // the thread leaves without waiting.
                    if (statusThread != null) {
                        toast("请稍等 (" + retry + "/" + MAX_RETRY_COUNT + ")");
                        synchronized (waitLock) {
                            try {
                                // Waits up to 2000 ms; notifyAll in stopStatusPolling ends the
                                // wait early.
                                waitLock.wait(WAIT_INTERVAL_MS);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                LogUtils.d(TAG, "status Thread stopped...");
                // Clearing the field on exit lets a later startStatusPolling create a new thread.
                statusThread = null;
            }
        });
        statusThread.start();
    }

    /**
     * Clears started and initialized and releases the view, so the next startPlayback initialises
     * from scratch. It also hides the spinner.
     */
    private void stopPlay() {
        this.started = false;
        LogUtils.d(TAG, "stopPlay");
        videoView.release();
        initialized = false;
        hideLoading();
    }

    /**
     * True between onStarted and the next stopPlay; clickSwitchCamera sends a switch request only
     * while it is set.
     */
    private boolean started;

    /**
     * Nulling the field ends the loop at its next check, and notifyAll cuts the current wait
     * short.
     */
    private void stopStatusPolling() {
        if (statusThread != null) {
            statusThread = null;
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
    }

    /**
     * Hides the system bar and the full-screen button. The other controls are hidden only if video
     * is already playing.
     */
    private void enterFullScreen() {
        visibilityKit.hideSystemBar();
        fullScreenButton.setImageResource(R.drawable.map_exit_fullscreen_icon);
        fullScreenButton.setVisibility(View.GONE);
        landscape = true;
        if (videoView.isSTARTED()) {
            hideControls();
        }
    }

    private void exitFullScreen() {
        visibilityKit.showSystemBar();
        fullScreenButton.setImageResource(R.drawable.map_enter_fullscreen_icon);
        fullScreenButton.setVisibility(View.VISIBLE);
        landscape = false;
        showControls();
    }

    /**
     * Starts the chain requestPlay → wakeupDevice → queryTaskStatus → startLiveTask → polling →
     * restartPlay. A failed or cancelled wakeup clears busy at once.
     */
    private void requestPlay() {
        if (isBusy()) {
            LogUtils.d(TAG, "Player is busy");
            return;
        }
        setBusy(true);
        wakeupDevice(new Runnable() {
            @Override
            public void run() {
                queryTaskStatus();
            }
        }, new Runnable() {
            @Override
            public void run() {
                setBusy(false);
            }
        });
    }

    /**
     * Cancels any wakeup still running before creating a new one. Every outcome drops the
     * wakeupKit reference, so onDestroy cancels only a wakeup still in progress.
     */
    private void wakeupDevice(final Runnable successAction, final Runnable failureAction) {
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        wakeupKit = WakeupKit.create(activity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                successAction.run();
                wakeupKit = null;
            }

            @Override
            public void onCanceled() {
                failureAction.run();
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String msg) {
                if (!isFinishing() && !TextUtils.isEmpty(msg)) {
                    toast(msg);
                }
                failureAction.run();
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
     * Cancels the previous toast, so the poll counter messages replace each other instead of
     * queueing.
     */
    private void toast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(TUTKLiveActivity.this, s, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    // 查询任务
    private void queryTaskStatus() {
        showLoadingDialog("正在获取任务状态...");
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        Api.getInstance().getTaskStatus(request, new ApiNewListener<ApiResponse.GetTaskStatus>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(ApiResponse.GetTaskStatus response) {
                // A task in an end status, or one of type LIVE, needs no closing, so the live task
                // starts at once. Any other running task needs the user's confirmation first.
                if (Utils.isTaskEndStatus(response.status)
                        || "LIVE".equals(response.type)) {
                    startLiveTask();
                } else {
                    confirmCloseOtherTask(new Runnable() {
                        @Override
                        public void run() {
                            startLiveTask();
                        }
                    });
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // Busy is cleared so the user can tap play again after the error.
                hideLoadingDialog();
                setBusy(false);
                showErrorDialog("获取任务状态失败：" + errorMsg.returnErrMsg);
            }
        });
    }

    // 查询注册任务状态
    private boolean checkTaskRegistered() {
        // Blocks until the request finishes; its only caller is the polling thread. A failed
        // request, a finishing activity, a null or unsuccessful response, and any status other
        // than REGISTER_SUCCESS all return false and count as one retry.
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        ApiNewConcurrent concurrent = Api.getInstance().getTaskStatus(request, null);
        concurrent.await();
        if (!concurrent.isSuccessful() || isFinishing()) {
            return false;
        }
        ApiResponse.GetTaskStatus response = (ApiResponse.GetTaskStatus) concurrent.response;
        if (response == null || !response.returnSuccess) {
            return false;
        }
        // A failed registration stops polling, clears busy and tells the user. The loop then ends
        // without reaching the retry timeout.
        if ("REGISTER_FAILED".equals(response.status)) {
            setBusy(false);
            stopStatusPolling();
            dismissLoadingDialogOnUi();
            showErrorDialog("开启直播任务失败：设备注册失败");
            return false;
        }
        return "REGISTER_SUCCESS".equals(response.status);
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Only requests an orientation; the layout changes in onConfigurationChanged. Going to
     * landscape from the idle state also starts a play request.
     */
    public void clickFullScreen(View view) {
        if (landscape) {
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
    public void clickMore(View v) {
        stopPlay();
        restorePreview();
    }

    public void clickPlay(View view) {
        requestPlay();
    }

    /**
     * Before playback has started, this button starts playback instead. Example: a switch accepted
     * at 10000 ms makes a tap at 11500 ms too fast (1500 < 2000). lastSwitchTime is not updated on
     * rejected taps, so a tap at 12000 ms is accepted.
     */
    public void clickSwitchCamera(View v) {
        if (!started) {
            requestPlay();
            return;
        }
        long current = System.currentTimeMillis();
        if (current - lastSwitchTime < WAIT_INTERVAL_MS) {
            toast("操作太快，请稍后重试");
            return;
        }
        lastSwitchTime = current;
        showLoadingDialog();
        Api.getInstance().remoteSwitchCamera(new ApiRequest.GetRemoteSwitch(), new ApiNewListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object response) {
                hideLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                toast(errorMsg.returnErrMsg);
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On a device whose natural orientation is portrait, Back in full screen rotates back to
        // portrait instead of leaving.
        if (VisibilityKit.isPortraitScreen() && landscape) {
            LogUtils.d(TAG, "onBackPressed, supporting land screen");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            LogUtils.d(TAG, "onBackPressed, normal exit");
            // The view is marked released before stopPlay, the same order onDestroy uses.
            videoView.setReleased(true);
            stopPlay();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the video view shows or hides the title and buttons.
        if (controlsHidden) {
            showControls();
        } else {
            hideControls();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape means full screen; every other orientation exits it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 全屏
            enterFullScreen();
        } else {
            // 非全屏
            exitFullScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set through the base class with a black background colour.
        super.setContentView(
                R.layout.activity_tutk_live_jxw_4g,
                Color.BLACK);
        activity = this;
        videoView = (TutkVideoView) findViewById(R.id.tutk_view);
        videoView.setTvvListener(this);
        videoView.setOnClickListener(this);
        titleView = findViewById(R.id.tutk_live_title);
        mediaPreview = findViewById(R.id.media_preview);
        fullScreenButton = (ImageView) findViewById(R.id.full_screen);
        switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
        visibilityKit = VisibilityKit.newInstance(this);
        loadingView = findViewById(R.id.tutk_loading);
        loadingView.setVisibility(View.GONE);

        // Sets up the first layout from the current screen orientation, because
        // onConfigurationChanged only runs on later changes.
        if (VisibilityKit.isLandScreen()) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling loop is ended before the view is released, and a wakeup still in progress is
        // cancelled last.
        stopStatusPolling();
        videoView.setReleased(true);
        stopPlay();
        restorePreview();
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
    }

    /**
     * Called by the video view and by startPlayback for its own codes -600, -700 and -800. It
     * always stops playback, but skips the toast and preview restore while finishing.
     */
    @Override
    public void onError(int errorCode) {
        LogUtils.d(TAG, "onError:" + errorCode);
        // If error occurs, stop playing.
        stopPlay();
        if (isFinishing()) {
            return; // don't show too much recover when finishing.
        }
        ToastUtils.showShortSafe("预览发生错误：" + describeError(errorCode) + ", 请稍后再试");
        restorePreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onStarted() {
        // Playing started...
        LogUtils.d(TAG, "onStarted");
        this.started = true;
        // Busy stays set while the stream plays, so play requests are ignored until stopPlay and
        // restorePreview run.
        setBusy(true);
        mediaPreview.setVisibility(View.GONE);
        ToastUtils.showShortSafe("预览已开始");
        hideLoading();
    }

    @Override
    public void onStopped() {
        LogUtils.d(TAG, "onStopped");
        // The view is released even while finishing, but the preview is restored only if the
        // activity stays.
        stopPlay();
        if (!isFinishing()) {
            restorePreview();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bar state is set again when focus returns, because it may have been changed
        // while the window was not focused.
        if (hasFocus) {
            if (visibilityKit.isLand()) {
                visibilityKit.hideSystemBar();
            } else {
                visibilityKit.showSystemBar();
            }
        }
    }

}
