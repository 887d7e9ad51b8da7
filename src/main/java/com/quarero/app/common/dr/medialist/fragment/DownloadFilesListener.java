/*
 * Drives the UI of a download run started by MediaListFragment.downloadFiles. onPreAction records
 * the task, registers a DisconnectReceiver and shows a progress dialog with a close button. onStep
 * shows the file count, and onSubStep shows the percent of the current file. Downloaded items stay
 * in the list. On failure they are unchecked, and the adapter is refreshed so that rows can
 * redraw. onActionDone unregisters the receiver and dismisses the dialog.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.os.Handler;

import com.quarero.app.common.dr.medialist.DisconnectReceiver;
import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.util.List;

class DownloadFilesListener extends MediaDataAccess.FilesActionListener {

    DownloadFilesListener(MediaListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    final MediaListFragment fragment;
    TimaProgressDialog progressDialog;
    DisconnectReceiver cancelHelper;

    @Override
    public void onPreAction(List<MediaItem> items, Cancelable cancelable) {
        fragment.currentTask = cancelable;
        this.cancelHelper = new DisconnectReceiver(fragment.activity, new DownloadCancelRunnable(this, cancelable));
        this.progressDialog = new TimaProgressDialog(fragment.getContext(), "正在下载...");
        this.progressDialog.setCancelable(false);
        // The close button is wired to DownloadCancelClickListener, which cancels the same task
        // that the DisconnectReceiver runnable would.
        this.progressDialog.setCloseButton(new DownloadCancelClickListener(this, cancelable));
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
    }

    @Override
    public void onStep(MediaItem item, List<MediaItem> items) {
        int idx = items.indexOf(item);
        progressDialog.setMsg("正在下载文件：" + (idx + 1) + "/" + items.size());
        // Progress restarts at 0 for each file because onSubStep reports progress within one file.
        progressDialog.setProgress(0);
    }

    @Override
    public void onSubStep(long done, long total) {
        // Example: done 512 and total 2048 give 512 * 100 / 2048 = 25 percent; the float factor
        // keeps the product from being done in long arithmetic.
        int percent = (int) (done * 100F / total);
        progressDialog.setProgress(percent);
    }

    @Override
    public void onActionFailed(List<MediaItem> toItems, List<MediaItem> okItems, String msg) {
        // Files that were downloaded lose their check mark but remain listed.
        for (MediaItem item : okItems) {
            item.checked = false;
        }
        fragment.adapter.notifyDataSetChanged();
        // With nothing downloaded, the toast shows either the cancellation text or the message
        // from the data layer.
        if (okItems.size() == 0) {
            if (fragment.cancelled) {
                fragment.showToast("下载已取消");
            } else {
                fragment.showToast(msg);
            }
        } else if (fragment.cancelled) {
            fragment.showToast("已下载" + okItems.size() + "个文件");
        } else {
            // In a partial failure that was not cancelled, the error message and the count are
            // shown as two toasts, one after the other.
            fragment.showToast(msg);
            fragment.showToast("已下载" + okItems.size() + "个文件");
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> items) {
        MediaUtils.doExitChecking(fragment.getContext());
        fragment.adapter.notifyDataSetChanged();
        fragment.showToast("下载成功");
    }

    @Override
    public void onActionDone() {
        if (cancelHelper != null) {
            cancelHelper.unregister();
        }
        // The dialog is dismissed only while the fragment is still attached.
        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }
    }
}
