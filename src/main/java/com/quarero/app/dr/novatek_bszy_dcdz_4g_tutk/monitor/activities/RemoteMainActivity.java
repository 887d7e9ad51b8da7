/*
 * Runs the remote-service home screen for a 4G device: four tab buttons switch between four
 * content panels, and cards on those panels open features or analytics-tagged screens. Remote
 * photo and remote video follow a chain of asynchronous steps: wakeupThen wakes the device,
 * checkTaskStatus checks for a conflicting server task, closeTask optionally ends it, and the
 * final Runnable opens MonitorActivity. A RemoteKitThread is started in onCreate and released in
 * onDestroy, and a local receiver sends the user back to the main plugin page for login, bind,
 * payment or unbind actions. Unread-message red dots are hidden when views are bound and refreshed
 * on every onResume.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Helpers such as showLoadingDialog, hideLoadingDialog, toast, setFixedView, setTabSelected,
 * setActionTitle and showMsgDot are inherited from RemoteMapBaseActivity.
 */
public class RemoteMainActivity extends RemoteMapBaseActivity {
    private static final String TAG7 = RemoteMainActivity.class.getSimpleName();
    private View             alarmView;
    /**
     * Red-dot indicators. bindDotViews hides all of them; refreshMsgDots later toggles only the
     * record/history pair and the alarm pair.
     */
    private View             cardAlarmDot;
    private View             cardCloudStorageDot;
    private View             cardLocateDot;
    private View             cardRemoteHistoryDot;
    private View             cardRemotePhotoDot;
    private View             cardRemoteVideoDot;
    private View             cardRemoteSettingsDot;
    private View             cardRemoteTutkDot;
    private View             cardSimChargeDot;
    /**
     * Created by createReceiver, registered in onCreate after creation, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver       tabReceiver;
    private View             locateView;
    private View             planView;
    /**
     * Started in onCreate once the code check passes, and released in onDestroy; its action
     * constants are the ones tabReceiver listens for.
     */
    private RemoteKitThread remoteKitThread;
    private View             remoteRecordView;
    /**
     * Tab buttons and their content views form four pairs; selectTab keeps at most one pair
     * selected and visible.
     */
    private Button           tabAlarm;
    private View             tabAlarmDot;
    private Button           tabLocate;
    private View             tabLocateDot;
    private Button           tabPlan;
    private View             tabPlanDot;
    private Button           tabRemoteRecord;
    private View             tabRemoteRecordDot;
    /**
     * Holds the wakeup in progress. It is non-null only while a wakeup is pending; each listener
     * callback clears it, and it is canceled when a new wakeup starts or the activity is
     * destroyed.
     */
    private WakeupKit        wakeupKit;


    /**
     * 监听来着
     */
    private class TaskStatusListener implements ApiNewListener<ApiResponse.GetTaskStatus> {
        /**
         * Activity
         */
        private final RemoteMainActivity activity;
        /**
         * 下一步执行的任务
         */
        private final Runnable next;

        /**
         * 本次执行的任务类型
         */
        private final String type;

        /**
         * Check task status listener.
         *
         * @param activity activity
         * @param type     type
         * @param next     next
         */
        TaskStatusListener(final RemoteMainActivity activity, final String type, final Runnable next) {
            this.activity = activity;
            this.type = type;
            this.next = next;
        }

        @Override
        public void onCancel() {
            // On cancel the dialog is closed and next is not run, so the feature flow simply
            // stops.
            activity.hideLoadingDialog();
        }

        @Override
        public void onFailure(ApiResponse.BaseResponse errorMsg) {
            // On failure next is never run; the user must tap the card again.
            activity.toast("获取任务状态失败，请稍后再试...");
            activity.hideLoadingDialog();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ApiResponse.GetTaskStatus response) {
            // The loading dialog is hidden before the isFinishing check, so it is dismissed even
            // when the screen is closing.
            activity.hideLoadingDialog();

            if (activity.isFinishing()) {
                return;
            }

            // The flow proceeds when the server's task type matches the requested one, or when a
            // different task has reached an end status according to Utils.isTaskEndStatus.
            // Example: a "VIDEO" request that gets type "IMG" with a status that is not an end
            // status shows the close-or-cancel dialog instead.
            if (type.equals(response.type)) {
                next.run();
            } else {
                if (Utils.isTaskEndStatus(response.status)) {
                    next.run();
                } else {
                    // "Close" ends the other task through closeTask and then resumes this flow;
                    // "Cancel" only dismisses the dialog, which abandons the flow.
                    new TimaMsgDialog.Builder(activity).setMsg("其它任务正在执行，是否关闭？")
                            .setPositiveButton("关闭", new CloseTaskClickListener(this))
                            .setNegativeButton("取消", new DismissClickListener(this))
                            .show();
                }
            }
        }


    }

    /**
     * 取消
     */
    private class DismissClickListener implements DialogInterface.OnClickListener {
        /**
         * Task status listener
         */
        private final TaskStatusListener listener;

        /**
         * Dismiss click listener.
         *
         * @param listener listener
         */
        DismissClickListener(final TaskStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            // Only closes the dialog; the pending next Runnable is dropped.
            dialog.dismiss();
        }
    }

    /**
     * 关闭
     */
    private class CloseTaskClickListener implements DialogInterface.OnClickListener {
        /**
         * Task status listener
         */
        private final TaskStatusListener listener;

        /**
         * Close task 4 click listener.
         *
         * @param listener listener
         */
        CloseTaskClickListener(final TaskStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.dismiss();

            // Passes the original next on, so after a successful close the requested feature opens
            // without a second status check.
            closeTask(listener.next);
        }
    }

    private void createReceiver() {
        // Each handled action reopens the "plugin.common.dr/main" page with
        // FLAG_ACTIVITY_CLEAR_TOP. If that page is already in the task, Android clears the
        // activities above it, this screen included.
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case RemoteKitThread.RESPONSE_NEED_LOGIN: {
                        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentOfUri.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The "why" extra tells the main page the reason: "login", "bind" or
                        // "payment". The unbind case sends no extra.
                        intentOfUri.putExtra("why", "login");
                        startActivity(intentOfUri);
                    }
                    break;
                    case RemoteKitThread.RESPONSE_NEED_BIND: {
                        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentOfUri.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentOfUri.putExtra("why", "bind");
                        startActivity(intentOfUri);
                    }
                    break;
                    case RemoteKitThread.RESPONSE_NEED_PAYMENT: {
                        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentOfUri.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentOfUri.putExtra("why", "payment");
                        startActivity(intentOfUri);
                    }
                    break;
                    case RemoteKitThread.RESPONSE_DEVICE_UNBIND: {
                        Intent intentOfUri = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentOfUri.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentOfUri);
                    }
                    break;
                    // Actions not added in registerTabReceiver cannot arrive here, so this branch
                    // is only a fallback.
                    default:
                        //do nothing
                        break;
                }
            }
        };
    }

    /**
     * Shows a loading dialog that TaskStatusListener hides in every callback except onStart. The
     * request is sent with no fields set; type is used only to compare against the response.
     */
    private void checkTaskStatus(final String type, final Runnable next) {
        showLoadingDialog("正在获取任务状态...");

        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();

        Api.getInstance().getTaskStatus(request, new TaskStatusListener(this, type, next));
    }

    /**
     * Success requires a non-null result with returnSuccess true. A null result, a false flag or
     * onFailure all show the same failure toast and skip next.
     */
    private void closeTask(final Runnable next) {
        showLoadingDialog();

        ApiRequest.CloseTask request = new ApiRequest.CloseTask();

        Api.getInstance().closeTask(request, new ApiNewListener<ApiResponse.CloseTask>() {
            @Override
            public void onCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoadingDialog();
                toast("关闭任务失败！");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.CloseTask result) {
                hideLoadingDialog();

                // The callback arrives asynchronously, so nothing is shown and next is not run
                // once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                if (result != null && result.returnSuccess) {
                    toast("关闭任务成功");

                    next.run();
                } else {
                    toast("关闭任务失败！");
                }
            }

        });
    }

    /**
     * The panel layout must contain every id listed here; findViewById returns null for a missing
     * id, and the setVisibility calls below would then throw. All dots start hidden until
     * refreshMsgDots or showMsgDot decide otherwise.
     */
    private void bindDotViews(final View panel) {
        tabLocateDot = panel.findViewById(R.id.tab_locate_dot);
        tabRemoteRecordDot = panel.findViewById(R.id.tab_remote_record_dot);
        tabAlarmDot = panel.findViewById(R.id.tab_alarm_dot);
        tabPlanDot = panel.findViewById(R.id.tab_plan_dot);
        cardLocateDot = panel.findViewById(R.id.card_locate_dot);
        cardRemotePhotoDot = panel.findViewById(R.id.card_remote_photo_dot);
        cardRemoteVideoDot = panel.findViewById(R.id.card_remote_video_dot);
        cardRemoteTutkDot = panel.findViewById(R.id.card_remote_tutk_dot);
        cardRemoteHistoryDot = panel.findViewById(R.id.card_remote_history_dot);
        cardAlarmDot = panel.findViewById(R.id.card_alarm_dot);
        cardCloudStorageDot = panel.findViewById(R.id.card_cloud_storage_dot);
        cardRemoteSettingsDot = panel.findViewById(R.id.card_remote_settings_dot);
        cardSimChargeDot = panel.findViewById(R.id.card_sim_charge_dot);

        tabLocateDot.setVisibility(View.INVISIBLE);
        tabRemoteRecordDot.setVisibility(View.INVISIBLE);
        tabAlarmDot.setVisibility(View.INVISIBLE);
        tabPlanDot.setVisibility(View.INVISIBLE);
        cardLocateDot.setVisibility(View.INVISIBLE);
        cardRemotePhotoDot.setVisibility(View.INVISIBLE);
        cardRemoteVideoDot.setVisibility(View.INVISIBLE);
        cardRemoteTutkDot.setVisibility(View.INVISIBLE);
        cardRemoteHistoryDot.setVisibility(View.INVISIBLE);
        cardAlarmDot.setVisibility(View.INVISIBLE);
        cardCloudStorageDot.setVisibility(View.INVISIBLE);
        cardRemoteSettingsDot.setVisibility(View.INVISIBLE);
        cardSimChargeDot.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before selectTab and refreshMsgDots, because both dereference the fields assigned
     * here.
     */
    private void bindViews(final View panel) {

        setActionTitle("远程服务");
        setActionRight("设备消息");

        tabLocate = panel.findViewById(R.id.tab_locate);
        tabRemoteRecord = panel.findViewById(R.id.tab_remote_record);
        tabAlarm = panel.findViewById(R.id.tab_alarm);
        tabPlan = panel.findViewById(R.id.tab_plan);
        locateView = panel.findViewById(R.id.view_locate);
        remoteRecordView = panel.findViewById(R.id.view_remote_record);
        alarmView = panel.findViewById(R.id.view_alarm);
        planView = panel.findViewById(R.id.view_plan);

        bindDotViews(panel);
    }

    /**
     * Because the receiver is registered through LocalBroadcastManager, only broadcasts sent
     * through the same manager in this process reach it. createReceiver must run first, or
     * tabReceiver is still null.
     */
    private void registerTabReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(RemoteKitThread.RESPONSE_NEED_LOGIN);
        filter.addAction(RemoteKitThread.RESPONSE_NEED_BIND);
        filter.addAction(RemoteKitThread.RESPONSE_NEED_PAYMENT);
        filter.addAction(RemoteKitThread.RESPONSE_DEVICE_UNBIND);

        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, filter);
    }

    /**
     * Each message kind drives two dots, one on the tab and one on the card. Called from onResume,
     * so returning from the history or alarm list, which clears the unread flags, hides the dots
     * again.
     */
    private void refreshMsgDots() {
        if (PushMsgKit.hasUnreadMonitorMsg()) {
            tabRemoteRecordDot.setVisibility(View.VISIBLE);
            cardRemoteHistoryDot.setVisibility(View.VISIBLE);
        } else {
            tabRemoteRecordDot.setVisibility(View.INVISIBLE);
            cardRemoteHistoryDot.setVisibility(View.INVISIBLE);
        }

        if (PushMsgKit.hasUnreadAlarmMsg()) {
            tabAlarmDot.setVisibility(View.VISIBLE);
            cardAlarmDot.setVisibility(View.VISIBLE);
        } else {
            tabAlarmDot.setVisibility(View.INVISIBLE);
            cardAlarmDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every tab is first reset to deselected and hidden, then only the matching one is enabled. An
     * id that matches none of the four leaves all panels hidden.
     */
    private void selectTab(final int id) {
        setTabSelected(tabLocate, false);
        setTabSelected(tabRemoteRecord, false);
        setTabSelected(tabAlarm, false);
        setTabSelected(tabPlan, false);
        locateView.setVisibility(View.GONE);
        remoteRecordView.setVisibility(View.GONE);
        alarmView.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);

        if (id == R.id.tab_locate) {
            setTabSelected(tabLocate, true);
            locateView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_remote_record) {
            setTabSelected(tabRemoteRecord, true);
            remoteRecordView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_alarm) {
            setTabSelected(tabAlarm, true);
            alarmView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_plan) {
            setTabSelected(tabPlan, true);
            planView.setVisibility(View.VISIBLE);
        }

    }

    private void unregisterTabReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
    }

    /**
     * Any earlier wakeup is canceled first, so only the most recent request can run its next.
     */
    private void wakeupThen(final Runnable next) {
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(this);

        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onCanceled() {
                // Cancellation is shown as the device still waking in the background, and next is
                // not run.
                toast("设备在后台唤醒中");

                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String msg) {
                // An empty or null message shows no toast.
                if (!TextUtils.isEmpty(msg)) {
                    toast(msg);
                }

                wakeupKit = null;
            }

            @Override
            public void onWakeupSuccess() {
                // next runs before the field is cleared. Callers check isFinishing inside next,
                // because this callback can arrive after the user leaves.
                next.run();

                wakeupKit = null;
            }

        });
    }

    /**
     * 设备消息
     */
    @Override
    public void clickActionR(final View view) {
        // Clears the "MSG_ABNORMAL" new-message flag that onResume reads for the action-bar dot,
        // then opens the device message page.
        PushMsgKit.cleanNewMsg(this, "MSG_ABNORMAL");
        Small.openUri("main/msg_abn", this);
    }

    /**
     * 警报名单
     */
    public void clickAlarm(View v) {
        // Only the alarm card id is handled. The unread alarm state is cleared after the list is
        // started, so refreshMsgDots hides the alarm dots on return.
        int id = v.getId();

        if (id == R.id.card_alarm) {
            MobclickAgent.onEvent(this, "click_transaction_alarm");

            startActivity(new Intent(this, AlarmListActivity.class));

            PushMsgKit.cleanAlarmMsg(this);
        }
    }

    /**
     * 车辆位置
     */
    public void clickCarLocate(View view) {
        //车辆位置
        startActivity(new Intent(this, VehicleLocationActivity.class));

        // The analytics event is sent after the location screen is started.
        MobclickAgent.onEvent(this, "click_car_location");
    }

    /**
     * Dispatches on the clicked card's id; any other id does nothing.
     */
    public void clickPlan(View v) {
        int id = v.getId();

        if (id == R.id.card_cloud_storage) {
            MobclickAgent.onEvent(this, "click_4g_device_cloud");
            //设备云存储
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (id == R.id.card_remote_settings) {
            MobclickAgent.onEvent(this, "click_4g_setting");
            //远程设置
            startActivity(new Intent(this, RemoteSettingActivity.class));
        } else if (id == R.id.card_sim_charge) {
            MobclickAgent.onEvent(this, "click_yika_recharge");
            //卡流量充值
            PaymentKit.openGuide(this);
        }
    }

    /**
     * Photo and video go through wakeupThen and then checkTaskStatus with type "IMG" or "VIDEO".
     * Live video and history open at once, without waking the device or checking tasks.
     */
    public void clickRemote(View v) {
        int id = v.getId();

        if (id == R.id.card_remote_photo) {
            MobclickAgent.onEvent(this, "click_4g_photo");
            //远程拍照
            wakeupThen(new Runnable() {
                @Override
                public void run() {
                    // The wakeup finishes asynchronously, so the task check is skipped if the
                    // activity is already closing.
                    if (isFinishing()) {
                        return;
                    }

                    checkTaskStatus("IMG", new Runnable() {
                        @Override
                        public void run() {
                            // The "photo" extra is true here and false in the video branch; it is
                            // the only difference between the two MonitorActivity launches.
                            startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class).putExtra("photo", true));
                        }
                    });
                }
            });
        } else if (id == R.id.card_remote_video) {
            MobclickAgent.onEvent(this, "click_4g_video");
            wakeupThen(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    checkTaskStatus("VIDEO", new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class).putExtra("photo", false));
                        }
                    });
                }
            });
        } else if (id == R.id.card_remote_tutk) {
            MobclickAgent.onEvent(this, "click_4g_real_time_video");
            //实时视频
            startActivity(new Intent(this, TUTKLiveActivity.class));
        } else if (id == R.id.card_remote_history) {
            MobclickAgent.onEvent(this, "click_4g_videotaping_history");
            //拍照录像历史
            startActivity(new Intent(this, MonitorListActivity.class));

            // Clearing the monitor unread flag makes refreshMsgDots hide the record and history
            // dots when this screen resumes.
            PushMsgKit.cleanMonitorMsg(this);
        }
    }

    /**
     * The clicked button's id is the tab id that selectTab matches against.
     */
    public void clickTab(View v) {
        selectTab(v.getId());
    }

    /**
     * On create.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TextUtils.isEmpty is true for both null and "". In that case the activity finishes
        // before any view, thread or receiver is set up.
        String code = DRApplication.code();

        LogUtils.d(TAG7, "DRApplication code:" + code);

        if (TextUtils.isEmpty(code)) {
            finish();

            return;
        }

        // setFixedView inflates the layout and returns its root, which is the panel searched by
        // bindViews.
        final View panel = setFixedView(R.layout.panel_home_bszy_dcdz_4g_tutk);

        bindViews(panel);

        remoteKitThread = new RemoteKitThread(this);
        remoteKitThread.start();

        // The locate tab is selected by default on every creation.
        selectTab(R.id.tab_locate);

        // The receiver must be created before it is registered; registering a null receiver would
        // fail.
        createReceiver();
        registerTabReceiver();

        showDeivceStatus(true);

    }

    @Override
    public void onDestroy() {
        // Cancels a pending wakeup, releases the worker thread and removes the receiver, so no
        // late callback acts on a destroyed screen.
        super.onDestroy();

        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }

        if (remoteKitThread != null) {
            remoteKitThread.release();
        }

        unregisterTabReceiver();
    }

    @Override
    public void onDragViewStateChanged(int viewstate) {
        // Adds no behavior of its own; it only delegates to the base class.
        super.onDragViewStateChanged(viewstate);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action-bar dot reflects the "MSG_ABNORMAL" flag, which clickActionR clears. The tab
        // and card dots are refreshed right after.
        showMsgDot(PushMsgKit.isNewMsg("MSG_ABNORMAL"));

        refreshMsgDots();
    }



}
