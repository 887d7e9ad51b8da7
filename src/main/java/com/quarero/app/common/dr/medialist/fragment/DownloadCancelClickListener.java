/*
 * Handles the close button of the download progress dialog. It marks the fragment as cancelled,
 * clears and cancels the task, shows a cancelling message and logs an analytics event.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.umeng.analytics.MobclickAgent;

class DownloadCancelClickListener implements DialogInterface.OnClickListener {

    DownloadCancelClickListener(DownloadFilesListener listener, Cancelable cancelable) {
        this.listener = listener;
        this.cancelable = cancelable;
    }

    final DownloadFilesListener listener;
    final Cancelable cancelable;

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        listener.fragment.cancelled = true;
        // Clearing currentTask keeps onDestroy from cancelling the task again.
        listener.fragment.currentTask = null;
        cancelable.cancel();
        listener.progressDialog.setMsg("正在取消...");

        MobclickAgent.onEvent(listener.fragment.getContext(), "click_cancel_download");
    }
}
