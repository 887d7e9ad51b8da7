/*
 * Drives the UI of a delete run started by MediaListFragment.deleteFiles. onPreAction records the
 * task, shows a cancellable message dialog and registers a DisconnectReceiver. onStep updates the
 * progress count, and onActionSucceed or onActionFailed removes the deleted items from the adapter
 * and reports the result in a toast. onActionDone unregisters the receiver and dismisses the
 * dialog. The fragment's cancelled flag, set by either cancel path, decides which failure toast
 * appears.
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

class DeleteFilesListener extends MediaDataAccess.FilesActionListener {

    DeleteFilesListener(MediaListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    final MediaListFragment fragment;
    TimaMsgDialog dialog;
    /**
     * Kept so that DeleteCancelClickListener can replace the dialog text while the task is
     * stopping.
     */
    TextView messageView;
    DisconnectReceiver cancelHelper;

    @Override
    public void onPreAction(List<MediaItem> items, Cancelable cancelable) {
        fragment.currentTask = cancelable;
        this.cancelHelper = new DisconnectReceiver(fragment.activity, new DeleteCancelRunnable(this, cancelable));
        this.dialog = new TimaMsgDialog.Builder(fragment.getContext())
                .setMsg("正在删除文件...")
                .setPositiveButton("取消", new DeleteCancelClickListener(this, cancelable))
                .create();
        this.messageView = dialog.getMsgView();
        dialog.show();
    }

    @Override
    public void onStep(MediaItem item, List<MediaItem> items) {
        // The count in the text is 1-based: the second of five items reads 2/5.
        int idx = items.indexOf(item);
        messageView.setText("正在删除文件：" + (idx + 1) + "/" + items.size());
    }

    @Override
    public void onActionFailed(List<MediaItem> toItems, List<MediaItem> okItems, String msg) {
        // Only items that were really deleted leave the list; failed ones stay shown.
        fragment.adapter.removeItems(okItems);
        if (okItems.size() == 0) {
            if (fragment.cancelled) {
                fragment.showToast("删除已取消");
            } else {
                fragment.showToast("删除失败");
            }
        } else if (toItems.size() == 0 || fragment.cancelled) {
            fragment.showToast("已删除" + okItems.size() + "个文件");
        } else {
            fragment.showToast("已删除" + okItems.size() + "个文件，失败" + toItems.size() + "个文件");
        }
        // getDisplayCount also counts day headers, so the empty message appears only when the
        // adapter holds nothing at all.
        if (fragment.adapter.getDisplayCount() == 0) {
            if (fragment.subTab.local) {
                fragment.showEmptyMessage(MediaListFragment.emptyLocalMessageRes);
            } else {
                fragment.showEmptyMessage(R.string.no_data_remote);
            }
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> items) {
        MediaUtils.doExitChecking(fragment.getContext());
        fragment.adapter.removeItems(items);
        fragment.showToast("删除成功");
        if (fragment.adapter.getDisplayCount() == 0) {
            if (fragment.subTab.local) {
                fragment.showEmptyMessage(MediaListFragment.emptyLocalMessageRes);
            } else {
                fragment.showEmptyMessage(R.string.no_data_remote);
            }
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
