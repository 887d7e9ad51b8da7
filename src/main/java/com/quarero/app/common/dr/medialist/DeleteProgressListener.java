/*
 * Drives the progress dialog and the result handling for a delete started by
 * PlayVideoWithMapActivity. onPreAction builds and shows the dialog and keeps its message view.
 * onStep and CancelClickListener later write to that view, so onPreAction must run before them. A
 * full success, or a failure that still removed some files, toasts, flags the activity as deleted
 * and leaves through its onBackPressed.
 */
package com.quarero.app.common.dr.medialist;

import android.os.Handler;
import android.widget.TextView;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;

import java.util.List;

/**
 * 删除视频时显示进度对话框并处理删除结果
 */
public class DeleteProgressListener extends MediaDataAccess.FilesActionListener {
    final PlayVideoWithMapActivity activity;
    private TimaMsgDialog progressDialog;
    TextView progressText;

    public DeleteProgressListener(PlayVideoWithMapActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onActionSucceed(List<MediaItem> processed) {
        activity.toast("删除成功");
        activity.deleted = true;
        activity.onBackPressed(); // 返回，并进行刷新
    }

    @Override
    public void onActionFailed(List<MediaItem> unprocessed, List<MediaItem> processed, String error) {
        // When nothing was removed, the activity's deleteCancelled flag picks the toast.
        // CancelClickListener sets that flag, so a user cancel shows as cancelled rather than
        // failed.
        if (processed.size() == 0) {
            if (activity.deleteCancelled) {
                activity.toast("删除已取消");
            } else {
                activity.toast("删除失败");
            }
        } else {
            // 部分删除成功
            onActionSucceed(processed);
        }
    }

    @Override
    public void onPreAction(List<MediaItem> total, final Cancelable cancel) {
        // The dialog's only button is wired to CancelClickListener. The message view kept here is
        // the one that it and onStep update.
        progressDialog = new TimaMsgDialog.Builder(activity.activity).setMsg("正在删除文件...")
                .setPositiveButton("取消", new CancelClickListener(this, cancel)).create();
        progressText = progressDialog.getMsgView();
        progressDialog.show();
    }

    @Override
    public void onActionDone() {
        // Skips the dismiss while the activity is finishing, for example when a success has
        // already called onBackPressed.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public void onStep(MediaItem current, List<MediaItem> total) {
        progressText.setText("正在删除文件...");
    }
}
