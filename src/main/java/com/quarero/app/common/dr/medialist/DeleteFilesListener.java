/*
 * Reports the progress and outcome of deleting the video back to the player screen. onPreAction
 * builds and shows a progress dialog whose cancel button is wired to the delete's Cancelable, and
 * keeps its message view so onStep can refresh the text. If the delete fails but some items were
 * deleted, that counts as success. If none were deleted, a cancelled or failed toast is shown,
 * depending on the activity's flag. Success marks the activity as deleted and closes it.
 * onActionDone then closes the dialog.
 */
package com.quarero.app.common.dr.medialist;

import android.os.Handler;
import android.widget.TextView;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;

import java.util.List;

class DeleteFilesListener extends MediaDataAccess.FilesActionListener {
    final PlayVideoWithMapActivity activity;

    TextView statusText;
    TimaMsgDialog progressDialog;

    DeleteFilesListener(PlayVideoWithMapActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onPreAction(List<MediaItem> items, Cancelable cancelable) {
        progressDialog = new TimaMsgDialog.Builder(activity.activity).setMsg("正在删除文件...")
                .setPositiveButton("取消", new DeleteCancelListener(this, cancelable))
                .create();
        statusText = progressDialog.getMsgView();
        progressDialog.show();
    }

    @Override
    public void onStep(MediaItem item, List<MediaItem> progress) {
        statusText.setText("正在删除文件...");
    }

    @Override
    public void onActionFailed(List<MediaItem> failed, List<MediaItem> successes,
            String error) {
        // An empty success list means nothing was removed, so the toast tells a user cancel apart
        // from a real failure by the flag DeleteCancelListener set.
        if (successes.size() == 0) {
            if(activity.deleteCancelled){
                activity.toast("删除已取消");
            }else {
                activity.toast("删除失败");
            }
        }else{
            onActionSucceed(successes);
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> items) {
        activity.toast("删除成功");
        activity.deleted = true;
        activity.onBackPressed();
    }

    @Override
    public void onActionDone() {
        // Dismissal is skipped once the activity is finishing, for example after onActionSucceed
        // called onBackPressed, which calls finish().
        if(activity.isFinishing()){
            return;
        }
        progressDialog.dismiss();
    }

}
