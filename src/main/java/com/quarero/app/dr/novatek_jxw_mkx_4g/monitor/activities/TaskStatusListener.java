/*
 * Handles the task-status reply for a waiting photo or video launch: it hides the loading dialog,
 * then runs the launch at once when the server's task type equals the requested one or
 * Utils.isTaskEndStatus accepts its status. Otherwise a dialog offers Close, which goes through
 * ConfirmClickListener to closeTaskThen, or Cancel, which drops the launch. A failed query only
 * toasts.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

class TaskStatusListener implements ApiNewListener<ApiResponse.GetTaskStatus> {

    /**
     * Public so ConfirmClickListener can read activity and next when the user chooses to close the
     * other task.
     */
    public final RemoteMainActivity activity;
    public final String type;
    public final Runnable next;

    public TaskStatusListener(RemoteMainActivity activity, String type, Runnable next) {
        this.activity = activity;
        this.type = type;
        this.next = next;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {
        activity.hideLoadingDialog();
    }

    @Override
    public void onSuccess(ApiResponse.GetTaskStatus response) {
        activity.hideLoadingDialog();
        // A reply arriving after the user left is dropped, so no launch or dialog opens on a
        // finishing activity.
        if (activity.isFinishing()) return;
        //任务直接放行
        if (type.equals(response.type)) {
            next.run();
        } else if (Utils.isTaskEndStatus(response.status)) {
            next.run();
        } else {
            new TimaMsgDialog.Builder(activity).setMsg("其它任务正在执行，是否关闭？")
                    .setPositiveButton("关闭", new ConfirmClickListener(this))
                    .setNegativeButton("取消", new CancelClickListener(this))
                    .show();
        }
    }

    @Override
    public void onFailure(ApiResponse.BaseResponse errorMsg) {
        this.activity.toast("获取任务状态失败，请稍后再试...");
        this.activity.hideLoadingDialog();
    }
}
