/*
 * Drives the UI of a lock run started by MediaListFragment.lockFiles. onPreAction records the
 * task, registers a DisconnectReceiver and shows a message dialog with a cancel button. onStep
 * shows the count, and the result callbacks remove the locked items from this list and report
 * through toasts. onActionDone unregisters the receiver and dismisses the dialog. The empty
 * message always uses the remote no-data text.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.os.Handler;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.DisconnectReceiver;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.util.List;

class LockFilesListener extends MediaDataAccess.FilesActionListener {

    LockFilesListener(MediaListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    final MediaListFragment fragment;
    TimaMsgDialog dialog;
    TextView messageView;
    DisconnectReceiver cancelHelper;

    @Override
    public void onPreAction(List<MediaItem> items, Cancelable cancelable) {
        fragment.currentTask = cancelable;
        this.cancelHelper = new DisconnectReceiver(fragment.activity, new LockCancelRunnable(this, cancelable));
        this.dialog = new TimaMsgDialog.Builder(fragment.getContext())
                .setMsg("正在锁定文件...")
                .setPositiveButton("取消", new LockCancelClickListener(this, cancelable))
                .create();
        // Kept so that LockCancelClickListener can replace the text during cancellation.
        this.messageView = dialog.getMsgView();
        dialog.show();
    }

    @Override
    public void onStep(MediaItem item, List<MediaItem> items) {
        int idx = items.indexOf(item);
        // The count is 1-based: the third of four items reads 3/4.
        messageView.setText("正在锁定文件：" + (idx + 1) + "/" + items.size());
    }

    @Override
    public void onActionFailed(List<MediaItem> toItems, List<MediaItem> okItems, String msg) {
        // Locked items leave this list; items that were not locked stay in place.
        fragment.adapter.removeItems(okItems);
        // With none locked, the cancelled flag picks the cancellation or the failure toast;
        // otherwise only the number locked is reported.
        if (okItems.size() == 0) {
            if (fragment.cancelled) {
                fragment.showToast("锁定已取消");
            } else {
                fragment.showToast("锁定文件失败");
            }
        } else {
            fragment.showToast("已锁定" + okItems.size() + "个文件");
        }
        // The display count includes headers, so the empty message shows only when nothing
        // remains.
        if (fragment.adapter.getDisplayCount() == 0) {
            fragment.showEmptyMessage(R.string.no_data_remote);
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> items) {
        MediaUtils.doExitChecking(fragment.getContext());
        fragment.adapter.removeItems(items);
        fragment.showToast("锁定文件成功");
        if (fragment.adapter.getDisplayCount() == 0) {
            fragment.showEmptyMessage(R.string.no_data_remote);
        }
    }

    @Override
    public void onActionDone() {
        if (cancelHelper != null) {
            cancelHelper.unregister();
        }
        // The dialog is dismissed only while the fragment is still attached.
        if (fragment.isAdded()) {
            dialog.dismiss();
        }
    }
}
