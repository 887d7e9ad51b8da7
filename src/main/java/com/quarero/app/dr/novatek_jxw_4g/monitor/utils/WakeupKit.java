/*
 * Wakes a remote device through the Api layer on a worker thread and reports the outcome to a
 * WakeupListener on the thread that called create. A run can check online status first. Otherwise
 * it sends a wakeup request and then polls online status at a fixed interval until the device is
 * online, the tries run out or the run is cancelled. Each run replaces wakeupThread, and each
 * callback compares its thread with that field, so a cancelled or replaced run stays silent.
 * Static state, shared by all instances, holds the last online status and a count of consecutive
 * failed wakeups.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;

public class WakeupKit {
    private static final String TAG = "WakeupKit";
    public interface WakeupListener {
        void onWakeupFailed(String error);
        void onWakeupSuccess();
        void onCanceled();
    }
    private Handler handler;
    private Activity activity;
    /**
     * Identifies the current run, so workers can tell whether their results are still wanted. It
     * is volatile so workers see replacements made from the UI thread.
     */
    private volatile Thread wakeupThread;
    private WakeupListener listener;
    /**
     * Cleared by cancel to stop polling and suppress callbacks; it is not reset when a run
     * finishes normally.
     */
    private boolean wakeupRunning;
    private TimaLoadingDialog loadingDialog;
    /**
     * Counts consecutive runs that the server accepted but that never came online. It is shared
     * across instances, stops rising at 2 and is reset when a wakeup brings the device online.
     */
    private static int wakeupAttempts = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that calls create, and every
     * listener callback runs there.
     */
    private WakeupKit(Activity activity) {
        this.activity = activity;
        handler = new Handler();
    }

    public static WakeupKit create(Activity activity) {
        return new WakeupKit(activity);
    }

    public static boolean lastOnline = false;


    /**
     * Broadcasts the status to local receivers on every call, even when it has not changed.
     */
    public static synchronized void setLastOnline(boolean online) {
        lastOnline = online;

        Intent intent = new Intent("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS");
        intent.putExtra("online", online);

        LocalBroadcastManager
                .getInstance(ContextForever.get())
                .sendBroadcast(intent);
    }

    public static synchronized boolean getLastOnline() {
        return lastOnline;
    }

    private synchronized WakeupListener getListener() {
        return listener;
    }

    private synchronized void setListener(WakeupListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener first, so callbacks already posted by a worker find none. With sync true
     * it waits up to 3000 ms for the worker. The previous listener still gets onCanceled, even if
     * its run had already finished.
     */
    public void cancel(boolean sync) {
        WakeupListener oldListener = getListener();
        setListener(null);
        wakeupRunning = false;
        if (sync && wakeupThread != null && wakeupThread.isAlive()) {
            try {
                wakeupThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        dismissLoadingDialog();
        if (oldListener != null) {
            oldListener.onCanceled();
        }
    }

    /**
     * Does nothing while the activity is finishing, and in that case keeps the dialog reference.
     */
    private void dismissLoadingDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void wakeupDevice(WakeupListener listener) {
        // Defaults: check online first, then poll every 3000 ms up to 30 times, about 90 seconds
        // of waiting after the wakeup request.
        wakeupDevice(true, 3000, 30, listener);
    }

    public void wakeupDevice(final boolean checkFirst,
                             final long retryInterval,
                             final long retryCount,
                             final WakeupListener listener) {
        // Ends any earlier run first, so its listener gets onCanceled before the new one is
        // installed.
        cancel(true);
        setListener(listener);
        showLoadingDialog("正在唤醒设备", new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                // Cancels without joining, so closing the dialog never blocks the UI thread while
                // it waits for the worker.
                cancel(false);
            }
        });
        // Set before the thread starts so that polling and the callbacks treat the run as active.
        wakeupRunning = true;
        wakeupThread = new Thread() {
            @Override
            public void run() {

                //------------------第一步----Check Online----如果已经是激活状态，就不需要唤醒了----------------------
                if (checkFirst) {
                    LogUtils.d(TAG, "Check Online first...");
                    // -1 marks the pre-check in the logs. A device that is already online skips
                    // the wakeup request and leaves the failure counter alone.
                    boolean deviceOnline = checkOnlineSync(-1);
                    if (deviceOnline) {
                        LogUtils.d(TAG, "Check Online first: Device online");
                        notifySuccess();
                        return;
                    }
                }

                //如果检查设备不在线，就唤醒！
                LogUtils.d(TAG, "wakeupDevice... start");
                ApiNewConcurrent call = Api.getInstance().wakeupDevice(
                        new ApiRequest.WakeupDevice(),
                        null);
                // Blocks the worker until the request completes; a null response means the request
                // itself failed.
                call.await();
                LogUtils.d(TAG, "wakeupDevice... stop");

                if (call.response == null) {
                    //网络问题
                    notifyFailed("设备唤醒失败（网络错误）");

                } else if (((ApiResponse.WakeupDevice) call.response).returnSuccess) {

                    LogUtils.d(TAG, "wakeupDevice... stop: true");
                    //唤醒成功！
                    //每隔一段时间，就检查一次设备是否真正唤醒成功，能不能连接成功~ 可以连接就是激活状态！
                    boolean online = retryCheckOnline(retryInterval, retryCount);
                    if (online) {
                        WakeupKit.setWakeupAttempts(0);
                        notifySuccess();
                    } else if (wakeupRunning && wakeupThread == this) {
                        notifyFailed("设备唤醒失败，请重试");
                        // The counter goes from 0 to 1 to 2 on the first two such failures. From
                        // the third consecutive failure on, a prompt dialog is also shown on the
                        // handler's thread.
                        if (WakeupKit.getWakeupAttempts() < 2) {
                            WakeupKit.incrementWakeupAttempts();
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showWakeupFailedDialog();
                                }
                            });
                        }
                    }

                } else {
                    //请求服务器失败。可能服务器出问题
                    LogUtils.d(TAG, "wakeupDevice... stop: false");
                    // The server rejected the request, so ApiErrorKit handles the response with
                    // this fallback text and the listener gets a null error.
                    ApiErrorKit.handleError((ApiResponse.BaseResponse) call.response, "设备唤醒失败（服务器返回错误）");
                    notifyFailed(null);
                }
            }
        };
        wakeupThread.start();
    }

    /**
     * True only when the request succeeded and reports the device online; a null response or a
     * server failure counts as offline. count is used only for logging.
     */
    private boolean checkOnlineSync(int count) {
        ApiNewConcurrent call = Api.getInstance()
                .checkOnlineStatus(new ApiRequest.CheckOnlineStatus(),
                        null);
        call.await();

        if (call.response == null) {
            LogUtils.d(TAG, "checkOnlineSync, response is null");
        } else if (((ApiResponse.CheckOnlineStatus) call.response).returnSuccess) {
            LogUtils.d(TAG, "checkOnlineSync, returnSuccess true, " +
                    "online:" + ((ApiResponse.CheckOnlineStatus) call.response).online + ", count:" + count);
            if (((ApiResponse.CheckOnlineStatus) call.response).online) {
                return true;
            }
        } else {
            LogUtils.d(TAG, "checkOnlineSync, returnSuccess false:"+count);
        }
        return false;
    }

    private boolean retryCheckOnline(long retryInterval, long retryCount) {
        // Sleeps before each check, so the first check comes one interval after the wakeup. It
        // stops early if the run is cancelled or replaced. Example: 3000 ms and 30 tries give
        // checks at about 3 s, 6 s and so on up to 90 s.
        for (int i = 1; i <= retryCount && wakeupRunning && Thread.currentThread() == wakeupThread; i++) {
            sleepQuietly(retryInterval);
            if (checkOnlineSync(i)) {
                return true;
            }
        }
        return false;
    }

    private void notifyFailed(final String error) {
        // Taken here, on the worker, because Thread.currentThread inside the posted runnable would
        // return the handler's thread.
        final Thread caller = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && wakeupRunning && caller == wakeupThread) {
                    listener.onWakeupFailed(error);
                }
            }
        });
        // Only the current run closes the dialog, so a stale run cannot dismiss a dialog that a
        // newer run is showing.
        if (caller == wakeupThread) {
            dismissLoadingDialog();
        }
    }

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
        // Marks the device online and broadcasts it even when this run is stale.
        setLastOnline(true);
        if (caller == wakeupThread) {
            dismissLoadingDialog();
        }
    }

    /**
     * An interrupt is logged and only shortens the wait; the caller goes on as if the sleep had
     * completed.
     */
    private static void sleepQuietly(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one dialog per instance and updates its message and close listener each time; skipped
     * while the activity is finishing.
     */
    private void showLoadingDialog(String msg, TimaLoadingDialog.CloseListener closeListener) {
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(activity);
        }
        loadingDialog.setMsg(msg);
        loadingDialog.setOnCloseListener(closeListener);
        TimaUtil.showDialogWithoutStatusBar(loadingDialog, activity.getWindow());
    }

    /**
     * Shown after repeated failures; its button only dismisses it.
     */
    private void showWakeupFailedDialog() {
        if (activity.isFinishing()) {
            return;
        }
        new TimaMsgDialog.Builder(activity)
                .setMsg(R.string.wake_up_failed_prompt_msg)
                .setPositiveButton(R.string.walk_error_button_hint,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    public static int getWakeupAttempts() {
        return wakeupAttempts;
    }

    /**
     * Returns the value that was just set.
     */
    public static int setWakeupAttempts(int wakeupAttempts) {
        WakeupKit.wakeupAttempts = wakeupAttempts;
        return wakeupAttempts;
    }
    /**
     * Returns the count before it is incremented.
     */
    public static int incrementWakeupAttempts() {
        return wakeupAttempts++;
    }
}
