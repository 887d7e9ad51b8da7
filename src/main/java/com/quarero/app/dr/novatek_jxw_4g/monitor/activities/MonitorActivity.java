/*
 * Starts a remote photo or video task on a device through Api, then polls the server for that
 * task's status and shows its progress, success or failure. onCreate reads the "photo" extra,
 * builds the views, listens for unread-message broadcasts, shows a neutral status and calls
 * updateStatus. updateStatus checks on a background thread whether a task is already running,
 * sends a new invocation only if none is, and then starts the polling thread unless onDestroy has
 * already run. Every status change goes through applyTaskStatus, which maps the status onto the UI
 * thread and into updateStatusView. pollEnabled, statusDestroyed and statusThread are shared
 * between the UI thread, network callbacks and background threads, and statusLock guards
 * statusDestroyed and also serves as the wait/notify object that sets the poll interval.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteCaputerErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;

public class MonitorActivity extends RemoteMapBaseActivity {
    private final static String fileTag = "MonitorActivity.java";

    private TextView locationText;
    private TextView waitingNoteText;
    private TextView reasonNoteText;

    private LinearLayout statusLoadingLayout;
    private ImageView statusLoadingIcon;
    private TextView statusLoadingText;
    private TextView statusDoneText;
    private TextView statusFailedText;

    private TextView closeTaskText;
    private TextView checkHistoryText;

    private BroadcastReceiver unreadReceiver;
    /**
     * Last status applied on the UI thread, with null stored as ""; clickCloseTask uses it to
     * decide between finishing at once and asking the server to close the task.
     */
    private String taskStatus;
    /**
     * Zero-length array used only as a monitor object, never for its contents.
     */
    private final byte statusLock[] = new byte[0];
    private Thread statusThread;
    /**
     * When false, pollStatus sends no request and queryTaskRunning does not touch the view. It is
     * cleared while an invocation is pending or after it fails, set again when the server accepts
     * it, and replaced by each poll's result, so polling stops once an end status is reported.
     */
    private boolean pollEnabled = true;
    /**
     * Written under statusLock so the updateStatus worker cannot start the poll thread after the
     * activity is destroyed.
     */
    private boolean statusDestroyed;

    private Animation loadingAnimation;
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            toast("Missing photo param");
            finish();
            return;
        }

        // Defaults to true, so a missing extra opens the photo flow.
        boolean isPhoto = intent.getBooleanExtra("photo", true);

        View rootView = setFixedView(R.layout.panel_remote_capture);
        initViews(rootView, isPhoto);
        registerMsgReceiver();
        // All-null arguments become an empty status, which falls to the default case: spinner with
        // the generic processing text.
        applyTaskStatus(null, null, null, null);
        updateStatus(isPhoto);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updateStatus worker reads this flag under the same lock. Either it sees the flag and
        // skips startStatusThread, or it starts the thread before this block runs, and
        // stopStatusThread below then stops it.
        synchronized (statusLock) {
            statusDestroyed = true;
        }
        stopStatusThread();
        unregisterMsgReceiver();
    }

    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String address) {
        super.onMapUpdate(latitude, longitude, time, address);
        locationText.setText(address);
    }

    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void clickActionR(View view) {
        openHistory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews(View view, boolean isPhoto) {
        setActionTitle(isPhoto ? "远程拍照" : "远程录制");
        setActionRight("拍录历史");

        locationText = view.findViewById(R.id.remote_location_text);
        waitingNoteText = view.findViewById(R.id.remote_note_watting);
        reasonNoteText = view.findViewById(R.id.remote_note_reason);
        // Underlined to mark the reason note as a tappable link; its click listener is set in
        // updateStatusView.
        reasonNoteText.setPaintFlags(reasonNoteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        statusLoadingLayout = view.findViewById(R.id.remote_status_loading_layout);
        statusLoadingIcon = view.findViewById(R.id.remote_status_loading);
        statusLoadingText = view.findViewById(R.id.remote_status_loading_text);
        statusDoneText = view.findViewById(R.id.remote_status_done);
        statusFailedText = view.findViewById(R.id.remote_status_failed);
        closeTaskText = view.findViewById(R.id.remote_close_task);
        checkHistoryText = view.findViewById(R.id.remote_check_history);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_black);
    }

    public void clickCheckHistory(View view) {
        openHistory();
    }

    private void openHistory() {
        // Stored monitor messages are cleared and the dot hidden before the history list opens.
        PushMsgKit.cleanMonitorMsg(this);
        showMsgDot(false);
        Intent nextIntent = new Intent(this, MonitorListActivity.class);
        startActivity(nextIntent);
    }

    private void registerMsgReceiver() {
        showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dot is recomputed from PushMsgKit on each broadcast; the intent's contents
                // are ignored.
                MonitorActivity.this.showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
            }
        };
        // Registered only with the local broadcast manager; onDestroy removes it through
        // unregisterMsgReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver, new IntentFilter("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));
    }

    private void unregisterMsgReceiver() {
        if (unreadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
            // Nulling the field makes a second unregister call do nothing.
            unreadReceiver = null;
        }
    }

    private void showErrorDialog(String errCode) {
        // errCode is the status description; after a quota failure it is "8001", and for most
        // other failures it may be "" because applyTaskStatus maps null to "".
        String errMsg = RemoteCaputerErrorKit.getMsg(errCode);
        new TimaMsgDialog.Builder(MonitorActivity.this)
                .setMsg("错误码 " + errCode).setSubMsg(errMsg)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showLoading(final String msg) {
        // Called from background threads, so the dialog work is posted to the UI thread; one
        // dialog is created lazily and reused.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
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
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void updateStatus(final boolean isPhoto) {
        showLoading("正在获取状态...");
        // queryTaskRunning blocks on await, so the check must run off the UI thread.
        new Thread() {
            @Override
            public void run() {
                // The true argument marks the startup check: no view update, and a failed call
                // returns false, which leads to a new task.
                boolean hasTaskRunning = queryTaskRunning(true);
                // Skipped while the activity is finishing, so leaving the screen does not fire a
                // new task.
                if (!hasTaskRunning && !isFinishing()) {
                    LogUtils.d(fileTag, "doUpdateStatus: No Pending task");
                    startNewTask(isPhoto);
                } else {
                    LogUtils.d(fileTag, "doUpdateStatus: Half time task");
                }

                // startNewTask only sends the request asynchronously, so the loading dialog closes
                // before the invocation reply arrives.
                hideLoading();
                synchronized (statusLock) {
                    if (!statusDestroyed) {
                        startStatusThread();
                    }
                }
            }
        }.start();
    }

    private void pollStatus() {
        // After a poll returns false, pollEnabled stays false and the thread keeps waking without
        // sending requests; only a successful invocation sets it back to true.
        if (pollEnabled) {
            pollEnabled = queryTaskRunning(false);
        }
    }

    private void startNewTask(final boolean isPhoto) {
        // Starting a task clears unread monitor messages and hides the dot.
        if (isMsgDotShown()) {
            showMsgDot(false);
            PushMsgKit.cleanMonitorMsg(this);
        }
        LogUtils.d(fileTag, "startNewTask");
        // Polling stays off until the server accepts the invocation, so an earlier task's status
        // is not shown in between.
        pollEnabled = false;
        sendInvocation(isPhoto);
    }

    private void sendInvocation(final boolean isPhoto) {
        ApiRequest.RemoteInvocation request = new ApiRequest.RemoteInvocation();
        request.operation = isPhoto ? "remote_img" : "remote_video";
        Api.getInstance().remoteInvocation(request, new ApiNewListener<ApiResponse.RemoteInvocation>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.RemoteInvocation response) {
                // An unsuccessful reply leaves pollEnabled false and the view unchanged.
                if (response != null && response.returnSuccess) {
                    LogUtils.d(fileTag, "doStartNewTask: onSuccess");
                    pollEnabled = true;
                    // Resets the view to the neutral processing state before the first poll result
                    // arrives.
                    applyTaskStatus(null, null, null, null);
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(fileTag, "doStartNewTask: onFailure: " + errorMsg.returnErrCode);
                pollEnabled = false;
                // Both quota codes map to OUT_OF_DATA_TRAFFIC with description "8001", so the
                // reason dialog shows code 8001 for either one.
                if ("CARNET_8001".equals(errorMsg.returnErrCode) || "CARNET_8002".equals(errorMsg.returnErrCode)) {
                    applyTaskStatus("OUT_OF_DATA_TRAFFIC", null, null, "8001");
                } else {
                    // No description is passed, so the reason dialog gets an empty code.
                    applyTaskStatus("COMMON_ERROR", null, null, null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The first argument only decides whether the reply reaches the view: true (the startup check)
     * or pollEnabled being false skips applyTaskStatus, and only the return value is used. It
     * returns true while the server reports a status that Utils.isTaskEndStatus does not treat as
     * an end status; a finishing activity returns false, and so do a failed call or an
     * unsuccessful reply on the startup check, while a poll keeps polling after them.
     */
    private boolean queryTaskRunning(boolean isPhoto) {
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        // No listener is given; the result is read from the returned ApiNewConcurrent after await
        // blocks the calling thread.
        ApiNewConcurrent concurrent = Api.getInstance().getTaskStatus(request, null);
        concurrent.await();
        if (concurrent.isSuccessful() && !isFinishing()) {
            ApiResponse.GetTaskStatus response = (ApiResponse.GetTaskStatus) concurrent.response;
            if (response != null && response.returnSuccess) {
                if (isPhoto || !pollEnabled) {
                } else {
                    applyTaskStatus(response.status, response.taskProgress, response.type, response.description);
                }
                // For a poll with pollEnabled true and status "RECORDING", the view shows the
                // recording text, and the return value depends on whether Utils.isTaskEndStatus
                // accepts that status; when it does, the return is false and pollStatus stops
                // further requests.
                return !Utils.isTaskEndStatus(response.status);
            }
        }
        // Example: a failed startup check returns false, so updateStatus starts a new task; a
        // failed poll returns true unless the activity is finishing.
        return !isPhoto && !isFinishing();
    }

    /**
     * Synchronized on the activity instance, not on statusLock. Calls made after finishing are
     * dropped, and because the UI work is posted, updates from network and poll threads are
     * applied in the order they are posted.
     */
    private synchronized void applyTaskStatus(final String status, final String taskProgress, final String type, final String description) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nulls become "" because a switch on a null String throws NullPointerException.
                taskStatus = (status == null ? "" : status);
                String finalTaskProgress = taskProgress;
                String finalType = (type == null ? "" : type);
                String finalDescription = (description == null ? "" : description);
                // Only the exact type "VIDEO" selects the video wording; an empty or other type
                // uses the photo wording.
                boolean isVideo = "VIDEO".equals(finalType);

                // 0 means in progress, 1 success and -1 failure; updateStatusView picks which
                // views to show from this value.
                int statusValue;
                String tips;
                switch (taskStatus) {
                    case "TODO":
                        statusValue = 0;
                        tips = "正在检测网络...";
                        break;
                    case "RECORDING":
                        statusValue = 0;
                        tips = isVideo ? "正在录制视频..." : "正在拍摄照片...";
                        break;
                    case "UPLOADING":
                        statusValue = 0;
                        tips = isVideo ? "正在上传视频..." : "正在上传照片...";
                        break;
                    case "RECORD_FAILED":
                        statusValue = -1;
                        tips = isVideo ? "录制视频失败，请关闭任务重试" : "拍摄照片失败，请关闭任务重试";
                        break;
                    case "UPLOAD_FAILED":
                        statusValue = -1;
                        tips = isVideo ? "上传视频失败，请关闭任务重试" : "上传照片失败，请关闭任务重试";
                        break;
                    case "COMMON_ERROR":
                        statusValue = -1;
                        tips = "发起任务失败，请关闭任务重试";
                        break;
                    case "EXPIRED":
                        statusValue = -1;
                        tips = "网络超时，请关闭任务重试";
                        break;
                    case "REJECTED":
                        statusValue = -1;
                        tips = "摄像头被占用";
                        break;
                    case "OUT_OF_DATA_TRAFFIC":
                        statusValue = -1;
                        tips = "云空间已超上限，无法发起任务";
                        break;
                    case "SUCCESS":
                        statusValue = 1;
                        tips = isVideo ? "视频上传完成" : "拍照上传完成";
                        break;
                    case "CANCEL":
                        statusValue = -1;
                        tips = "任务已取消";
                        break;
                    // Unknown statuses, including the empty status from the initial reset, are
                    // treated as in progress.
                    default:
                        statusValue = 0;
                        tips = "正在处理...";
                        break;
                }

                updateStatusView(statusValue, tips, finalDescription);
            }
        });
    }

    private void updateStatusView(int statusValue, String msg, final String description) {
        // Everything is hidden and the spinner animation cleared first, so each state shows only
        // its own views and no spinner keeps running after a success or failure.
        reasonNoteText.setVisibility(View.GONE);
        waitingNoteText.setVisibility(View.GONE);
        closeTaskText.setVisibility(View.GONE);
        checkHistoryText.setVisibility(View.GONE);
        statusLoadingLayout.setVisibility(View.GONE);
        statusDoneText.setVisibility(View.GONE);
        statusFailedText.setVisibility(View.GONE);
        statusLoadingIcon.clearAnimation();
        switch (statusValue) {
            case 0:
                waitingNoteText.setVisibility(View.VISIBLE);
                closeTaskText.setVisibility(View.VISIBLE);
                statusLoadingLayout.setVisibility(View.VISIBLE);
                statusLoadingIcon.startAnimation(loadingAnimation);
                statusLoadingText.setText(msg);
                break;
            case 1:
                waitingNoteText.setVisibility(View.VISIBLE);
                checkHistoryText.setVisibility(View.VISIBLE);
                statusDoneText.setVisibility(View.VISIBLE);
                statusDoneText.setText(msg);
                break;
            case -1:
                reasonNoteText.setVisibility(View.VISIBLE);
                // The listener is replaced on each failure, so the dialog shows the latest
                // description.
                reasonNoteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showErrorDialog(description);
                    }
                });
                closeTaskText.setVisibility(View.VISIBLE);
                statusFailedText.setVisibility(View.VISIBLE);
                statusFailedText.setText(msg);
                break;
        }
    }

    public void clickCloseTask(View view) {
        // An end status just closes the screen; otherwise the user must confirm before closeTask
        // asks the server to end the task.
        if (Utils.isTaskEndStatus(taskStatus)) {
            finish();
        } else {
            new TimaMsgDialog.Builder(this)
                    .setMsg("确定要结束此次任务吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeTask();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void closeTask() {
        ApiRequest.CloseTask request = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(request, new ApiNewListener<ApiResponse.CloseTask>() {
            @Override
            public void onStart() {
                // The loading dialog opens when the request starts, and every outcome below hides
                // it.
                showLoading("正在关闭任务...");
            }

            @Override
            public void onSuccess(ApiResponse.CloseTask response) {
                hideLoading();
                // An unsuccessful reply hides the loading dialog and leaves the screen open with
                // no message.
                if (response != null && response.returnSuccess) {
                    toast("关闭任务成功");
                    finish();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                toast("关闭任务失败！");
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    private void startStatusThread() {
        // The null check keeps a second call from starting another thread while one is running.
        if (statusThread == null) {
            statusThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(fileTag, "status Thread started...");
                    // Polls every 2 seconds until stopStatusThread() clears the field
                    while (statusThread != null) {
                        pollStatus();
                        synchronized (statusLock) {
                            try {
                                // The timed wait gives the 2 second interval; notifyAll from
                                // stopStatusThread wakes it early so the loop re-checks the field
                                // and exits. An interrupt is only logged, and the loop carries on.
                                statusLock.wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogUtils.d(fileTag, "status Thread stopped...");
                }
            });
            statusThread.start();
        }
    }

    private void stopStatusThread() {
        if (statusThread != null) {
            // The field is cleared before notifying so the woken thread sees null and leaves the
            // loop; a poll already in progress still finishes first.
            statusThread = null;
            synchronized (statusLock) {
                statusLock.notifyAll();
            }
        }
    }
}
