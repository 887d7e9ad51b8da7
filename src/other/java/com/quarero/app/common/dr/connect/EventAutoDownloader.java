/*
 * Runs an automatic download of event videos for a ConnectingActivity as soon as it is
 * constructed. It shows a loading dialog, asks DrHelper to prepare, loads the event video list,
 * and keeps only the items MediaDataAccess reports as new. Those items are offered in
 * EventVideoDialog, and the chosen ones are downloaded with a progress dialog that the user can
 * cancel. Failure, skip, no new items and the end of a download each lead to
 * activity.finishSuccessfully. The loading dialog is always shown and hidden through
 * runOnUiThread.
 */
package com.quarero.app.common.dr.connect;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

public class EventAutoDownloader {
    ConnectingActivity activity;
    private TimaLoadingDialog loadingDialog;
    private Handler handler;

    public EventAutoDownloader(ConnectingActivity activity) {
        this.activity = activity;
        // Handler() binds to the constructing thread's Looper, so the object must be built on a
        // thread that has one. The handler is passed to both file listeners.
        handler = new Handler();
        // Constructing the object is enough to start the whole flow.
        startAutoDownload();
    }

    private void startAutoDownload() {
        showLoading();
        DrHelper.get().prepareAutoDownload(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                Log.d("EventAutoDownloader", "prepareAutoDownload onSuccess");
                loadEventVideos2();
            }

            @Override
            public void onFailure(String reason) {
                Log.d("EventAutoDownloader", "prepareAutoDownload onFailure:" + reason);
                // An empty reason shows no toast, but the activity still finishes.
                if (!TextUtils.isEmpty(reason)) {
                    showToast(reason);
                }
                hideLoading();
                activity.finishSuccessfully();
            }
        });
    }

    private void loadEventVideos2() {
        DrHelper.get().loadEventVideos(new LoadFilesActionListener(handler) {
            @Override
            public void onActionSucceed(List<MediaItem> items) {
                Log.d("EventAutoDownloader", "loadRemote::onActionSucceed:" + items.size());
                // The loading dialog is hidden before the selection dialog or the finish.
                hideLoading();
                MediaDataAccess mda = MediaDataAccess.getInstance();
                // Without a MediaDataAccess instance nothing can be compared or downloaded, so the
                // activity finishes.
                if (mda == null) {
                    Log.d("EventAutoDownloader", "MediaDataAccess is gone!");
                    activity.finishSuccessfully();
                    return;
                }
                // If no item is new, the activity finishes without showing the dialog.
                List<MediaItem> newItems = mda.findNewItems(items, true);
                Log.d("EventAutoDownloader", "Total Event:" + items.size() + ", new Event:" + newItems.size());
                if (newItems.size() > 0) {
                    showEventDialog(newItems);
                } else {
                    activity.finishSuccessfully();
                }
            }

            @Override
            public void onActionFailed(String message) {
                // The failure message is not shown; a fixed toast is shown instead.
                showToast("无法获取紧急视频");
                hideLoading();
                activity.finishSuccessfully();
            }
        });
    }

    private void showEventDialog(List<MediaItem> events) {
        // Sorts the list in place by MediaItem's natural order before it is handed to the dialog.
        Collections.sort(events);
        EventVideoDialog dialog = new EventVideoDialog(activity, events, new EventVideoDialog.EventDialogListener() {
            @Override
            public void onDownload(List<MediaItem> checkedItems) {
                downloadEvents(checkedItems);
            }

            @Override
            public void onSkip() {
                activity.finishSuccessfully();
            }
        });
        dialog.show();
    }

    private void downloadEvents(List<MediaItem> events) {
        // A null or empty selection finishes the activity without starting a download.
        if (events == null || events.size() == 0) {
            showToast("没有急视频");
            hideLoading();
            activity.finishSuccessfully();
            return;
        }
        MediaDataAccess mda = MediaDataAccess.getInstance();
        if (mda == null) {
            Log.d("EventAutoDownloader", "MediaDataAccess is gone!");
            hideLoading();
            activity.finishSuccessfully();
            return;
        }
        // A one-element array lets the cancel button and the failure callback share the cancel
        // flag.
        final boolean[] cancelled = new boolean[]{false};

        mda.downloadFiles(events, true, new DownloadListener(this, handler, cancelled));
    }

    class DownloadListener extends MediaDataAccess.FilesActionListener {
        TimaProgressDialog progressDialog;
        final boolean[] cancelled;
        final EventAutoDownloader owner;

        DownloadListener(EventAutoDownloader owner, Handler handler, boolean[] cancelled) {
            super(handler);
            this.owner = owner;
            this.cancelled = cancelled;
        }

        @Override
        public void onPreAction(List<MediaItem> allItems, Cancelable cancelable) {
            // Created when the download begins; back presses cannot close it, and only its close
            // button cancels the download.
            progressDialog = new TimaProgressDialog(activity, "正在下载...");
            progressDialog.setCancelable(false);
            progressDialog.setCloseButton(new CancelClickListener(this, cancelable));
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onStep(MediaItem file, List<MediaItem> allItems) {
            // The index is 1-based: the second of three files shows 2/3. indexOf relies on
            // equality, so duplicate items show the first position.
            progressDialog.setMsg("正在下载文件：" + (allItems.indexOf(file) + 1) + "/" + allItems.size());
            progressDialog.setProgress(0);
        }

        @Override
        public void onSubStep(long currentStep, long totalSteps) {
            // Float percent, for example 512 of 2048 gives 25. When totalSteps is 0, a step count
            // of 0 gives NaN, which casts to 0.
            progressDialog.setProgress((int) (currentStep * 100.0f / totalSteps));
        }

        @Override
        public void onActionFailed(List<MediaItem> succeed, List<MediaItem> allItems, String message) {
            // The toast depends only on the cancel flag: a cancelled download shows the fixed
            // cancel text, and any other failure shows the reported message.
            if (allItems.size() == 0) {
                if (cancelled[0]) {
                    showToast("下载已取消");
                } else {
                    showToast(message);
                }
            } else {
                if (cancelled[0]) {
                    showToast("下载已取消");
                } else {
                    showToast(message);
                }
            }
            // The activity finishes after a failed or cancelled download just as after a
            // successful one.
            activity.finishSuccessfully();
        }

        @Override
        public void onActionSucceed(List<MediaItem> allItems) {
            showToast("紧急视频下载完成");
            activity.finishSuccessfully();
        }

        @Override
        public void onActionDone() {
            // dismiss the dialog
            hideLoading();
            try {
                // A null dialog or one whose window is gone both end in an exception that is
                // swallowed here.
                progressDialog.dismiss();
            } catch (Exception e) { // swallow it
            }
        }

        class CancelClickListener implements android.content.DialogInterface.OnClickListener {
            final DownloadListener downloadListener;
            final Cancelable cancelable;

            CancelClickListener(DownloadListener downloadListener, Cancelable cancelable) {
                this.downloadListener = downloadListener;
                this.cancelable = cancelable;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before cancelling so that the failure callback which follows
                // reports a cancellation.
                downloadListener.cancelled[0] = true;
                cancelable.cancel();
                // The dialog stays open with this message until onActionDone dismisses it.
                downloadListener.progressDialog.setMsg("正在取消...");
                // Logs the cancel click as an analytics event.
                MobclickAgent.onEvent(downloadListener.owner.activity, "click_cancel_download");
            }
        }
    }

    final void hideLoading() {
        // Posted to the UI thread because the callbacks that call it may not run there. A dismiss
        // exception is ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) { // ignore
                }
            }
        });
    }

    private void showLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown once the activity is finishing.
                if (activity.isFinishing()) {
                    return;
                }

                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(activity);
                }
                // One instance is reused, and it is dismissed before being shown again, so
                // repeated calls never stack dialogs.
                loadingDialog.dismiss();
                loadingDialog.show();
            }
        });
    }

    protected void showToast(String message) {
        // Every toast in this class goes through this one method.
        ToastUtils.showShortSafe(message);
    }
}
