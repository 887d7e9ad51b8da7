/*
 * Wakes a remote device from an Activity and reports the outcome through a WakeupListener.
 * wakeupDevice cancels any earlier run, shows a loading dialog, and starts a worker thread. That
 * thread may first check the online status, then sends the wakeup request and polls the online
 * status a fixed number of times. Results are posted to a Handler bound to the creating thread,
 * and each one is dropped unless its worker is still the current wakeupThread and the run was not
 * cancelled. A success also sets and broadcasts the static lastOnline flag, and a static retry
 * counter shared by all instances decides when a failure dialog is shown.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;

public class WakeupKit {
    private final static String TAG = "WakeupKit";
    /**
     * Counts consecutive failed polls that followed accepted wakeup requests. It is static, so it
     * carries across instances, and only a success reached by polling resets it.
     */
    private static int wakeupRetryCount = 0;

    /**
     * Last known online state of the device, written by setLastOnline.
     */
    public static boolean lastOnline = false;
    private Activity activity;

    private TimaLoadingDialog loadingDialog;
    private Handler handler;
    private WakeupListener listener;
    /**
     * cancel clears this flag. The worker loop and the posted callbacks check it so they can stop
     * or drop their results.
     */
    private boolean wakeupRunning;
    /**
     * Identifies the current run: a worker compares itself with this field, so a replaced thread
     * stops polling and its results are ignored. It is volatile so a worker sees a replacement
     * made on another thread.
     */
    private volatile Thread wakeupThread;

    private WakeupKit(Activity activity) {
        this.activity = activity;
        // new Handler() binds to the constructing thread's Looper, so create must be called on a
        // thread that has one. All posted callbacks then run on that thread.
        handler = new Handler();
    }

    public interface WakeupListener {
        void onCanceled();

        void onWakeupFailed(String message);

        void onWakeupSuccess();
    }

    public static WakeupKit create(Activity activity) {
        return new WakeupKit(activity);
    }

    public synchronized static boolean getLastOnline() {
        return lastOnline;
    }

    /**
     * Blocks until the online-status request finishes, so it runs only on the worker thread. It is
     * true only when a response arrived, the server reported success, and the device is online.
     * count is used only in the logs, with -1 marking the check made before waking.
     */
    private boolean checkOnlineSync(int count) {
        ApiNewConcurrent concurrent = Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), null);
        concurrent.await();
        if (concurrent.response == null) {
            LogUtils.d(TAG, "checkOnlineSync, response is null");
            return false;
        }

        if (((ApiResponse.CheckOnlineStatus) concurrent.response).returnSuccess) {
            LogUtils.d(TAG, "checkOnlineSync, returnSuccess true, online:" + ((ApiResponse.CheckOnlineStatus) concurrent.response).online + ", count:" + count);
            if (((ApiResponse.CheckOnlineStatus) concurrent.response).online) {
                return true;
            } else {
                return false;
            }
        } else {
            LogUtils.d(TAG, "checkOnlineSync, returnSuccess false:" + count);
            return false;
        }
    }

    /**
     * Access to the listener is synchronized because posted callbacks read it while cancel and
     * wakeupDevice replace it.
     */
    private synchronized WakeupListener getListener() {
        return listener;
    }

    /**
     * The calling worker is captured now, so the posted callback can compare it with wakeupThread
     * at the moment it runs. A run that was cancelled or replaced in the meantime reports nothing,
     * and only the current worker dismisses the dialog.
     */
    private void notifyFailure(final String message) {
        final Thread caller = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && wakeupRunning && caller == wakeupThread) {
                    listener.onWakeupFailed(message);
                }
            }
        });

        if (caller == wakeupThread)
            dismissLoading();
    }

    /**
     * Works like notifyFailure, but it also records the device as online and broadcasts that,
     * whether or not the caller is still current.
     */
    private void notifySuccess() {
        final Thread caller = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && wakeupRunning && caller == wakeupThread) {
                    listener.onWakeupSuccess();
                }
            }
        });

        setLastOnline(true);

        if (caller == wakeupThread)
            dismissLoading();
    }

    /**
     * Skipped while the activity is finishing. Clearing the field makes the next showLoadingDialog
     * build a new dialog.
     */
    private void dismissLoading() {
        if (activity.isFinishing())
            return;
        Dialog dialog = loadingDialog;
        if (dialog != null)
            dialog.dismiss();
        loadingDialog = null;
    }

    /**
     * An interrupt ends the sleep early and is only logged, and the poll loop then goes on to its
     * next check.
     */
    private static void sleepQuietly(long count) {
        try {
            Thread.sleep(count);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setListener(WakeupListener listener) {
        this.listener = listener;
    }

    private void showFailedDialog() {
        if (activity.isFinishing())
            return;
        new TimaMsgDialog.Builder(activity)
                .setMsg(R.string.wake_up_failed_prompt_msg)
                .setPositiveButton(R.string.walk_error_button_hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


    /**
     * Updates the shared flag and sends the new state as a local broadcast with an online extra.
     * It uses the application-wide context, so no activity is needed.
     */
    public synchronized static void setLastOnline(boolean online) {
        lastOnline = online;
        Intent intent = new Intent(RemoteKitThread.RESPONSE_DEVICE_STATUS);
        intent.putExtra("online", online);
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
    }

    /**
     * Reuses the existing dialog if there is one, replacing its message and its close listener.
     */
    private void showLoadingDialog(String msg, TimaLoadingDialog.CloseListener listener) {
        if (activity.isFinishing())
            return;
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(activity);
        }

        loadingDialog.setMsg(msg);
        loadingDialog.setOnCloseListener(listener);

        TimaUtil.showDialogWithoutStatusBar(loadingDialog, activity.getWindow());
    }

    /**
     * Sleeps before each check, so the first poll comes onceWaitMillis after the wakeup request.
     * With the defaults of 3000 ms and 30 checks, it waits about 90 s plus request time before
     * giving up. The loop also ends once cancel clears wakeupRunning or another run replaces this
     * thread, but it only notices this between polls.
     */
    private boolean waitForOnline(long onceWaitMillis, long maxWaitCount) {
        for (int i = 1; i <= maxWaitCount && wakeupRunning && Thread.currentThread() == wakeupThread; i++) {
            sleepQuietly(onceWaitMillis);
            if (checkOnlineSync(i))
                return true;
        }

        return false;
    }

    /**
     * The listener is taken and cleared first, so the posted callbacks of a cancelled run find no
     * listener. With cancelWakeup set, the caller waits up to 3000 ms for the worker to end; the
     * dialog's close callback passes false so it does not block. onCanceled runs on the calling
     * thread.
     */
    public void cancel(boolean cancelWakeup) {
        WakeupListener listener = getListener();
        setListener(null);

        wakeupRunning = false;

        if (cancelWakeup) {
            if (wakeupThread != null && wakeupThread.isAlive()) {
                try {
                    wakeupThread.join(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        dismissLoading();

        if (listener != null)
            listener.onCanceled();
    }

    /**
     * Checks the online status first, then polls every 3000 ms up to 30 times.
     */
    public void wakeupDevice(WakeupListener listener) {
        wakeupDevice(true, 3000, 30, listener);
    }

    public void wakeupDevice(final boolean checkFirst, final long onceWaitMillis, final long maxWaitCount, final WakeupListener listener) {
        // Ends any earlier run and gives its listener onCanceled before the new listener is set.
        cancel(true);
        setListener(listener);
        showLoadingDialog("正在唤醒设备", new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                cancel(false);
            }
        });

        // Set before the thread starts so that waitForOnline's loop condition holds from the first
        // poll.
        wakeupRunning = true;
        wakeupThread = new Thread() {
            @Override
            public void run() {
                // A device that is already online skips the wakeup request, and this path does not
                // reset wakeupRetryCount.
                if (checkFirst) {
                    LogUtils.d(TAG, "Check Online first...");
                    boolean online = checkOnlineSync(-1);
                    if (online) {
                        LogUtils.d(TAG, "Check Online first: Device online");
                        notifySuccess();
                        return;
                    }
                }

                LogUtils.d(TAG, "wakeupDevice... start");
                ApiNewConcurrent concurrent = Api.getInstance().wakeupDevice(new ApiRequest.WakeupDevice(), null);
                concurrent.await();
                LogUtils.d(TAG, "wakeupDevice... stop");

                // A null response means the request itself failed, as opposed to a server-side
                // rejection, which is handled further down.
                if (concurrent.response == null) {
                    notifyFailure("设备唤醒失败（网络错误）");
                } else if (((ApiResponse.WakeupDevice) concurrent.response).returnSuccess) {
                    LogUtils.d(TAG, "wakeupDevice... stop: true");
                    if (waitForOnline(onceWaitMillis, maxWaitCount)) {
                        wakeupRetryCount = 0;
                        notifySuccess();
                    } else if (wakeupRunning && wakeupThread == this) {
                        notifyFailure("设备唤醒失败，请重试");
                        // Trace: after a reset, the first failure raises the count to 1 and the
                        // second to 2. The third failure, and every one after it, shows the
                        // failure dialog until a success resets the count.
                        if (wakeupRetryCount < 2) {
                            wakeupRetryCount++;
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showFailedDialog();
                                }
                            });
                        }
                    }
                } else {
                    LogUtils.d(TAG, "wakeupDevice... stop: false");
                    // Server errors go to ApiErrorKit with a default message, and the listener
                    // then receives a null message.
                    ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, "设备唤醒失败（服务器返回错误）");
                    notifyFailure(null);
                }
            }
        };

        wakeupThread.start();
    }
}
