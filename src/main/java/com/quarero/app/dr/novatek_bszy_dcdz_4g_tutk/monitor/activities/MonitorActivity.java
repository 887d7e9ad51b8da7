/*
 * Runs one remote photo or video capture task on a screen. On creation it asks the server for an
 * unfinished task and starts a new one if none exists. It then polls the task status every two
 * seconds on a background thread and maps each reported status to one of three panel states. The
 * creation path runs on a one-off worker thread that blocks on the status request and then starts
 * the polling thread. Both threads share taskPending, which the start-request callbacks also set,
 * and statusLock, which onDestroy uses to keep polling from starting after destruction.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.RemoteCaputerErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;

//远程监控
public class MonitorActivity extends RemoteMapBaseActivity {

    /**
     * Tag passed to every log call in this class.
     */
    private static final String SOURCE_FILE_NAME = "MonitorActivity.java";
    /**
     * Loaded in bindViews. It is started on the loading icon only for the running step and cleared
     * on every updateStepView call.
     */
    private Animation loadingAnimation;

    private LinearLayout statusLoadingLayout;
    private TextView statusLoadingText;
    private TextView statusDone;
    private TextView statusFailed;
    private TextView locationText;
    private TextView waitingText;
    private TextView reasonText;
    private TextView closeTaskView;
    private TextView checkHistoryView;
    private ImageView statusLoadingIcon;

    private BroadcastReceiver msgReceiver;
    private TimaLoadingDialog loadingDialog;

    /**
     * Zero-length array used only as a monitor. The polling thread waits on it, stopStatusThread
     * notifies it, and it guards statusDestroyed.
     */
    private final byte[] statusLock = new byte[0];
    /**
     * Non-null while polling should continue. The polling loop rereads this field on each pass, so
     * setting it to null ends the loop after the current wait.
     */
    private Thread statusThread;
    /**
     * Set in onDestroy and checked before polling starts, both under statusLock. This way a
     * creation thread that finishes after destruction does not start a poll that nothing would
     * stop.
     */
    private boolean statusDestroyed;

    /**
     * True while a remote task is believed to be running, and polling sends requests only while it
     * is true. startNewTask clears it before the start request, the start success callback sets it
     * again, and each poll stores its query result in it.
     */
    private boolean taskPending = true;
    /**
     * Status string of the last repaint, empty after the first one that had no status. It is
     * written on the UI thread and read by clickCloseTask.
     */
    private String status;

    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String addressStr) {

        super.onMapUpdate(latitude, longitude, time, addressStr);
        // Shows the resolved address text in the panel after the base class handles the map
        // update.
        locationText.setText(addressStr);
    }

    @Override
    public void clickActionR(View actionRight) {
        // The title-bar action and the history link both open the same list screen through
        // openMonitorList.
        openMonitorList();
    }

    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickCheckHistory(View view) {
        openMonitorList();
    }

    public void clickCloseTask(View view) {

        // When the last shown status is an end status there is nothing to cancel on the server, so
        // the screen just closes. Otherwise the user must confirm before closeTask sends the close
        // request.
        if(Utils.isTaskEndStatus(status)) {
            finish();
        } else {

            new TimaMsgDialog.Builder(MonitorActivity.this)
                    .setMsg("确定要结束此次任务吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirmation dialog is dismissed first; closeTask then shows its
                            // own loading dialog from its onStart callback.
                            closeTask();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the task kind cannot be read, so the screen closes before any view or
        // receiver is set up.
        if(intent == null) {
            toast("Missing photo param");
            finish();
            return;
        }

        // Defaults to a photo task when the extra is absent.
        boolean photo = intent.getBooleanExtra("photo", true);

        View bindView = setFixedView(R.layout.panel_remote_capture);
        bindViews(bindView, photo);
        registerMsgReceiver();

        // Paints the initial state. With all nulls the status becomes empty, falls to the default
        // case and shows the spinner with a generic processing message until real status arrives.
        refreshStatusView(null, null, null, null);
        updateStatus(photo);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The flag is set under the lock before the thread is stopped. If the creation thread has
        // not yet reached its check, it sees the flag and never starts polling. If it already
        // started the thread, stopStatusThread below ends it.
        synchronized (statusLock) {
            statusDestroyed = true;
        }
        stopStatusThread();
        unregisterMsgReceiver();
    }


    private void startNewTask(final boolean photo) {

        // Starting a new task clears any unread monitor messages and hides the badge.
        if(isMsgDotShown()) {
            showMsgDot(false);
            PushMsgKit.cleanMonitorMsg(this);
        }

        LogUtils.d(SOURCE_FILE_NAME, "startNewTask");

        // Cleared before the start request so the polling thread sends no queries while the task
        // is being created. The success callback sets it back to true.
        taskPending = false;
        startRemoteTask(photo);
    }

    private void startStatusThread() {

        // Only one polling thread exists per activity; a call while one is running does nothing.
        if(statusThread == null) {

            statusThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    LogUtils.d(SOURCE_FILE_NAME,"status Thread started...");
                    while (statusThread != null) {

                        pollTaskStatus();

                        synchronized (statusLock) {
                            try {
                                // Waits up to two seconds between polls, and notifyAll in
                                // stopStatusThread cuts the wait short. An interrupt is only
                                // printed, and the loop goes on.
                                statusLock.wait(2000L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    LogUtils.d(SOURCE_FILE_NAME,"status Thread stopped...");
                }
            });

            statusThread.start();
        }
    }


    private void stopStatusThread() {

        if(statusThread != null) {

            // Cleared before notifying so the woken thread sees null at its loop check and exits.
            statusThread = null;
            synchronized (statusLock) {
                statusLock.notifyAll();
            }
        }
    }

    private void unregisterMsgReceiver() {

        if(msgReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }


    private void registerMsgReceiver() {

        // Sets the badge from the current unread state. The receiver below refreshes it on each
        // update broadcast.
        showMsgDot(PushMsgKit.hasUnreadMonitorMsg());

        msgReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
            }
        };

        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // with this action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver,
                new IntentFilter("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));
    }

    private void bindViews(View bindView, boolean photo) {

        // The title follows the task kind chosen in onCreate.
        setActionTitle(photo ? "远程拍照" : "远程录制");

        setActionRight("拍录历史");


        locationText = (TextView) bindView.findViewById(R.id.remote_location_text);
        waitingText = (TextView) bindView.findViewById(R.id.remote_note_watting);

        reasonText = (TextView) bindView.findViewById(R.id.remote_note_reason);
        // Underlined because in the failed state it acts as a link that opens the error-code
        // dialog.
        reasonText.setPaintFlags(reasonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        statusLoadingLayout = (LinearLayout) bindView.findViewById(R.id.remote_status_loading_layout);
        statusLoadingIcon = (ImageView) bindView.findViewById(R.id.remote_status_loading);
        statusLoadingText = (TextView) bindView.findViewById(R.id.remote_status_loading_text);
        statusDone = (TextView) bindView.findViewById(R.id.remote_status_done);
        statusFailed = (TextView) bindView.findViewById(R.id.remote_status_failed);

        closeTaskView = (TextView) bindView.findViewById(R.id.remote_close_task);
        checkHistoryView = (TextView) bindView.findViewById(R.id.remote_check_history);

        // 加载动画
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_black);
    }

    private void openMonitorList() {

        // Opening the history counts as reading the monitor messages, so they are cleared and the
        // badge hidden first.
        PushMsgKit.cleanMonitorMsg(this);
        showMsgDot(false);
        startActivity(new Intent(this, MonitorListActivity.class));
    }

    /**
     * Blocks until the status request completes, so it must run off the UI thread. Returns true
     * for a successful response whose status is not an end status; a finishing activity counts as
     * no task, and so do a failed request or a null response on the first query, while a poll keeps
     * polling after them. The view is refreshed only on polling calls (showLoading false) while a
     * task is pending.
     */
    private boolean queryTaskStatus(boolean showLoading) {

        ApiRequest.GetTaskStatus getTaskStatus = new ApiRequest.GetTaskStatus();
        // Passing a null listener and then awaiting makes this a blocking call on whichever thread
        // runs it.
        ApiNewConcurrent apiRequest = Api.getInstance().getTaskStatus(getTaskStatus, null);
        apiRequest.await();
        if(apiRequest.isSuccessful() && !isFinishing()) {

            ApiResponse.GetTaskStatus response = (ApiResponse.GetTaskStatus) apiRequest.response;
            if (response != null && response.returnSuccess) {
                if(!showLoading && taskPending) {
                    refreshStatusView(response.status, response.taskProgress, response.type, response.description);
                }
                return !Utils.isTaskEndStatus(response.status);
            }
        }

        // For example, a network failure on the first query returns false, so updateStatus starts
        // a new task. The same failure during polling returns true, so polling retries two seconds
        // later.
        return !showLoading && !isFinishing();
    }

    private void startRemoteTask(boolean photo)
    {
        ApiRequest.RemoteInvocation remoteInvocation = new ApiRequest.RemoteInvocation();
        // The operation string sent to the server is chosen by the task kind.
        remoteInvocation.operation = photo ? "remote_img" : "remote_video";
        Api.getInstance().remoteInvocation(remoteInvocation,
                new ApiNewListener<ApiResponse.RemoteInvocation>()
                {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(ApiResponse.RemoteInvocation result) {
                        if(result != null && result.returnSuccess) {

                            LogUtils.d(SOURCE_FILE_NAME,"doStartNewTask: onSuccess");
                            // Marks the task as running so the polling thread starts querying, and
                            // resets the panel to the generic processing spinner.
                            taskPending = true;
                            refreshStatusView(null, null, null, null);
                        }
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {
                        LogUtils.d(SOURCE_FILE_NAME, "doStartNewTask: onFailure: " + errorMsg.returnErrCode);
                        // No task was created, so polling stays idle.
                        taskPending = false;
                        // Both quota error codes map to the traffic status with description 8001,
                        // which the reason link later shows as the error code. Any other failure
                        // shows the generic failure message with an empty code.
                        if("CARNET_8001".equals(errorMsg.returnErrCode)||"CARNET_8002".equals(errorMsg.returnErrCode)) {
                            refreshStatusView("OUT_OF_DATA_TRAFFIC", null, null, "8001");
                        } else {
                            refreshStatusView("COMMON_ERROR", null, null, null);
                        }

                    }
                });
    }


    /**
     * Polls only while a task is pending. Once a query reports an end status, the thread keeps
     * waking but sends no more requests until taskPending is set true again.
     */
    private void pollTaskStatus() {

        if(taskPending) {

            taskPending = queryTaskStatus(false);
        }
    }

    /**
     * The first query runs with showLoading true, so it never repaints the status view. If no
     * unfinished task exists and the activity is not finishing, a new one is started; otherwise
     * the running task is resumed. Polling starts in both cases.
     */
    private void updateStatus(final boolean photo) {
        // The dialog stays up until the creation thread finishes its query and, if needed, sends
        // the start request.
        showLoading("正在获取状态...");
        Thread updateThread = new Thread() {

            @Override
            public void run() {

                boolean found = queryTaskStatus(true);
                // isFinishing is checked again because the activity may have begun closing while
                // the query blocked.
                if(!found && !isFinishing()) {
                    LogUtils.d(SOURCE_FILE_NAME, "doUpdateStatus: No Pending task");
                    startNewTask(photo);
                } else {
                    LogUtils.d(SOURCE_FILE_NAME, "doUpdateStatus: Half time task");
                }

                // The dialog is hidden before polling starts, whichever branch ran.
                hideLoading();
                synchronized (statusLock) {
                    if (!statusDestroyed) {
                        startStatusThread();
                    }
                }
            }
        };

        updateThread.start();
    }


    private void updateStepView(int stepIndex, String msg, final String value) {

        // Every view is hidden first so each step shows only its own set. The spinner animation is
        // cleared so it does not keep running on a hidden icon.
        reasonText.setVisibility(View.GONE);
        waitingText.setVisibility(View.GONE);
        closeTaskView.setVisibility(View.GONE);
        checkHistoryView.setVisibility(View.GONE);
        statusLoadingLayout.setVisibility(View.GONE);
        statusDone.setVisibility(View.GONE);
        statusFailed.setVisibility(View.GONE);

        statusLoadingIcon.clearAnimation();

        switch(stepIndex) {

            // Failed state shows the failure text, the close link and the reason link. The reason
            // link opens the error dialog with the value passed in, for example 8001 after a quota
            // failure.
            case -1:

                reasonText.setVisibility(View.VISIBLE);
                reasonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showErrorDialog(value);
                    }
                });
                closeTaskView.setVisibility(View.VISIBLE);
                statusFailed.setVisibility(View.VISIBLE);
                statusFailed.setText(msg);
                break;

            // Running state shows the spinner with the progress message and keeps the close link,
            // so the task can still be cancelled.
            case 0:

                waitingText.setVisibility(View.VISIBLE);
                closeTaskView.setVisibility(View.VISIBLE);
                statusLoadingLayout.setVisibility(View.VISIBLE);
                statusLoadingIcon.startAnimation(loadingAnimation);
                statusLoadingText.setText(msg);
                break;

            // Done state replaces the close link with the history link.
            case 1:

                waitingText.setVisibility(View.VISIBLE);
                checkHistoryView.setVisibility(View.VISIBLE);
                statusDone.setVisibility(View.VISIBLE);
                statusDone.setText(msg);
                break;

        }
    }


    /**
     * Synchronized and posted to the UI thread because its callers include the polling thread and
     * network callbacks. The isFinishing check drops repaints once the screen is closing.
     */
    private synchronized void refreshStatusView(final String newStatus, final String newValue, final String newType, final String description) {

        if(isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Null becomes empty. The status field stores this value so clickCloseTask judges
                // the same status that is shown.
                status = (newStatus == null) ? "" : newStatus;
                String value = (newValue == null) ? "" : newValue;
                String type = (newType == null) ? "" : newType;
                String desc = (description == null) ? "" : description;

                // Only an exact VIDEO type picks video wording; anything else, including empty,
                // gets photo wording. For example, RECORDING with type VIDEO shows the video
                // recording message at step 0.
                final boolean isVideo = "VIDEO".equals(type);
                int stepIndex = -1;
                String msg;
                switch (status) {

                    case "TODO":
                        msg = "正在检测网络...";
                        stepIndex = 0;
                        break;

                    case "RECORDING":
                        msg = isVideo ? "正在录制视频..." : "正在拍摄照片...";
                        stepIndex = 0;
                        break;

                    case "UPLOADING":
                        msg = isVideo ? "正在上传视频..." : "正在上传照片...";
                        stepIndex = 0;
                        break;

                    case "SUCCESS":
                        msg = isVideo ? "视频上传完成" : "拍照上传完成";
                        stepIndex = 1;
                        break;

                    case "COMMON_ERROR":
                        msg = "发起任务失败，请关闭任务重试";
                        stepIndex = -1;
                        break;

                    case "REJECTED":
                        msg = "摄像头被占用";
                        stepIndex = -1;
                        break;

                    case "OUT_OF_DATA_TRAFFIC":
                        msg = "云空间已超上限，无法发起任务";
                        stepIndex = -1;
                        break;

                    case "CANCEL":
                        msg = "任务已取消";
                        stepIndex = -1;
                        break;

                    case "RECORD_FAILED":
                        msg = isVideo ? "录制视频失败，请关闭任务重试" : "拍摄照片失败，请关闭任务重试";
                        stepIndex = -1;
                        break;

                    case "UPLOAD_FAILED":
                        msg = isVideo ? "上传视频失败，请关闭任务重试" : "上传照片失败，请关闭任务重试";
                        stepIndex = -1;
                        break;

                    case "EXPIRED":
                        msg = "网络超时，请关闭任务重试";
                        stepIndex = -1;
                        break;

                    // Any unlisted or empty status, including the initial all-null refresh, shows
                    // the running spinner.
                    default:
                        msg = "正在处理...";
                        stepIndex = 0;
                        break;
                }

                updateStepView(stepIndex, msg, desc);
            } // End Run
        });
    }



    private void showLoading(final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Created on first use and reused for later messages.
                if(loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(MonitorActivity.this);
                }
                loadingDialog.setMsg(msg);
                loadingDialog.show();
            }
        });
    }

    private void hideLoading() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Does nothing if no dialog was ever created.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showErrorDialog(String errCode) {

        // The sub-message comes from RemoteCaputerErrorKit for this code.
        String subMsg = RemoteCaputerErrorKit.getMsg(errCode);

        TimaMsgDialog.Builder dialog = new TimaMsgDialog.Builder(MonitorActivity.this)
                .setMsg("错误码 " + errCode)
                .setSubMsg(subMsg)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void closeTask() {

        ApiRequest.CloseTask param = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(param,
                new ApiNewListener<ApiResponse.CloseTask>()
                {
                    @Override
                    public void onStart() {

                        showLoading("正在关闭任务...");
                    }

                    @Override
                    public void onCancel() {

                        hideLoading();
                    }

                    @Override
                    public void onSuccess(ApiResponse.CloseTask response) {
                        hideLoading();
                        // Only a successful response shows the success toast and closes the
                        // screen. Otherwise the dialog is hidden and the screen stays open with no
                        // message.
                        if(response != null && response.returnSuccess) {

                            toast("关闭任务成功");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {

                        // On failure the screen stays open, so the user can try again.
                        hideLoading();
                        toast("关闭任务失败！");
                    }
                });
    }
}
