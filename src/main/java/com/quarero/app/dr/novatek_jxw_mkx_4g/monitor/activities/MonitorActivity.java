/*
 * Runs a screen that starts or resumes a remote photo or video task and follows its status until
 * it ends. On creation a background thread asks the server whether a task is still running; if
 * none is, it requests a new capture, and then a polling thread queries the status with two-second
 * waits in between. The polling thread only queries while pollEnabled is true. updateTaskStatus
 * turns each status into a message and a view state (failed, in progress or done), and
 * applyStepState shows it on the UI thread. The lock object guards the destroyed flag and lets
 * stopStatusThread wake the poller early, while a local broadcast receiver keeps the
 * unread-message dot current for the life of the screen.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteCaputerErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;

public class MonitorActivity extends RemoteMapBaseActivity {

    private static final String logTag = "MonitorActivity.java";

    private TextView locationText;
    private TextView waitingNote;
    private TextView reasonText;
    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView loadingText;
    private TextView doneText;
    private TextView failedText;
    private TextView closeTaskView;
    private TextView checkHistoryView;
    private TimaLoadingDialog loadingDialog;

    /**
     * Last status applied by updateTaskStatus on the UI thread, or an empty string before any
     * server status; clickCloseTask reads it to decide whether confirmation is needed.
     */
    private String taskStatus;
    /**
     * Empty array used only as a monitor: it guards statusDestroyed and is the object the poll
     * thread waits on and stopStatusThread notifies.
     */
    private final byte[] lock = new byte[0];
    /**
     * The poll loop keeps running while this field is non-null, so setting it to null is how
     * stopStatusThread ends the thread.
     */
    private Thread statusThread;
    /**
     * Set in onDestroy under lock so the startup thread in refreshStatus does not start polling
     * after the screen is destroyed.
     */
    private boolean statusDestroyed;
    /**
     * Gate for each poll: cleared while a new task is being requested, when an invocation fails,
     * and when a poll sees an end status or a finishing screen; set again when an invocation
     * succeeds.
     */
    private boolean pollEnabled = true;
    private BroadcastReceiver pushReceiver;
    private Animation loadingAnimation;

    /**
     * The right action button, labelled as the capture history in initViews, opens the same list
     * as clickCheckHistory.
     */
    @Override
    public void clickActionR(View view) {
        openMonitorList();
    }

    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickCheckHistory(View view) {
        openMonitorList();
    }

    /**
     * Closes the screen directly when the current status is an end status; otherwise asks for
     * confirmation before sending the close request.
     */
    public void clickCloseTask(View view) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent ends the screen before any view, receiver or thread is set up.
        if (null == intent) {
            toast("Missing photo param");
            finish();
            return;
        }
        // Without the extra the screen defaults to photo mode; the flag picks the title and the
        // operation sent when a new task is started.
        boolean photo = intent.getBooleanExtra("photo", true);

        initViews(setFixedView(R.layout.panel_remote_capture), photo);
        registerPushReceiver();
        // A null status shows the generic processing state with the spinner until the first real
        // status arrives.
        updateTaskStatus(null, null, null, null);
        refreshStatus(photo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the flag is raised under lock, the startup thread either sees it and never
        // starts polling, or it started the poller before this point, in which case
        // stopStatusThread below stops it.
        synchronized (lock) {
            statusDestroyed = true;
        }
        stopStatusThread();
        unregisterPushReceiver();
    }

    @Override
    public void onMapUpdate(double lat, double lng, String time, String address) {
        super.onMapUpdate(lat, lng, time, address);
        // Shows the address from the base class's map update in the location line.
        locationText.setText(address);
    }

    /**
     * Hides every status view and stops the spinner first, so only the views of the chosen state
     * stay visible: -1 for failure, 0 for in progress, 1 for done; any other value leaves all of
     * them hidden.
     */
    private void applyStepState(int type, String stateTxt, final String reason) {
        reasonText.setVisibility(View.GONE);
        waitingNote.setVisibility(View.GONE);
        closeTaskView.setVisibility(View.GONE);
        checkHistoryView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        doneText.setVisibility(View.GONE);
        failedText.setVisibility(View.GONE);
        loadingIcon.clearAnimation();

        switch (type) {
            case -1: // 失败
                reasonText.setVisibility(View.VISIBLE);
                // The underlined reason link opens the error dialog for the code passed as reason,
                // for example 8001 after an invocation failed for data traffic.
                reasonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showErrorDialog(reason);
                    }
                });
                closeTaskView.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.VISIBLE);
                failedText.setText(stateTxt);
                break;
            case 0: // 进行中
                waitingNote.setVisibility(View.VISIBLE);
                closeTaskView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(loadingAnimation);
                loadingText.setText(stateTxt);
                break;
            case 1: // 完成
                waitingNote.setVisibility(View.VISIBLE);
                checkHistoryView.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.VISIBLE);
                doneText.setText(stateTxt);

                break;
            default:
        }
    }

    /**
     * Only a successful body finishes the screen; a null or unsuccessful body just removes the
     * loading dialog and leaves the screen open.
     */
    private void closeTask() {

        ApiRequest.CloseTask request = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(request, new ApiNewListener<ApiResponse.CloseTask>() {
            @Override
            public void onStart() {
                showLoading("正在关闭任务...");
            }

            @Override
            public void onSuccess(ApiResponse.CloseTask response) {
                hideLoading();

                if (response != null && response.returnSuccess) {
                    toast("关闭任务成功");
                    finish();
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                toast("关闭任务失败！");
            }
        });

    }


    /**
     * Posted to the UI thread because the startup thread calls it; does nothing if no dialog was
     * ever shown.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void initViews(View layout, boolean photo) {
        setActionTitle(photo ? "远程拍照" : "远程录制");
        setActionRight("拍录历史");
        locationText = (TextView) layout.findViewById(R.id.remote_location_text);
        waitingNote = (TextView) layout.findViewById(R.id.remote_note_watting);
        reasonText = (TextView) layout.findViewById(R.id.remote_note_reason);
        // Adds the underline flag to the existing paint flags so the reason reads as a link.
        reasonText.setPaintFlags(reasonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        loadingLayout = (LinearLayout) layout.findViewById(R.id.remote_status_loading_layout);
        loadingIcon = (ImageView) layout.findViewById(R.id.remote_status_loading);
        loadingText = (TextView) layout.findViewById(R.id.remote_status_loading_text);

        doneText = (TextView) layout.findViewById(R.id.remote_status_done);
        failedText = (TextView) layout.findViewById(R.id.remote_status_failed);
        closeTaskView = (TextView) layout.findViewById(R.id.remote_close_task);
        checkHistoryView = (TextView) layout.findViewById(R.id.remote_check_history);
        // Loaded once and restarted each time applyStepState shows the in-progress state.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_black);
    }

    /**
     * Clears stored monitor messages and hides the dot before opening the list.
     */
    private void openMonitorList() {
        PushMsgKit.cleanMonitorMsg(this);
        showMsgDot(false);
        startActivity(new Intent(this, MonitorListActivity.class));
    }

    /**
     * Blocks on await(), so it must never run on the UI thread. Returns true when a successful
     * response reports a status that is not an end status; a finishing activity gives false, and
     * so do a failed request or a null or unsuccessful body on the first query (isNew), while a
     * poll keeps polling after them.
     */
    private boolean queryTaskStatus(boolean isNew) {
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        // The listener is null and await() blocks this thread until the request completes, which
        // is why both callers run on background threads.
        ApiNewConcurrent apiNewConcurrent = Api.getInstance().getTaskStatus(request, null);
        apiNewConcurrent.await();

        if (apiNewConcurrent.isSuccessful()) {
            if (isFinishing()) {
                return false;
            }

            ApiResponse.GetTaskStatus response = (ApiResponse.GetTaskStatus) apiNewConcurrent.response;
            if (response != null && response.returnSuccess) {
                // The first query only decides whether a task is pending and leaves the view
                // alone; a poll updates the view only while polling is still enabled, so an answer
                // that arrives after an invocation failure does not overwrite that error.
                if (!isNew && pollEnabled) {
                    updateTaskStatus(response.status, response.taskProgress, response.type, response.description);
                }
                // Example: a status for which Utils.isTaskEndStatus is true returns false, which
                // pollTaskStatus stores in pollEnabled, stopping further queries.
                return !Utils.isTaskEndStatus(response.status);
            }
        }

        // Reached on a failed request or a null or unsuccessful body: false for the first query,
        // so a new task gets started, and true for a poll unless the screen is finishing.
        return !isNew && !isFinishing();
    }

    /**
     * Runs the blocking first query off the UI thread behind a loading dialog; with no pending
     * task it starts a new one, and in both cases it then starts the poller unless the screen was
     * destroyed in the meantime.
     */
    private void refreshStatus(final boolean photo) {
        showLoading("正在获取状态...");
        new Thread() {
            @Override
            public void run() {
                boolean hasPending = queryTaskStatus(true);
                // isFinishing is checked again because the user may have left while the query was
                // blocking.
                if (!hasPending && !isFinishing()) {
                    LogUtils.d(logTag, "doUpdateStatus: No Pending task");
                    startNewTask(photo);
                } else {
                    LogUtils.d(logTag, "doUpdateStatus: Half time task");
                }
                hideLoading();
                // Checked and started under the same lock that onDestroy uses to set the flag, so
                // the two cannot interleave.
                synchronized (lock) {
                    if (!statusDestroyed) {
                        startStatusThread();
                    }
                }
            }
        }.start();
    }

    /**
     * Shows the dot from the current unread state, then refreshes it on each local push-update
     * broadcast until unregisterPushReceiver runs in onDestroy.
     */
    private void registerPushReceiver() {
        showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));
    }

    /**
     * Asks the server to capture a photo or record a video; the callback decides whether polling
     * resumes.
     */
    private void requestRemoteInvocation(boolean photo) {
        ApiRequest.RemoteInvocation request = new ApiRequest.RemoteInvocation();
        request.operation = photo ? "remote_img" : "remote_video";

        Api.getInstance().remoteInvocation(request, new ApiNewListener<ApiResponse.RemoteInvocation>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.RemoteInvocation response) {
                if (response != null && response.returnSuccess) {
                    LogUtils.d(logTag, "doStartNewTask: onSuccess");
                    // Polling was paused by startNewTask; turning it back on lets the poller
                    // follow the new task from the generic processing state.
                    pollEnabled = true;
                    updateTaskStatus(null, null, null, null);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(logTag, "doStartNewTask: onFailure: " + errorMsg.returnErrCode);
                // Polling stays off so the error state set below is not replaced by a later
                // status.
                pollEnabled = false;
                // Both CARNET_8001 and CARNET_8002 map to the data-traffic error with reason 8001,
                // which the reason link later shows in the error dialog; any other code gives the
                // common error with an empty reason.
                if ("CARNET_8001".equals(errorMsg.returnErrCode) || "CARNET_8002".equals(errorMsg.returnErrCode)) {
                    updateTaskStatus("OUT_OF_DATA_TRAFFIC", null, null, "8001");
                } else {
                    updateTaskStatus("COMMON_ERROR", null, null, null);
                }
            }
        });
    }

    private void showErrorDialog(final String code) {
        // The code is shown as the title and the message RemoteCaputerErrorKit gives for it as the
        // sub-message.
        String msg = RemoteCaputerErrorKit.getMsg(code);
        new TimaMsgDialog.Builder(this)
                .setMsg("错误码 " + code)
                .setSubMsg(msg)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Creates the dialog once and reuses it, replacing only the message; posting to the UI thread
     * lets callers on any thread use it.
     */
    private void showLoading(final String msg) {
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

    /**
     * Clears unread monitor messages and hides the dot, then pauses polling until the invocation
     * callback decides whether to resume it.
     */
    private void startNewTask(final boolean photo) {
        if (isMsgDotShown()) {
            showMsgDot(false);
            PushMsgKit.cleanMonitorMsg(this);
        }

        LogUtils.d(logTag, "startNewTask");
        pollEnabled = false;
        requestRemoteInvocation(photo);
    }

    private void startStatusThread() {
        // While a poller exists, a second call starts nothing.
        if (statusThread == null) {
            statusThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d(logTag, "status Thread started...");
                    // Exits only after stopStatusThread sets the field to null; while pollEnabled
                    // is false the loop keeps waking every two seconds without querying.
                    while (statusThread != null) {
                        pollTaskStatus();

                        synchronized (lock) {
                            try {
                                // A timed wait rather than a sleep, so notifyAll in
                                // stopStatusThread can end the pause early; an interrupt is only
                                // printed and the loop goes on.
                                lock.wait(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogUtils.d(logTag, "status Thread stopped...");
                }
            });

            statusThread.start();
        }
    }

    private void stopStatusThread() {
        if (statusThread != null) {
            // The field is cleared before notifying, so the woken poller sees null at the loop
            // check and exits.
            statusThread = null;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    private void unregisterPushReceiver() {
        if (null != pushReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
    }

    /**
     * Synchronized on the activity and posted to the UI thread, since the poll thread and API
     * callbacks both call it; does nothing once the screen is finishing.
     */
    private synchronized void updateTaskStatus(final String status, final String progress, final String type, final String description) {

        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null status becomes an empty string, which falls to the default case below.
                taskStatus = status != null ? status : "";
                String progressVal = progress;
                String typeVal = type != null ? type : "";
                String reason = description != null ? description : "";

                // Only type VIDEO selects video wording; any other or missing type gives photo
                // wording.
                boolean isVideo = "VIDEO".equals(typeVal);

                String statusTxt = "";
                int state = 0;
                // Example: RECORDING with type VIDEO gives 正在录制视频... and state 0, SUCCESS gives
                // state 1, UPLOAD_FAILED gives state -1, and an unknown or empty status gives
                // 正在处理... with state 0.
                switch (taskStatus) {
                    case "TODO":
                        statusTxt = "正在检测网络...";
                        break;
                    case "RECORDING":
                        statusTxt = isVideo ? "正在录制视频..." : "正在拍摄照片...";
                        break;
                    case "UPLOADING":
                        statusTxt = isVideo ? "正在上传视频..." : "正在上传照片...";
                        break;
                    case "SUCCESS":
                        statusTxt = isVideo ? "视频上传完成" : "拍照上传完成";
                        state = 1;
                        break;
                    case "UPLOAD_FAILED":
                        statusTxt = isVideo ? "上传视频失败，请关闭任务重试" : "上传照片失败，请关闭任务重试";
                        state = -1;
                        break;
                    case "RECORD_FAILED":
                        statusTxt = isVideo ? "录制视频失败，请关闭任务重试" : "拍摄照片失败，请关闭任务重试";
                        state = -1;
                        break;
                    case "EXPIRED":
                        statusTxt = "网络超时，请关闭任务重试";
                        state = -1;
                        break;
                    case "OUT_OF_DATA_TRAFFIC":
                        statusTxt = "云空间已超上限，无法发起任务";
                        state = -1;
                        break;
                    case "COMMON_ERROR":
                        statusTxt = "发起任务失败，请关闭任务重试";
                        state = -1;
                        break;
                    case "REJECTED":
                        statusTxt = "摄像头被占用";
                        state = -1;
                        break;
                    case "CANCEL":
                        statusTxt = "任务已取消";
                        state = -1;
                        break;
                    default:
                        statusTxt = "正在处理...";
                }

                applyStepState(state, statusTxt, reason);
            }
        });
    }

    /**
     * Called by the poll thread on each cycle; the query's result becomes the new gate, so an end
     * status or a finishing screen stops later queries.
     */
    private void pollTaskStatus() {
        if (pollEnabled) {
            pollEnabled = queryTaskStatus(false);
        }
    }

}
