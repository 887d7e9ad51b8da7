/*
 * Runs the automatic event-video download for the connecting screen. The constructor shows a
 * loading dialog and asks DrHelper to prepare. On success it fetches event videos, keeps those
 * MediaDataAccess reports as new, and offers them in a selection dialog. The chosen items are
 * downloaded with a DownloadProgressListener. Each failure, skip or empty result dismisses the
 * loading dialog and calls doFinishUI. Dialog changes are posted to the UI thread, and the
 * constructor's Handler is passed to the library listeners.
 */
package com.quarero.app.common.dr.connect;

import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.Collections;
import java.util.List;

public class EventAutoDownloader {

    private static final String TAG = "EventAutoDownloader";
    /**
     * Created lazily on the UI thread and reused across calls.
     */
    private TimaLoadingDialog loadingDialog;
    private ConnectingActivity activity;
    private Handler handler;

    public EventAutoDownloader(ConnectingActivity activity) {
        this.activity = activity;
        // Bound to the looper of the thread running the constructor; library callbacks given this
        // handler run there.
        handler = new Handler();
        // Creating the object starts the whole flow at once.
        startAutoDownload();
    }

    public ConnectingActivity getActivity() {
        return activity;
    }

    private void showEventVideoDialog(final List<MediaItem> items) {
        // Sorted by MediaItem's natural order before display.
        Collections.sort(items);
        EventVideoDialog dialog = new EventVideoDialog(activity, items, new EventVideoDialog.Callback() {
            @Override
            public void onDownload(List<MediaItem> selected) {
                downloadEvents(selected);
            }

            @Override
            public void onSkip() {
                activity.doFinishUI();
            }
        });
        dialog.show();
    }

    /**
     * A null or empty selection finishes the screen without downloading. Otherwise each run gets a
     * fresh cancel flag shared with its progress listener.
     */
    private void downloadEvents(List<MediaItem> selected) {
        if (selected == null || selected.size() == 0) {
            toast("没有急视频");
            dismissLoadingDialog();
            activity.doFinishUI();
            return;
        }
        MediaDataAccess mda = MediaDataAccess.getInstance();
        if (mda == null) {
            LogUtils.d(TAG, "MediaDataAccess is gone!");
            dismissLoadingDialog();
            activity.doFinishUI();
            return;
        }
        final boolean[] actionCanceled = {false};
        DownloadProgressListener l = new DownloadProgressListener(this, handler, actionCanceled);
        mda.downloadFiles(selected, true, l);
    }

    void dismissLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Handles a dialog that was never created or is already hidden; any exception
                    // from dismiss is ignored.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    // ignore;
                }
            }
        });
    }

    private void fetchEventVideos() {
        DrHelper.get().loadEventVideos(new LoadFilesActionListener(handler) {

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                LogUtils.d(TAG, "loadRemote::onActionSucceed:" + items.size());
                dismissLoadingDialog();
                MediaDataAccess mda = MediaDataAccess.getInstance();
                if (mda == null) {
                    LogUtils.d(TAG, "MediaDataAccess is gone!");
                    activity.doFinishUI();
                    return;
                }
                // Only items reported as new are offered; with none, the screen finishes without
                // showing a dialog.
                List<MediaItem> newItems = mda.findNewItems(items, true);
                LogUtils.d(TAG, "Total Event:" + items.size() + ", new Event:" + newItems.size());
                if (newItems.size() > 0) {
                    showEventVideoDialog(newItems);
                } else {
                    activity.doFinishUI();
                }
            }

            @Override
            public void onActionFailed(String msg) {
                toast("无法获取紧急视频");
                dismissLoadingDialog();
                activity.doFinishUI();
            }
        });
    }

    private void startAutoDownload() {
        showLoadingDialog();
        DrHelper.get().prepareAutoDownload(new DrHelper.CommandCallback() {

            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "prepareAutoDownload onSuccess");
                fetchEventVideos();// 在此加载事件视频并显示视频列表对话框
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.d(TAG, "prepareAutoDownload onFailure:" + msg);
                // An empty failure message gives no toast, but the dialog is still dismissed and
                // the screen finished.
                if (!TextUtils.isEmpty(msg)) {
                    toast(msg);
                }
                dismissLoadingDialog();
                activity.doFinishUI();
            }
        });
    }

    private void showLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown for an activity that is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(activity);
                }
                // Dismissing before show lets repeated calls reuse one dialog instance.
                loadingDialog.dismiss();
                loadingDialog.show();
            }
        });
    }

    public void toast(String msg) {
        ToastUtils.showShortSafe(msg);
    }

}
