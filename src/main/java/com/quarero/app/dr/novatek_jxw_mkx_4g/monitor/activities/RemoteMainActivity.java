/*
 * Hosts the remote-service home screen: four tab buttons switch four panels, and cards in the
 * panels open feature screens and log analytics events. Photo and video cards first wake the
 * device through WakeupKit, then ask the server for its running task; TaskStatusListener either
 * runs the waiting launch or offers to close the other task through closeTaskThen. Unread monitor
 * and alarm messages drive red dots, refreshed on each resume. Four local broadcast actions send
 * the user to the plugin main page, with a reason for three of them. onCreate and onDestroy pair
 * setup and teardown of the worker thread, the receiver and any pending wake-up.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 功  能：远程首页
 */
public class RemoteMainActivity extends RemoteMapBaseActivity {

    private static final String TAG = "RemoteMainActivity";

    /**
     * Assigned in initReceiver and registered afterwards, which is why onCreate calls initReceiver
     * before registerResponseReceiver.
     */
    private BroadcastReceiver responseReceiver;

    /**
     * One tab button per panel; selectTab pairs tab_locate with viewLocate, tab_remote_record with
     * viewRemoteRecord, tab_alarm with viewAlarm and tab_plan with viewPlan.
     */
    private Button tabLocate;
    private Button tabRemoteRecord;
    private Button tabAlarm;
    private Button tabPlan;

    private View viewLocate;
    private View viewRemoteRecord;
    private View viewAlarm;
    private View viewPlan;

    /**
     * The wake-up request in progress, or null when none; a new request cancels the old one, and
     * every listener callback sets this back to null.
     */
    private WakeupKit wakeupKit;

    //TAB小红点
    private View tabLocateDot;
    /**
     * Of all tab and card dots, only the record pair and the alarm pair are toggled, by
     * updateMsgDots on each resume; every other dot stays hidden as set in initDotViews.
     */
    private View tabRemoteRecordDot;
    private View tabAlarmDot;
    private View tabPlanDot;

    //CARD小红点
    private View cardLocateDot;
    private View cardRemotePhotoDot;
    private View cardRemoteVideoDot;
    private View cardRemoteQqDot;
    private View cardRemoteTutkDot;
    private View cardRemoteHistoryDot;
    private View cardAlarmDot;
    private View cardCloudStorageDot;
    private View cardRemoteSettingsDot;
    private View cardSimChargeDot;

    /**
     * Created with this activity and started in onCreate, released in onDestroy.
     */
    private RemoteKitThread kitThread;

    /**
     * Builds the receiver but does not register it. Each of the four actions opens the plugin main
     * page with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance of that page are
     * cleared; login, bind and payment add a "why" extra naming the reason, while unbind sends no
     * extra. Any other action matches no case and is ignored.
     */
    private void initReceiver() {
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN": {
                        Intent it = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtra("why", "login");
                        startActivity(it);
                    }
                    break;
                    case "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND": {
                        Intent it = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtra("why", "bind");
                        startActivity(it);
                    }
                    break;
                    case "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT": {
                        Intent it = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtra("why", "payment");
                        startActivity(it);
                    }
                    break;
                    case "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND": {
                        Intent it = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Runs next only after the device reports a successful wake-up. A request still pending is
     * cancelled first, so only one WakeupKit is tracked at a time. On cancel or failure next is
     * dropped and the user sees a toast; a failure with an empty message shows nothing.
     */
    private void wakeupDeviceThen(final Runnable next) {
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(this);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onCanceled() {
                toast("设备在后台唤醒中");
                // Clearing the field means onDestroy has nothing to cancel for a request that
                // already ended.
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    toast(msg);
                }
                wakeupKit = null;
            }

            @Override
            public void onWakeupSuccess() {
                next.run();
                wakeupKit = null;
            }
        });
    }

    /**
     * Layout click handler for the four tab buttons; the view id picks the panel in selectTab, and
     * an id matching no tab leaves every panel hidden.
     */
    public void clickTab(View v) {
        selectTab(v.getId());
    }

    public void clickCarLocate(View view) {
        startActivity(new Intent(this, VehicleLocationActivity.class));
        MobclickAgent.onEvent(this, "click_car_location");
    }

    /**
     * The MSG_ABNORMAL key cleaned here is the same one onResume reads to decide whether the
     * action-bar message dot shows.
     */
    @Override
    public void clickActionR(View view) {
        PushMsgKit.cleanNewMsg(this, "MSG_ABNORMAL");
        Small.openUri("main/msg_abn", this);
    }

    /**
     * Photo and video cards pass two gates before opening the capture screen: the device must wake
     * (wakeupDeviceThen) and no other task may block it (checkTaskStatus). The live and history
     * cards open their screens directly, and unknown ids do nothing.
     */
    public void clickRemote(View v) {
        int id = v.getId();
        //拍照
        if (id == R.id.card_remote_photo) {
            MobclickAgent.onEvent(RemoteMainActivity.this, "click_4g_photo");
            wakeupDeviceThen(new Runnable() {
                @Override
                public void run() {
                    // The wake-up can finish after the user has left; the task query is skipped
                    // then, since it would put a loading dialog on a finishing activity.
                    if (isFinishing()) return;
                    // IMG and VIDEO are compared with the server's current task type in
                    // TaskStatusListener; a running task of the same type is let through without
                    // asking.
                    checkTaskStatus(RemoteMainActivity.this, "IMG", new Runnable() {
                        @Override
                        public void run() {
                            // The photo extra tells MonitorActivity which mode to use: true here,
                            // false for the video card.
                            startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class)
                                    .putExtra("photo", true));
                        }
                    });
                }
            });
        }
        //录像
        else if (id == R.id.card_remote_video) {
            MobclickAgent.onEvent(RemoteMainActivity.this, "click_4g_video");
            wakeupDeviceThen(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    checkTaskStatus(RemoteMainActivity.this, "VIDEO", new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class)
                                    .putExtra("photo", false));
                        }
                    });
                }
            });
        }
        //直播
        else if (id == R.id.card_remote_qq) {
            // Both live cards log the same event; of the two, only card_remote_tutk is shown, as
            // set at the end of initDotViews.
            MobclickAgent.onEvent(RemoteMainActivity.this, "click_4g_real_time_video");
            startActivity(new Intent(RemoteMainActivity.this, QQIotActivity.class));
        }
        //直播
        else if (id == R.id.card_remote_tutk) {
            MobclickAgent.onEvent(RemoteMainActivity.this, "click_4g_real_time_video");
            startActivity(new Intent(RemoteMainActivity.this, TUTKLiveActivity.class));
        }
        //历史
        else if (id == R.id.card_remote_history) {
            MobclickAgent.onEvent(RemoteMainActivity.this, "click_4g_videotaping_history");
            startActivity(new Intent(RemoteMainActivity.this, MonitorListActivity.class));
            // Cleans the monitor messages that updateMsgDots checks on resume to decide the record
            // tab and history card dots.
            PushMsgKit.cleanMonitorMsg(RemoteMainActivity.this);
        }
    }

    public void clickAlarm(View v) {
        if (v.getId() == R.id.card_alarm) {
            MobclickAgent.onEvent(this, "click_transaction_alarm");
            startActivity(new Intent(this, AlarmListActivity.class));
            // Cleans the alarm messages that updateMsgDots checks on resume to decide the alarm
            // tab and card dots.
            PushMsgKit.cleanAlarmMsg(RemoteMainActivity.this);
        }
    }

    /**
     * Handles the three plan-panel cards; any other id is ignored.
     */
    public void clickPlan(View v) {
        int id = v.getId();
        //4G设备云
        if (id == R.id.card_cloud_storage) {
            MobclickAgent.onEvent(this, "click_4g_device_cloud");
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (id == R.id.card_remote_settings) {
            MobclickAgent.onEvent(this, "click_4g_setting");
            startActivity(new Intent(this, RemoteSettingActivity.class));
        }
        //Sim卡充值
        else if (id == R.id.card_sim_charge) {
            MobclickAgent.onEvent(this, "click_yika_recharge");
            PaymentKit.openGuide(this);
        }
    }

    /**
     * Every dot starts INVISIBLE rather than GONE, so it keeps its space and showing it later does
     * not shift the layout.
     */
    private void initDotViews(View mainView) {
        //TAB小红点
        tabLocateDot = mainView.findViewById(R.id.tab_locate_dot);
        tabRemoteRecordDot = mainView.findViewById(R.id.tab_remote_record_dot);
        tabAlarmDot = mainView.findViewById(R.id.tab_alarm_dot);
        tabPlanDot = mainView.findViewById(R.id.tab_plan_dot);
        //CARD小红点
        cardLocateDot = mainView.findViewById(R.id.card_locate_dot);
        cardRemotePhotoDot = mainView.findViewById(R.id.card_remote_photo_dot);
        cardRemoteVideoDot = mainView.findViewById(R.id.card_remote_video_dot);
        cardRemoteQqDot = mainView.findViewById(R.id.card_remote_qq_dot);
        cardRemoteTutkDot = mainView.findViewById(R.id.card_remote_tutk_dot);
        cardRemoteHistoryDot = mainView.findViewById(R.id.card_remote_history_dot);
        cardAlarmDot = mainView.findViewById(R.id.card_alarm_dot);
        cardCloudStorageDot = mainView.findViewById(R.id.card_cloud_storage_dot);
        cardRemoteSettingsDot = mainView.findViewById(R.id.card_remote_settings_dot);
        cardSimChargeDot = mainView.findViewById(R.id.card_sim_charge_dot);
        //TAB小红点
        tabLocateDot.setVisibility(View.INVISIBLE);
        tabRemoteRecordDot.setVisibility(View.INVISIBLE);
        tabAlarmDot.setVisibility(View.INVISIBLE);
        tabPlanDot.setVisibility(View.INVISIBLE);
        //CARD小红点
        cardLocateDot.setVisibility(View.INVISIBLE);
        cardRemotePhotoDot.setVisibility(View.INVISIBLE);
        cardRemoteVideoDot.setVisibility(View.INVISIBLE);
        cardRemoteQqDot.setVisibility(View.INVISIBLE);
        cardRemoteTutkDot.setVisibility(View.INVISIBLE);
        cardRemoteHistoryDot.setVisibility(View.INVISIBLE);
        cardAlarmDot.setVisibility(View.INVISIBLE);
        cardCloudStorageDot.setVisibility(View.INVISIBLE);
        cardRemoteSettingsDot.setVisibility(View.INVISIBLE);
        cardSimChargeDot.setVisibility(View.INVISIBLE);
        // These two cards are looked up on the activity rather than on mainView: the
        // card_remote_tutk live card is shown and card_remote_qq is removed from layout.
        findViewById(R.id.card_remote_tutk).setVisibility(View.VISIBLE);
        findViewById(R.id.card_remote_qq).setVisibility(View.GONE);
    }

    /**
     * Must run before selectTab and updateMsgDots, which use the views found here; onCreate calls
     * it right after setFixedView.
     */
    private void initViews(View mainView) {
        setActionTitle("远程服务");
        setActionRight("设备消息");
        tabLocate = mainView.findViewById(R.id.tab_locate);
        tabRemoteRecord = mainView.findViewById(R.id.tab_remote_record);
        tabAlarm = mainView.findViewById(R.id.tab_alarm);
        tabPlan = mainView.findViewById(R.id.tab_plan);

        viewLocate = mainView.findViewById(R.id.view_locate);
        viewRemoteRecord = mainView.findViewById(R.id.view_remote_record);
        viewAlarm = mainView.findViewById(R.id.view_alarm);
        viewPlan = mainView.findViewById(R.id.view_plan);
        initDotViews(mainView);
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
     * arrive; the filter lists exactly the four actions handled in initReceiver.
     */
    private void registerResponseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND");
        LocalBroadcastManager.getInstance(this).registerReceiver
                (responseReceiver, intentFilter);
    }

    /**
     * Resets all four tabs and hides all four panels, then selects and shows the one matching id,
     * so at most one panel is visible. Example: selectTab(R.id.tab_alarm) leaves only viewAlarm
     * visible and only tabAlarm selected.
     */
    private void selectTab(int id) {
        setTabSelected(tabLocate, false);
        setTabSelected(tabRemoteRecord, false);
        setTabSelected(tabAlarm, false);
        setTabSelected(tabPlan, false);
        viewLocate.setVisibility(View.GONE);
        viewRemoteRecord.setVisibility(View.GONE);
        viewAlarm.setVisibility(View.GONE);
        viewPlan.setVisibility(View.GONE);
        if (id == R.id.tab_locate) {
            setTabSelected(tabLocate, true);
            viewLocate.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_remote_record) {
            setTabSelected(tabRemoteRecord, true);
            viewRemoteRecord.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_alarm) {
            setTabSelected(tabAlarm, true);
            viewAlarm.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_plan) {
            setTabSelected(tabPlan, true);
            viewPlan.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterResponseReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    /**
     * An empty DRApplication.code() ends the screen before any view, thread or receiver is set up.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = DRApplication.code();
        LogUtils.d(TAG, "DRApplication code:" + code);
        if(TextUtils.isEmpty(code)){
            finish();
            return;
        }

        // Order matters: views come first because selectTab needs them, and the receiver is built
        // before it is registered.
        View mainView = setFixedView(R.layout.panel_home_jxw_mkx_4g);
        initViews(mainView);
        kitThread = new RemoteKitThread(this);
        kitThread.start();
        selectTab(R.id.tab_locate);
        initReceiver();
        registerResponseReceiver();
        showDeivceStatus(true);
    }

    /**
     * Cancels any pending wake-up, releases the worker thread and unregisters the receiver,
     * undoing what onCreate set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        if (kitThread != null) {
            kitThread.release();
        }
        unregisterResponseReceiver();
    }

    @Override
    public void onDragViewStateChanged(int newState) {
        super.onDragViewStateChanged(newState);
    }

    /**
     * Refreshes the dots on every return, so messages cleaned in screens opened from here are
     * reflected at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        showMsgDot(PushMsgKit.isNewMsg("MSG_ABNORMAL"));
        updateMsgDots();
    }

    /**
     * 功能：根据未读的监控消息和报警消息显示TAB和CARD的小红点
     */
    private void updateMsgDots() {
        // Each kind of unread message drives a tab dot and its card dot together: monitor messages
        // mark the record tab and history card, alarm messages the alarm tab and alarm card.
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
     * Static entry point for the task check: it shows a loading dialog and queries the server's
     * current task, handing the reply to a new TaskStatusListener that carries type and next.
     */
    public static void checkTaskStatus(RemoteMainActivity activity, String type, Runnable next) {
        activity.queryTaskStatus(type, next);
    }

    /**
     * Called by ConfirmClickListener from the conflict dialog; next is the launch that was waiting
     * on the task check.
     */
    public static void closeTaskForListener(RemoteMainActivity activity, Runnable next) {
        activity.closeTaskThen(next);
    }

    /**
     * The request carries no type; TaskStatusListener compares the returned type with the
     * requested one itself.
     */
    private void queryTaskStatus(final String type, final Runnable next) {
        showLoadingDialog("正在获取任务状态...");
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        Api.getInstance().getTaskStatus(request, new TaskStatusListener(this, type, next));
    }

    /**
     * Closes the server's current task and runs next only when the response is non-null with
     * returnSuccess set; a false flag, a null response and onFailure all just toast, leaving next
     * unrun.
     */
    private void closeTaskThen(final Runnable next) {
        showLoadingDialog();
        ApiRequest.CloseTask request = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(request, new ApiNewListener<ApiResponse.CloseTask>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.CloseTask response) {
                hideLoadingDialog();
                // Checked after hiding the dialog, so the dialog is dismissed even when the user
                // has left.
                if (isFinishing()) return;
                if (response != null && response.returnSuccess) {
                    toast("关闭任务成功");
                    next.run();
                } else {
                    toast("关闭任务失败！");
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoadingDialog();
                toast("关闭任务失败！");
            }
        });
    }
}
