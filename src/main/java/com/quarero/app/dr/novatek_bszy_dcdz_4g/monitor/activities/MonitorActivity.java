/*
 * Shows the live state of one remote photo or video capture task and lets the user close it.
 * onCreate builds the panel and draws a loading state. doUpdateStatus then asks the server on a
 * worker thread whether a task is still open, starts one if none is, and launches a polling thread
 * that checks the status about every two seconds. Each status result goes through
 * updateTaskStatus, which maps the server string to a message and a state (0 in progress, 1 done,
 * -1 failed) that updateStatusView turns into visible widgets. statusPollEnabled gates polling,
 * and statusLock guards statusDestroyed against onDestroy while also being the object the polling
 * thread sleeps on. A local broadcast receiver keeps the unread-message dot in step with push
 * messages.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteCaputerErrorKit;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;

public class MonitorActivity extends RemoteMapBaseActivity {

    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String logTag = "MonitorActivity.java";

    private TextView reasonText;
    private TextView statusDoneText;
    private TextView closeTaskText;
    private TextView statusFailedText;
    private TextView checkHistoryText;

    private BroadcastReceiver msgReceiver;


    /**
     * Last status applied on the UI thread, with null turned into an empty string; clickCloseTask
     * reads it to choose between finishing at once and asking to close the task.
     */
    private String currentStatus;


    private TextView locationText;
    private TextView waitingNoteText;
    private TextView statusLoadingText;
    private LinearLayout statusLoadingLayout;
    private ImageView statusLoadingIcon;

    /**
     * Loaded once in initViews; it runs on the spinner icon only while the view is in state 0.
     */
    private Animation loadingAnimation;

    /**
     * Created on the first showLoading call and reused by every later show and dismiss.
     */
    private TimaLoadingDialog loadingDialog;


    /**
     * Empty array used only as a monitor: doUpdateStatus and onDestroy synchronize on it around
     * statusDestroyed, the polling thread waits on it, and stopStatusThread notifies it.
     */
    private final byte[] statusLock = new byte[0];

    /**
     * Starts true so the first poll runs; it is written from the doUpdateStatus worker, the
     * polling thread and the API callbacks of startNewTask.
     */
    private boolean statusPollEnabled = true;
    /**
     * Set under statusLock in onDestroy so that a doUpdateStatus worker finishing after
     * destruction does not start polling.
     */
    private boolean statusDestroyed;
    /**
     * Non-null while polling should go on; the loop tests this field on every pass, so setting it
     * to null ends the loop after the current wait.
     */
    private Thread statusThread;

    /**
     * isPhoto only picks the title; the reason text is underlined because updateStatusView makes
     * it clickable to open the error dialog.
     */
    private void initViews(View panelView, boolean isPhoto) {
        setActionTitle(isPhoto ? "远程拍照" : "远程录制");
        setActionRight("拍录历史");

        locationText = (TextView) panelView.findViewById(R.id.remote_location_text);

        waitingNoteText = (TextView) panelView.findViewById(R.id.remote_note_watting);
        reasonText = (TextView) panelView.findViewById(R.id.remote_note_reason);
        reasonText.setPaintFlags(reasonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        statusLoadingLayout = (LinearLayout) panelView.findViewById(R.id.remote_status_loading_layout);
        statusLoadingIcon = (ImageView) panelView.findViewById(R.id.remote_status_loading);
        statusLoadingText = (TextView) panelView.findViewById(R.id.remote_status_loading_text);
        statusDoneText = (TextView) panelView.findViewById(R.id.remote_status_done);
        statusFailedText = (TextView) panelView.findViewById(R.id.remote_status_failed);

        closeTaskText = (TextView) panelView.findViewById(R.id.remote_close_task);
        checkHistoryText = (TextView) panelView.findViewById(R.id.remote_check_history);

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_black);
    }

    /**
     * Every status widget is hidden first, so each call starts from a blank panel and shows only
     * the set for ok; a value other than 0, 1 or -1 leaves everything hidden.
     */
    private void updateStatusView(int ok, String msg, final String errCode) {
        reasonText.setVisibility(View.GONE);
        waitingNoteText.setVisibility(View.GONE);
        closeTaskText.setVisibility(View.GONE);
        checkHistoryText.setVisibility(View.GONE);
        statusLoadingLayout.setVisibility(View.GONE);
        statusDoneText.setVisibility(View.GONE);
        statusFailedText.setVisibility(View.GONE);


        // Stops the spinner left over from an earlier in-progress state; case 0 starts it again.
        statusLoadingIcon.clearAnimation();


        switch (ok) {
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
                reasonText.setVisibility(View.VISIBLE);
                // The listener is replaced on each failure so the dialog shows the errCode of the
                // latest call.
                reasonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showErrorDialog(errCode);
                    }
                });

                closeTaskText.setVisibility(View.VISIBLE);

                statusFailedText.setVisibility(View.VISIBLE);
                statusFailedText.setText(msg);
                break;

        }
    }

    private boolean isTerminalStatus(String status) {

        if (status != null) {

            switch (status) {
                case "SUCCESS":
                case "REJECTED":
                case "EXPIRED":
                case "COMMON_ERROR":
                case "RECORD_FAILED":
                case "UPLOAD_FAILED":
                case "OUT_OF_DATA_TRAFFIC":
                case "NO":

                case "CANCEL":
                    return true;

            }
        }
        return false;
    }

    /**
     * Callable from any thread, since the mapping and view work are posted to the UI thread;
     * nothing is posted once the activity is finishing. Example: status "RECORD_FAILED" with type
     * "VIDEO" gives the video failure message and state -1, and desc becomes the code shown by the
     * reason dialog.
     */
    private synchronized void updateTaskStatus(final String status, final String taskProgress, final String type, final String desc) {

        if (isFinishing()) return;


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null becomes an empty string because a Java switch on a null String throws; the
                // all-null call from onCreate therefore reaches the default branch and shows the
                // generic in-progress state.
                currentStatus = status == null ? "" : status;

                String data = taskProgress;
                String task = type == null ? "" : type;
                String errorCode = desc == null ? "" : desc;

                String msg;
                int ok;

                // Any type other than exactly "VIDEO", including null or empty, selects the photo
                // wording.
                boolean isVideo = "VIDEO".equals(task);

                switch (currentStatus) {


                    case "TODO":
                        msg = "正在检测网络...";
                        ok = 0;
                        break;


                    case "RECORDING":
                        msg = isVideo ? "正在录制视频..." : "正在拍摄照片...";
                        ok = 0;
                        break;


                    case "UPLOADING":
                        msg = isVideo ? "正在上传视频..." : "正在上传照片...";
                        ok = 0;
                        break;

                    case "SUCCESS":
                        msg = isVideo ? "视频上传完成" : "拍照上传完成";
                        ok = 1;
                        break;

                    case "REJECTED":
                        msg = "摄像头被占用";
                        ok = -1;
                        break;

                    case "CANCEL":
                        msg = "任务已取消";
                        ok = -1;
                        break;
                    case "EXPIRED":
                        msg = "网络超时，请关闭任务重试";
                        ok = -1;
                        break;
                    case "COMMON_ERROR":
                        msg = "发起任务失败，请关闭任务重试";
                        ok = -1;
                        break;
                    case "RECORD_FAILED":
                        msg = isVideo ? "录制视频失败，请关闭任务重试" : "拍摄照片失败，请关闭任务重试";
                        ok = -1;
                        break;
                    case "UPLOAD_FAILED":
                        msg = isVideo ? "上传视频失败，请关闭任务重试" : "上传照片失败，请关闭任务重试";
                        ok = -1;
                        break;
                    case "OUT_OF_DATA_TRAFFIC":
                        msg = "云空间已超上限，无法发起任务";
                        ok = -1;
                        break;

                    // Unknown statuses, the empty string and "NO" all land here and show the
                    // spinner with a generic message.
                    default:
                        msg = "正在处理...";
                        ok = 0;
                        break;
                }

                updateStatusView(ok, msg, errorCode);
            }
        });

    }


    /**
     * Runs the blocking status check off the UI thread. If a task is still running it is resumed;
     * otherwise a new one is started, unless the activity is finishing. Polling begins in both
     * cases.
     */
    private void doUpdateStatus(final boolean isPhoto) {

        // Covers the screen while the blocking status check runs on the worker thread below.
        showLoading("正在获取状态...");


        new Thread() {
            @Override
            public void run() {

                // A true result means an unfinished task exists and polling will resume it. A
                // false result comes from no task, a failed request or an unsuccessful response,
                // and in those cases a new task is started unless the activity is finishing.
                if (!checkTaskStatus(true) && !isFinishing()) {
                    LogUtils.d(logTag, "doUpdateStatus: No Pending task");
                    startNewTask(isPhoto);
                } else {

                    LogUtils.d(logTag, "doUpdateStatus: Half time task");
                }


                // startNewTask only sends its request asynchronously, so the dialog closes before
                // the start result arrives.
                hideLoading();

                // Checking the flag and starting the thread under the lock means onDestroy either
                // runs first and no thread starts, or runs after and stopStatusThread finds the
                // thread and stops it.
                synchronized (statusLock) {
                    if (!statusDestroyed) {
                        startStatusThread();
                    }
                }
            }
        }.start();

    }

    private void startNewTask(boolean isPhoto) {


        // A new task clears the unread dot and the stored monitor messages before the request is
        // sent.
        if (isMsgDotShown()) {
            showMsgDot(false);
            PushMsgKit.cleanMonitorMsg(this);
        }

        LogUtils.d(logTag, "startNewTask");

        // Pauses polling while the start request is in flight, so a poll running meanwhile neither
        // sends a request nor redraws the view.
        statusPollEnabled = false;

        ApiRequest.RemoteInvocation param = new ApiRequest.RemoteInvocation();
        param.operation = isPhoto ? "remote_img" : "remote_video";

        ApiNewListener<ApiResponse.RemoteInvocation> listener = new ApiNewListener<ApiResponse.RemoteInvocation>() {
            @Override
            public void onSuccess(ApiResponse.RemoteInvocation response) {
                // Only a successful response turns polling back on and resets the view to the
                // generic in-progress state; a non-success response leaves polling off and the
                // view unchanged.
                if (response != null && response.returnSuccess) {
                    LogUtils.d(logTag, "doStartNewTask: onSuccess");
                    statusPollEnabled = true;
                    updateTaskStatus(null, null, null, null);

                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {

                LogUtils.d(logTag, "doStartNewTask: onFailure: " + errorMsg.returnErrCode);

                statusPollEnabled = false;

                // Both codes show the out-of-space message with "8001" as the code for the reason
                // dialog; any other failure shows the general start error with an empty code.
                if ("CARNET_8001".equals(errorMsg.returnErrCode) || "CARNET_8002".equals(errorMsg.returnErrCode)) {
                    updateTaskStatus("OUT_OF_DATA_TRAFFIC", null, null, "8001");
                } else {
                    updateTaskStatus("COMMON_ERROR", null, null, null);
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }
        };

        Api.getInstance().remoteInvocation(param, listener);
    }

    /**
     * onStart shows the dialog and every other callback hides it; on success the activity
     * finishes, while a failure only shows a toast and leaves the panel open.
     */
    private void closeTask() {

        ApiRequest.CloseTask request = new ApiRequest.CloseTask();

        ApiNewListener<ApiResponse.CloseTask> listener = new ApiNewListener<ApiResponse.CloseTask>() {

            @Override
            public void onSuccess(ApiResponse.CloseTask response) {
                hideLoading();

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
            public void onStart() {
                showLoading("正在关闭任务...");
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        };

        Api.getInstance().closeTask(request, listener);
    }


    /**
     * Both loading helpers post to the UI thread, so the doUpdateStatus worker can call them
     * directly.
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

    /**
     * Blocks on con.await(), so it must only run on a worker thread. With needWait true it only
     * reports whether an unfinished task exists and leaves the view alone. It returns false on a
     * finishing activity, and on request failure or an unsuccessful response only with needWait
     * true; a poll that fails keeps polling.
     */
    private boolean checkTaskStatus(boolean needWait) {


        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();


        // No listener is passed; the result is read from the returned object once await returns.
        ApiNewConcurrent con = Api.getInstance().getTaskStatus(request, null);

        con.await();


        if (!con.isSuccessful() || isFinishing()) {
            // Example: a failed request on a live activity returns true for a poll, so polling
            // continues, and false for the first check, so a new task is started; a finishing
            // activity returns false either way.
            return !needWait && !isFinishing();
        }

        ApiResponse.GetTaskStatus response = (ApiResponse.GetTaskStatus) con.response;

        if (response != null && response.returnSuccess) {

            // The view is updated only by polls and only while polling is enabled, so a poll that
            // was already in flight when startNewTask paused polling does not redraw the panel.
            if (!needWait && statusPollEnabled) {
                //更新view
                updateTaskStatus(response.status, response.taskProgress, response.type, response.description);
            }

            // Example: "UPLOADING" returns true and polling continues; "SUCCESS" returns false and
            // pollStatus switches polling off.
            return !isTerminalStatus(response.status);
        }


        // A null or unsuccessful response is treated like a failed request, without the finishing
        // check.
        return !needWait;
    }


    /**
     * Does nothing if a thread already exists. The loop polls, then waits up to 2000 ms on
     * statusLock; once polling is disabled it keeps waking and skipping requests until
     * stopStatusThread clears the field.
     */
    private void startStatusThread() {

        if (statusThread == null) {
            statusThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    LogUtils.d(logTag, "status Thread started...");

                    while (statusThread != null) {

                        //request status;
                        pollStatus();

                        synchronized (statusLock) {
                            try {
                                // wait releases the lock while sleeping; an interrupt is only
                                // printed and the loop carries on.
                                statusLock.wait(2000);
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

    /**
     * The field is cleared before notifyAll so the woken thread sees null and exits; a request
     * already in progress runs to the end first.
     */
    private void stopStatusThread() {

        if (statusThread != null) {
            statusThread = null;
            synchronized (statusLock) {
                statusLock.notifyAll();
            }
        }
    }

    /**
     * When polling is disabled no request is sent, but the thread still sleeps between passes.
     */
    private void pollStatus() {


        if (statusPollEnabled) {

            // A terminal status or a finishing activity returns false, which switches polling off.
            statusPollEnabled = checkTaskStatus(false);

        }
    }

    /**
     * The raw code forms the title and RemoteCaputerErrorKit supplies the explanation as the
     * sub-message; the single button only dismisses the dialog.
     */
    private void showErrorDialog(String errCode) {
        String msg = RemoteCaputerErrorKit.getMsg(errCode);

        new TimaMsgDialog.Builder(this)
                .setMsg("错误码 " + errCode)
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
     * The toolbar back control behaves exactly like the system back key.
     */
    @Override
    public void clickBack(View v) {
        onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no intent the activity finishes before any view, receiver or thread is set up.
        if (intent == null) {
            toast("Missing photo param");
            finish();
            return;
        }


        // A missing extra defaults to photo mode.
        boolean isPhoto = intent.getBooleanExtra("photo", true);

        View self = setFixedView(R.layout.panel_remote_capture);

        initViews(self, isPhoto);

        registerMsgReceiver();

        //init Loading
        updateTaskStatus(null, null, null, null);


        // Must follow initViews, because the status updates it triggers write to the views bound
        // there.
        doUpdateStatus(isPhoto);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is set before stopping the thread so that a doUpdateStatus worker still in its
        // blocking check will not start a new thread afterwards.
        synchronized (statusLock) {
            statusDestroyed = true;
        }
        stopStatusThread();


        unregisterMsgReceiver();

    }


    @Override
    public void onMapUpdate(double lat, double lng, String time, String address) {
        super.onMapUpdate(lat, lng, time, address);

        // The address supplied with each map update from the base class is shown in the location
        // row.
        locationText.setText(address);
    }

    @Override
    public void clickActionR(View v) {
        openMonitorList();
    }

    /**
     * Clears the stored monitor messages and the dot before opening the history list.
     */
    private void openMonitorList() {
        PushMsgKit.cleanMonitorMsg(this);

        showMsgDot(false);

        startActivity(new Intent(this, MonitorListActivity.class));
    }


    private void registerMsgReceiver() {

        // The dot is set once from the current unread state, then refreshed on each broadcast of
        // the push-update action.
        showMsgDot(PushMsgKit.hasUnreadMonitorMsg());

        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //监听推送
                boolean hasMonitorMsg = PushMsgKit.hasUnreadMonitorMsg();
                showMsgDot(hasMonitorMsg);

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, new IntentFilter("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));

    }

    private void unregisterMsgReceiver() {

        // The null check makes a second call harmless.
        if (msgReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }

    }


    public void clickCheckHistory(View view) {
        openMonitorList();
    }

    public void clickCloseTask(View view) {


        // A terminal status leaves nothing to close, so the activity simply finishes. Any other
        // status, including null before the first UI update, asks for confirmation and then calls
        // closeTask.
        if (isTerminalStatus(currentStatus)) {

            finish();
            return;
        }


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

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
