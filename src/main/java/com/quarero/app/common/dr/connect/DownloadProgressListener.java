/*
 * Runs a progress dialog for one MediaDataAccess download. onPreAction creates it with a cancel
 * button, and onStep and onSubStep update its text and percentage. The result callbacks toast and
 * finish the connecting screen, and onActionDone dismisses both dialogs. The cancel flag is shared
 * with CancelDownloadClickListener, so a press made during the run is seen when failure is
 * reported.
 */
package com.quarero.app.common.dr.connect;

import android.os.Handler;

import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;

import java.util.List;

public class DownloadProgressListener extends MediaDataAccess.FilesActionListener {

    public final EventAutoDownloader downloader;
    /**
     * One-element array, so the creator, this listener and the click listener all see one flag;
     * index 0 becomes true on cancel.
     */
    public final boolean[] actionCanceled;
    public TimaProgressDialog progressDialog;

    public DownloadProgressListener(EventAutoDownloader d, Handler h, boolean[] actionCanceled) {
        super(h);
        this.downloader = d;
        this.actionCanceled = actionCanceled;
    }

    @Override
    public void onPreAction(List<MediaItem> selected, final Cancelable cancelable) {
        progressDialog = new TimaProgressDialog(downloader.getActivity(), "正在下载...");
        progressDialog.setCancelable(false);
        progressDialog.setCloseButton(new CancelDownloadClickListener(this, cancelable));
        progressDialog.setProgress(0);
        progressDialog.show();

    }

    @Override
    public void onStep(MediaItem item, List<MediaItem> items) {
        // Shows a 1-based position, for example the third of five items reads 3/5, and resets the
        // bar for the new file.
        progressDialog.setMsg("正在下载文件：" + (items.indexOf(item) + 1) + "/" + items.size());
        progressDialog.setProgress(0);
    }

    @Override
    public void onSubStep(long current, long total) {
        // Percentage of the current file: 512 of 2048 bytes gives 25.
        progressDialog.setProgress((int) (current * 100.f / total));
    }

    @Override
    public void onActionSucceed(List<MediaItem> newItems) {
        downloader.toast("紧急视频下载完成");
        downloader.getActivity().doFinishUI();
    }

    @Override
    public void onActionFailed(List<MediaItem> selectedItems, List<MediaItem> newItems, String msg) {
        // Whether or not any items were saved, the toast reports a cancel if the flag is set,
        // otherwise the library's message.
        if (newItems.size() == 0) {
            if (actionCanceled[0]) {
                downloader.toast("下载已取消");
            } else {
                downloader.toast(msg);
            }
        } else {
            if (actionCanceled[0]) {
                downloader.toast("下载已取消");
            } else {
                downloader.toast(msg);
            }
        }
        downloader.getActivity().doFinishUI();
    }

    @Override
    public void onActionDone() {
        downloader.dismissLoadingDialog();
        try {
            // Any exception from dismissing is ignored so cleanup completes.
            progressDialog.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

}
