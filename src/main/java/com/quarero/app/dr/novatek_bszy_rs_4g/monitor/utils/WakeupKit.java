/*
 * Wakes the remote device through the API on a background thread while a loading dialog is shown,
 * then polls the online status until the device reports online or the attempt budget runs out.
 * Results reach the caller's WakeupListener through a Handler created on the constructing thread,
 * so create must run on a thread with a Looper, normally the main one. Each wakeupDevice call
 * first cancels the previous run; the thread field together with the running flag marks the
 * current run, and results from stale threads are dropped. The static lastOnline flag keeps the
 * last known status and is broadcast whenever setLastOnline sets it.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;

public class WakeupKit {

    public interface WakeupListener {
        void onWakeupSuccess();

        void onWakeupFailed(String msg);

        void onCanceled();
    }

    private static final String TAG = "WakeupKit";

    private Activity activity;
    private WakeupListener listener;
    private TimaLoadingDialog loadingDialog;
    /**
     * Marks the current run; the notify methods compare it with the calling thread so that a
     * replaced or cancelled run cannot report.
     */
    private volatile Thread thread;
    private Handler handler;
    private boolean running;

    private WakeupKit(Activity activity) {
        this.activity = activity;
        // Bound to the Looper of the constructing thread; listener callbacks and the failure
        // dialog are posted here.
        handler = new Handler();
    }

    public static WakeupKit create(Activity activity) {
        return new WakeupKit(activity);
    }

    /**
     * Counts consecutive wakeups whose request succeeded but whose polling timed out. It is
     * static, so the count spans all instances, and a successful wait resets it to 0.
     */
    private static int retryCount; // 失败重试

    public static boolean lastOnline = false; // 默认离线

    public static synchronized boolean getLastOnline() {
        return lastOnline;
    }

    /**
     * Blocks until the status request finishes. Returns true only when a response arrived, reports
     * success and says the device is online; a null response and a server error both count as
     * offline. count is used only in the log, with -1 marking the check before wakeup.
     */
    private boolean checkOnlineSync(int count) {
        ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
        ApiNewConcurrent<ApiResponse.CheckOnlineStatus> concurrent = Api.getInstance().checkOnlineStatus(request, null);
        concurrent.await();
        if (concurrent.response == null) {
            LogUtils.d(TAG, "checkOnlineSync, response is null");
        } else if (concurrent.response.returnSuccess) {
            LogUtils.d(TAG, "checkOnlineSync, returnSuccess true, online:" + concurrent.response.online + ", count:" + count);
            if (concurrent.response.online) {
                return true;
            }
        } else {
            LogUtils.d(TAG, "checkOnlineSync, returnSuccess false:" + count);
        }
        return false;
    }

    private synchronized WakeupListener getListener() {
        return listener;
    }

    private boolean isCurrentRun() {
        // A run is current only while running is set and the thread field still points at the
        // calling thread, so both cancel and a newer wakeupDevice end it.
        return running && thread == Thread.currentThread();
    }

    private void notifyFailed(final String msg) {
        final Thread caller = Thread.currentThread();
        if (thread != caller) {
            return;
        }
        // The thread is checked again inside the posted runnable because a newer wakeupDevice can
        // replace it between posting and running; cancel also clears the listener, so a result
        // posted after cancel is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && thread == caller) {
                    listener.onWakeupFailed(msg);
                }
            }
        });
        dismissLoading();
    }

    private void notifySuccess() {
        final Thread caller = Thread.currentThread();
        if (thread != caller) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                WakeupListener listener = getListener();
                if (listener != null && thread == caller) {
                    listener.onWakeupSuccess();
                }
            }
        });
        // Success also records the device as online and broadcasts that; failures leave lastOnline
        // unchanged.
        setLastOnline(true);
        dismissLoading();
    }

    private void dismissLoading() {
        // Skipped while the activity is finishing, and the loadingDialog reference is then kept as
        // is.
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private static void sleepQuietly(long time) {
        try {
            // An interrupt is only logged, and the caller goes on as if the full sleep had passed.
            Thread.sleep(time);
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
                })
                .create()
                .show();
    }

    // 历史在线状态，记录最后一次在线状态
    public static synchronized void setLastOnline(boolean lastOnline) {
        // This setter both stores the value and sends RESPONSE_DEVICE_STATUS with it through the
        // app-wide context; writing the public field directly skips the broadcast.
        WakeupKit.lastOnline = lastOnline;
        Intent intent = new Intent(RemoteKitThread.RESPONSE_DEVICE_STATUS);
        intent.putExtra("online", lastOnline);
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
    }

    private void showLoading(String msg, TimaLoadingDialog.CloseListener closeListener) {
        if (activity.isFinishing()) {
            return;
        }
        // Reuses the existing dialog and replaces its close listener, so only the newest run's
        // close handler is active; nothing is shown while the activity is finishing.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(activity);
        }
        loadingDialog.setMsg(msg);
        loadingDialog.setOnCloseListener(closeListener);
        TimaUtil.showDialogWithoutStatusBar(loadingDialog, activity.getWindow());
    }

    private boolean waitForOnline(long delay, long max) {
        // Checks up to max times and sleeps delay before each check; with the defaults of 3000 ms
        // and 30 that is about 90 s of sleep plus request time. Cancellation is checked before
        // each sleep, so a cancelled run stops after at most one more sleep and one more request.
        for (int i = 1; i <= max; i++) {
            if (!isCurrentRun()) {
                return false;
            }
            sleepQuietly(delay);
            if (checkOnlineSync(i)) {
                return true;
            }
        }
        return false;
    }

    public void cancel(boolean needJoin) {
        // Takes the listener before clearing it, so results the worker already posted find no
        // listener while onCanceled still reaches the old one.
        WakeupListener listener = getListener();
        setListener(null);
        running = false;
        // With needJoin the caller waits up to 3 s for the old thread to finish; the dialog close
        // path passes false, so closing the dialog does not wait.
        if (needJoin && thread != null && thread.isAlive()) {
            try {
                thread.join(3000L);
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
        // Defaults: check online first, then poll every 3000 ms up to 30 times.
        wakeupDevice(true, 3000L, 30, listener);
    }

    public void wakeupDevice(final boolean checkOnlineBeforeWakeup, final long delay, final long max, final WakeupListener listener) {
        // Cancelling first ends any previous run and dismisses its dialog; the new listener and
        // dialog are set before the thread starts, so early results can reach the listener.
        cancel(true);
        setListener(listener);
        showLoading("正在唤醒设备", new TimaLoadingDialog.CloseListener() {
            @Override
            public void onClose(DialogInterface dialog) {
                cancel(false);
            }
        });
        running = true;
        thread = new Thread() {
            @Override
            public void run() {
                // With the pre-check, a device that is already online succeeds without a wakeup
                // request being sent.
                if (checkOnlineBeforeWakeup) {
                    LogUtils.d(TAG, "Check Online first...");
                    if (checkOnlineSync(-1)) {
                        LogUtils.d(TAG, "Check Online first: Device online");
                        notifySuccess();
                        return;
                    }
                }
                LogUtils.d(TAG, "wakeupDevice... start");
                ApiRequest.WakeupDevice request = new ApiRequest.WakeupDevice();
                ApiNewConcurrent<ApiResponse.WakeupDevice> concurrent = Api.getInstance().wakeupDevice(request, null);
                concurrent.await();
                LogUtils.d(TAG, "wakeupDevice... stop");
                if (concurrent.response == null) {
                    // 网络问题
                    notifyFailed("设备唤醒失败（网络错误）");
                } else {
                    if (concurrent.response.returnSuccess) {
                        // 远程唤醒请求成功
                        LogUtils.d(TAG, "wakeupDevice... stop: true");
                        if (waitForOnline(delay, max)) {
                            retryCount = 0;
                            // running is checked again because cancel may have run during the last
                            // status request.
                            if (running) {
                                notifySuccess();
                            }
                        } else if (isCurrentRun()) {
                            notifyFailed("设备唤醒失败，请重试");
                            // 连续失败次数达到上限后弹出提示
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
                    } else {
                        LogUtils.d(TAG, "wakeupDevice... stop: false");
                        // 返回错误
                        ApiErrorKit.handleError(concurrent.response, "设备唤醒失败（服务器返回错误）");
                        notifyFailed(null);
                    }
                }
            }
        };
        thread.start();
    }
}
