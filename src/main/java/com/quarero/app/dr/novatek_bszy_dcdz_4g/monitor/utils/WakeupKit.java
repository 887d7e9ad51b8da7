/*
 * Wakes a remote device and reports the outcome to a WakeupListener. wakeupDevice cancels any
 * earlier run, shows a loading dialog, and starts a worker thread that may check online status
 * first, sends the wake-up request, then polls status at a fixed interval. Results go back through
 * a Handler, and a posted callback is dropped unless its thread is still the current worker.
 * cancel, or closing the dialog, clears the listener and the active flag, which ends polling. The
 * static lastOnline is broadcast whenever set, and the static retryCount counts failed polls
 * across instances.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;

public class WakeupKit {

    private static final String TAG = "WakeupKit";

    /**
     * Volatile because the UI thread replaces it while worker threads compare themselves against
     * it.
     */
    private volatile Thread worker;
    private boolean active;

    private Activity activity;
    private Handler handler;

    private WakeupListener listener;

    // 连续唤醒失败次数
    private static int retryCount = 0;

    private TimaLoadingDialog loadingDialog;

    private WakeupKit(Activity activity) {
        this.activity = activity;
        // new Handler() binds to the calling thread's Looper, so create must run on a thread with
        // a Looper, where callbacks are then delivered.
        handler = new Handler();
    }

    public static WakeupKit create(Activity activity) {
        return new WakeupKit(activity);
    }

    // 设备上次是否在线
    public static boolean lastOnline = false;

    public static synchronized boolean getLastOnline() {
        return lastOnline;
    }

    /**
     * Broadcasts on every call, even when the value is unchanged.
     */
    public static synchronized void setLastOnline(boolean online) {
        lastOnline = online;

        Intent intent = new Intent(RemoteKitThread.RESPONSE_DEVICE_STATUS);
        intent.putExtra("online", online);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ContextForever.get());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Blocks on the request and is true only when a response arrives, reports success and says
     * online; count is used only in logs, with -1 for the pre-check.
     */
    private boolean checkOnlineSync(int count) {

        ApiNewConcurrent checkOnlineStatusConcurrent = Api.getInstance().checkOnlineStatus(
                new ApiRequest.CheckOnlineStatus(), null);
        checkOnlineStatusConcurrent.await();

        if (checkOnlineStatusConcurrent.response == null) {
            LogUtils.d(TAG, "checkOnlineSync, response is null");
        } else {
            ApiResponse.CheckOnlineStatus response = (ApiResponse.CheckOnlineStatus) checkOnlineStatusConcurrent.response;
            if (response.returnSuccess) {
                LogUtils.d(TAG, "checkOnlineSync, returnSuccess true, online:" + response.online + ", count:" + count);
                if (response.online) {
                    return true;
                }
            } else {
                LogUtils.d(TAG, "checkOnlineSync, returnSuccess false:" + count);
            }
        }
        return false;
    }

    private synchronized WakeupListener getListener() {
        return listener;
    }

    private void notifyFailed(final String msg) {
        // The captured thread lets the runnable ignore results from a run that wakeupDevice has
        // since replaced.
        final Thread self = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (self != worker) {
                    return;
                }
                WakeupListener listener = getListener();
                if (listener != null) {
                    listener.onWakeupFailed(msg);
                }
                dismissLoading();
            }
        });
    }

    private void notifySuccess() {
        final Thread self = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (self != worker) {
                    return;
                }
                WakeupListener listener = getListener();
                if (listener != null) {
                    listener.onWakeupSuccess();
                }
                dismissLoading();
            }
        });

        // Runs on the worker right away, so lastOnline becomes true even if the posted callback is
        // dropped.
        setLastOnline(true);
    }

    private void dismissLoading() {
        if (activity.isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Nulling makes the next showLoadingDialog build a fresh dialog.
        loadingDialog = null;
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setListener(WakeupListener listener) {
        this.listener = listener;
    }

    private void showFailedDialog() {
        if (activity.isFinishing()) {
            return;
        }
        new TimaMsgDialog.Builder(activity)
                .setMsg(R.string.wake_up_failed_prompt_msg)
                .setPositiveButton(R.string.walk_error_button_hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private boolean pollOnline(long intervalMillis, long maxCount) {
        long count = 0;
        // Sleeps before each check, so with the defaults of 3000 ms and 30 there are at most 30
        // checks over about 90 s plus request time; the loop ends early when active is cleared or
        // the worker is replaced.
        while (count++ < maxCount && active && Thread.currentThread() == worker) {
            sleepQuietly(intervalMillis);
            boolean onlineFlag = checkOnlineSync((int) count);
            if (onlineFlag) {
                return true;
            }
        }
        return false;
    }

    public void cancel(boolean needJoin) {
        // Read before clearing so onCanceled reaches the caller's listener, while results posted
        // later find no listener.
        WakeupListener listener = getListener();

        // Clear listener
        setListener(null);

        active = false;
        // Waits at most 3 s; the worker sees the cleared flag only between polls, so a request in
        // progress runs to its end.
        if (needJoin && worker != null && worker.isAlive()) {

            try {
                worker.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        dismissLoading();

        if (listener != null) {
            listener.onCanceled();
        }

    }

    public void wakeupDevice(WakeupListener listener) {
        wakeupDevice(true, 3000, 30, listener);
    }

    public void wakeupDevice(final boolean checkFirst, final long interval, final long maxCount, final WakeupListener listener) {

        // The previous listener receives onCanceled before the new one is set.
        cancel(true);

        setListener(listener);

        showLoadingDialog("正在唤醒设备", new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                // needJoin false avoids waiting for the worker inside the close callback.
                cancel(false);
            }
        });

        // Set before start, because pollOnline loops only while active is true.
        active = true;

        // Assigned before start so the thread's comparisons against worker match from its first
        // line.
        worker = new Thread() {
            @Override
            public void run() {
                if (checkFirst) {
                    LogUtils.d(TAG, "Check Online first...");
                    boolean alreadyOnline = checkOnlineSync(-1);
                    if (alreadyOnline) {
                        LogUtils.d(TAG, "Check Online first: Device online");
                        notifySuccess();
                        return;
                    }
                }

                LogUtils.d(TAG, "wakeupDevice... start");
                ApiNewConcurrent wakeupDeviceConcurrent = Api.getInstance().wakeupDevice(new ApiRequest.WakeupDevice(), null);
                wakeupDeviceConcurrent.await();
                LogUtils.d(TAG, "wakeupDevice... stop");

                if (wakeupDeviceConcurrent.response == null) {
                    notifyFailed("设备唤醒失败（网络错误）");
                } else {
                    if (((ApiResponse.WakeupDevice) wakeupDeviceConcurrent.response).returnSuccess) {
                        LogUtils.d(TAG, "wakeupDevice... stop: true");

                        boolean onlineFlag = pollOnline(interval, maxCount);
                        if (onlineFlag) {
                            // Reset retry count
                            retryCount = 0;

                            if (active) {
                                notifySuccess();
                            }
                        } else {
                            if (active && worker == this) {
                                notifyFailed("设备唤醒失败，请重试");

                                // Failures one and two raise retryCount to 2; the third and every
                                // later one show the failure dialog until a successful poll resets
                                // it to 0.
                                if (retryCount < 2) {
                                    retryCount++;
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFailedDialog();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "wakeupDevice... stop: false");
                        ApiErrorKit.handleError((ApiResponse.BaseResponse) wakeupDeviceConcurrent.response, "设备唤醒失败（服务器返回错误）");

                        // ApiErrorKit has already handled the error, so the listener receives a
                        // null message.
                        notifyFailed(null);
                    }
                }
            }
        };
        worker.start();

    }

    private void showLoadingDialog(String remoteLoading, TimaLoadingDialog.CloseListener closeListener) {
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(activity);
        }
        loadingDialog.setMsg(remoteLoading);
        loadingDialog.setOnCloseListener(closeListener);
        TimaUtil.showDialogWithoutStatusBar(loadingDialog, activity.getWindow());
    }

    public interface WakeupListener {

        void onWakeupSuccess();

        void onWakeupFailed(String message);

        void onCanceled();

    }
}
