/*
 * Wakes a remote device through the server API and reports the outcome to a listener, with a
 * loading dialog shown while it works. wakeupDevice runs the work on a new thread: an optional
 * online check, then a wake request, then repeated online polls. Results are posted through a
 * Handler to the thread that created the kit. The identity of workerThread acts as a run token, so
 * a run that was canceled or replaced by a newer call stops polling and its callbacks are dropped.
 * The static retryCount counts consecutive timed-out wake-ups across all instances, and the static
 * lastOnline is broadcast locally whenever it is set.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;

public class WakeupKit {

    private static final String LOG_TAG = "WakeupKit";
    /**
     * Shared by all instances: the number of consecutive runs whose polling timed out, reset to 0
     * on a successful poll.
     */
    private static int retryCount = 0;

    public static interface WakeupListener {
        public void onCanceled();
        public void onWakeupFailed(String msg);
        public void onWakeupSuccess();
    }

    private TimaLoadingDialog loadingDialog;
    private Activity activity;
    private WakeupListener listener;
    private Handler handler;
    /**
     * Both are volatile because the UI thread writes them while the worker reads them.
     */
    private volatile boolean running;
    private volatile Thread workerThread;

    public static boolean lastOnline = false;

    public static WakeupKit create(Activity activity) {
        return new WakeupKit(activity);
    }

    /**
     * Handler() binds to the calling thread's Looper, so the kit is created on the main thread for
     * the posted listener calls to run there.
     */
    private WakeupKit(Activity activity) {
        this.activity = activity;
        handler = new Handler();
    }

    /**
     * Blocks until the request finishes and returns the reported online flag only when a response
     * exists and returnSuccess is set; otherwise it returns false. count is used only in the log,
     * with -1 for the initial check.
     */
    private boolean checkOnlineSync(int count) {
        ApiNewConcurrent concurrent = Api.getInstance()
                .checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), null);
        concurrent.await();
        if (concurrent.response == null) {
            LogUtils.d(LOG_TAG, "checkOnlineSync, response is null");
        } else if (((ApiResponse.CheckOnlineStatus) concurrent.response).returnSuccess) {
            LogUtils.d(LOG_TAG, "checkOnlineSync, returnSuccess true, online:"
                    + ((ApiResponse.CheckOnlineStatus) concurrent.response).online + ", count:" + count);
            return ((ApiResponse.CheckOnlineStatus) concurrent.response).online;
        } else {
            LogUtils.d(LOG_TAG, "checkOnlineSync, returnSuccess false:"
                    + count);
        }
        return false;
    }

    private synchronized WakeupListener getListener() {
        return listener;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static int setRetryCount(int count) {
        retryCount = count;
        return retryCount;
    }

    /**
     * Returns the value before the increment.
     */
    public static int getAndIncrementRetryCount() {
        return retryCount++;
    }

    public static synchronized boolean getLastOnline() {
        return lastOnline;
    }

    /**
     * Calls from a thread that is no longer the current run are ignored. The posted runnable
     * checks again because cancel can run between the post and its execution.
     */
    private void notifyFailure(final String msg) {
        final Thread caller = Thread.currentThread();
        if (caller != workerThread) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && running && caller == workerThread) {
                    listener.onWakeupFailed(msg);
                }
            }
        });
        dismissLoadingDialog();
    }

    private void notifySuccess() {
        final Thread caller = Thread.currentThread();
        if (caller != workerThread) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && running && caller == workerThread) {
                    listener.onWakeupSuccess();
                }
            }
        });
        // Marks the device online and broadcasts that state before the dialog is dismissed.
        setLastOnline(true);
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        // While the activity is finishing, nothing is dismissed and the dialog reference is kept.
        if (activity.isFinishing()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setListener(WakeupListener listener) {
        this.listener = listener;
    }

    private void showFailureDialog() {
        if (activity.isFinishing()) return;
        new TimaMsgDialog.Builder(activity)
                .setMsg(R.string.wake_up_failed_prompt_msg)
                .setPositiveButton(R.string.walk_error_button_hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }})
                .create()
                .show();
    }

    /**
     * Updates the shared flag and sends a local broadcast whose "online" extra carries the new
     * value.
     */
    public static synchronized void setLastOnline(boolean lastOnline) {
        WakeupKit.lastOnline = lastOnline;
        Intent intent = new Intent("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS");
        intent.putExtra("online", lastOnline);
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
    }

    /**
     * One dialog instance is reused across runs; its message and close listener are replaced on
     * each call.
     */
    private void showLoadingDialog(String msg, TimaLoadingDialog.CloseListener closeListener) {
        if (activity.isFinishing()) return;

        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(activity);
        }
        loadingDialog.setMsg(msg);
        loadingDialog.setOnCloseListener(closeListener);
        TimaUtil.showDialogWithoutStatusBar(loadingDialog, activity.getWindow());
    }

    /**
     * Sleeps before each check, so the first poll happens retryWait after the wake request. The
     * loop condition is checked before each sleep, which ends polling once the run is canceled or
     * replaced. With the defaults of 3000 ms × 30 this is about 90 s of sleeping.
     */
    private boolean waitUntilOnline(long retryWait, long retryCount) {
        for (int i = 1; i <= retryCount && running && Thread.currentThread() == workerThread; i++) {
            sleepQuietly(retryWait);
            if (checkOnlineSync(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the listener and then clears it, so queued callbacks find null and only onCanceled is
     * delivered. When interrupt is true and the worker is alive, it waits up to 3000 ms for the
     * worker to finish rather than interrupting it.
     */
    public void cancel(boolean interrupt) {
        WakeupListener listener = getListener();
        setListener(null);
        running = false;
        if (interrupt && workerThread != null && workerThread.isAlive()) {
            try {
                workerThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        dismissLoadingDialog();
        if (listener != null) {
            listener.onCanceled();
        }
    }

    /**
     * Uses the defaults: check online first, wait 3000 ms between polls, and poll at most 30
     * times.
     */
    public void wakeupDevice(WakeupListener listener) {
        wakeupDevice(
                true,
                3000L,
                30L, listener);
    }

    public void wakeupDevice(final boolean checkFirst, final long retryWait, final long retryCount,
                             final WakeupListener listener) {
        // Ends any previous run first. Clearing workerThread then makes an old thread that is
        // still running fail every identity check.
        cancel(true);
        workerThread = null;
        setListener(listener);
        // Closing the dialog cancels without waiting, because this callback runs on the UI thread
        // and a join there would block it.
        showLoadingDialog("正在唤醒设备", new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                WakeupKit.this.cancel(false);
            }
        });
        // Set before the thread starts so that the polling loop sees true from the beginning.
        running = true;
        workerThread = new Thread() {
            @Override
            public void run() {
                // If the device is already online, the wake request is skipped entirely.
                if (checkFirst) {
                    LogUtils.d(LOG_TAG, "Check Online first...");
                    if (checkOnlineSync(-1)) {
                        LogUtils.d(LOG_TAG, "Check Online first: Device online");
                        notifySuccess();
                        return;
                    }
                }
                LogUtils.d(LOG_TAG, "wakeupDevice... start");
                ApiNewConcurrent concurrent = Api.getInstance().wakeupDevice(new ApiRequest.WakeupDevice(), null);
                concurrent.await();
                LogUtils.d(LOG_TAG, "wakeupDevice... stop");
                // A null response is treated as a network failure.
                if (concurrent.response == null) {
                    notifyFailure("设备唤醒失败（网络错误）");
                } else if (((ApiResponse.WakeupDevice) concurrent.response).returnSuccess) {
                    LogUtils.d(LOG_TAG, "wakeupDevice... stop: true");
                    if (waitUntilOnline(retryWait, retryCount)) {
                        setRetryCount(0);
                        notifySuccess();
                    } else {
                        notifyFailure("设备唤醒失败，请重试");
                        // A canceled or replaced run stops here and neither updates the counter
                        // nor shows the dialog.
                        if (!running || Thread.currentThread() != workerThread) return;
                        // show the failure dialog only after repeated failures
                        if (getRetryCount() < 2) {
                            getAndIncrementRetryCount();
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showFailureDialog();
                                }
                            });
                        }
                    }
                } else {
                    LogUtils.d(LOG_TAG, "wakeupDevice... stop: false");
                    // The server rejected the request; ApiErrorKit handles the error message, so
                    // the listener receives a null message.
                    ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, "设备唤醒失败（服务器返回错误）");
                    notifyFailure(null);
                }
            }
        };
        workerThread.start();
    }

}
