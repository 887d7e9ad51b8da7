/*
 * Handles the download dialog's close button: it sets the shared cancel flag, stops the transfer,
 * shows a cancelling message and records an analytics event.
 */
package com.quarero.app.common.dr.connect;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.umeng.analytics.MobclickAgent;

public class CancelDownloadClickListener implements DialogInterface.OnClickListener {

    public final DownloadProgressListener listener;
    public final Cancelable cancelable;

    public CancelDownloadClickListener(DownloadProgressListener listener, Cancelable cancelable) {
        this.listener = listener;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // The flag is set before cancel() so that DownloadProgressListener.onActionFailed reads it
        // and shows the cancelled message instead of the failure text.
        listener.actionCanceled[0] = true;
        cancelable.cancel();
        listener.progressDialog.setMsg("正在取消...");
        MobclickAgent.onEvent(listener.downloader.getActivity(), "click_cancel_download");
    }
}
