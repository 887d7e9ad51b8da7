/*
 * Hosts the remote-service home panel for a 4G device: four tabs that each show one content view,
 * cards that open feature screens, and dots that mark unread messages. onCreate finishes at once
 * when DRApplication.code() is empty. Otherwise it inflates the panel, starts a RemoteKitThread,
 * selects the locate tab and registers a local receiver for four RemoteKitThread response actions,
 * each of which sends the user back to the plugin main screen. Remote photo and video run a chain:
 * wake the device, query the server task status, optionally close another running task after
 * confirmation, then open MonitorActivity. The wakeupKit field holds the wake-up in flight, and
 * onDestroy cancels it, releases the thread and unregisters the receiver.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

public class RemoteMainActivity extends RemoteMapBaseActivity {


    /**
     * Tag passed to LogUtils in onCreate.
     */
    private static final String TAG = "RemoteMainActivity";
    private Button tabLocate;
    private Button tabRemoteRecord;
    private Button tabAlarm;
    private Button tabPlan;

    private View viewLocate;
    private View viewRemoteRecord;
    private View viewAlarm;
    private View viewPlan;

    private View tabLocateDot;
    private View tabRemoteRecordDot;
    private View tabAlarmDot;
    private View tabPlanDot;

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
     * Created by initReceiver and registered or unregistered with LocalBroadcastManager, so it
     * only receives broadcasts sent inside this app.
     */
    private BroadcastReceiver responseReceiver;
    private RemoteKitThread kitThread;
    private WakeupKit wakeupKit;

    /**
     * Only builds the receiver; onCreate calls this before registerLocalReceiver so the field
     * already holds the instance being registered. Each case reopens the plugin main screen and
     * names the reason in the "why" extra ("payment", "login" or "bind"); the unbind case sends no
     * reason.
     */
    private void initReceiver() {
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND":
                        Intent intentUnbind = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
                        // task, the activities above it, this one included, are finished.
                        intentUnbind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentUnbind);
                        break;
                    case "com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT":
                        Intent intentPay = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentPay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentPay.putExtra("why", "payment");
                        startActivity(intentPay);
                        break;
                    case "com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN":
                        Intent intentSms = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentSms.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentSms.putExtra("why", "login");
                        startActivity(intentSms);
                        break;
                    case "com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND":
                        Intent intentBind = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        intentBind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentBind.putExtra("why", "bind");
                        startActivity(intentBind);
                        break;
                }
            }
        };
    }

    /**
     * Cancels any earlier wake-up before replacing it, so only one listener is live at a time.
     * next runs only on success. A failure shows its message only when it is non-empty, and a
     * cancel shows a fixed notice that the device is still waking in the background. Every outcome
     * clears the field so onDestroy does not cancel a finished attempt.
     */
    private void wakeupThen(final Runnable next) {
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        wakeupKit = WakeupKit.create(this);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                // Runs the follow-up before clearing the field; the follow-up itself starts async
                // work, so it does not depend on the field.
                next.run();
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
            public void onCanceled() {
                toast("设备在后台唤醒中");
                wakeupKit = null;
            }
        });
    }

    /**
     * Sets the action bar title and right-hand text, then looks up the tab buttons and their
     * matching content views inside the inflated panel.
     */
    private void initPanelViews(View panel) {
        setActionTitle("远程服务");
        setActionRight("设备消息");

        tabLocate = panel.findViewById(R.id.tab_locate);
        tabRemoteRecord = panel.findViewById(R.id.tab_remote_record);
        tabAlarm = panel.findViewById(R.id.tab_alarm);
        tabPlan = panel.findViewById(R.id.tab_plan);

        viewLocate = panel.findViewById(R.id.view_locate);
        viewRemoteRecord = panel.findViewById(R.id.view_remote_record);
        viewAlarm = panel.findViewById(R.id.view_alarm);
        viewPlan = panel.findViewById(R.id.view_plan);
        initTabDots(panel);
    }

    /**
     * Starts every dot hidden; refreshMsgDots later turns on only the record, history, alarm tab
     * and alarm card dots, while the rest stay hidden.
     */
    private void initTabDots(View panel) {
        tabLocateDot = panel.findViewById(R.id.tab_locate_dot);
        tabRemoteRecordDot = panel.findViewById(R.id.tab_remote_record_dot);
        tabAlarmDot = panel.findViewById(R.id.tab_alarm_dot);
        tabPlanDot = panel.findViewById(R.id.tab_plan_dot);

        cardLocateDot = panel.findViewById(R.id.card_locate_dot);
        cardRemotePhotoDot = panel.findViewById(R.id.card_remote_photo_dot);
        cardRemoteVideoDot = panel.findViewById(R.id.card_remote_video_dot);
        cardRemoteQqDot = panel.findViewById(R.id.card_remote_qq_dot);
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
        cardRemoteQqDot.setVisibility(View.INVISIBLE);
        cardRemoteTutkDot.setVisibility(View.INVISIBLE);
        cardRemoteHistoryDot.setVisibility(View.INVISIBLE);
        cardAlarmDot.setVisibility(View.INVISIBLE);
        cardCloudStorageDot.setVisibility(View.INVISIBLE);
        cardRemoteSettingsDot.setVisibility(View.INVISIBLE);
        cardSimChargeDot.setVisibility(View.INVISIBLE);

        // Looks these up on the activity, not the panel. The real-time video entry shows the TUTK
        // card and hides the QQ card.
        findViewById(R.id.card_remote_tutk).setVisibility(View.VISIBLE);
        findViewById(R.id.card_remote_qq).setVisibility(View.GONE);
    }

    /**
     * These four actions must match the switch cases in initReceiver exactly, or the broadcast is
     * either not delivered or ignored.
     */
    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_PAYMENT");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND");
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    /**
     * Each unread kind drives a tab dot and a card dot together: unread monitor messages light the
     * record tab and history card, and unread alarms light the alarm tab and alarm card. onResume
     * calls this, so dots cleared by clickRemote or clickAlarm go off when the user returns.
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
     * Resets all four tabs and views, then selects only the one whose id matches. Example:
     * selectTab(R.id.tab_alarm) leaves only viewAlarm visible. An id that matches no tab leaves
     * every view gone and every tab unselected.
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

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    /**
     * Takes the id from the clicked view, so one handler serves all four tabs.
     */
    public void clickTab(View view) {
        selectTab(view.getId());
    }

    public void clickCarLocate(View view) {
        startActivity(new Intent(this, VehicleLocationActivity.class));
        MobclickAgent.onEvent(this, "click_car_location");
    }

    /**
     * Photo and video differ only in the task type sent to the status check ("IMG" or "VIDEO") and
     * the "photo" extra. Both wait for a device wake-up first. Live video and history open their
     * screens directly.
     */
    public void clickRemote(View view) {
        int id = view.getId();
        if (id == R.id.card_remote_photo) {
            MobclickAgent.onEvent(this, "click_4g_photo");
            wakeupThen(new Runnable() {
                @Override
                public void run() {
                    // The wake-up finishes asynchronously, so the activity may already be closing;
                    // stop here to avoid starting more work.
                    if (isFinishing()) {
                        return;
                    }
                    requestTaskStatus(RemoteMainActivity.this, "IMG", new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class)
                                    .putExtra("photo", true));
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
                    requestTaskStatus(RemoteMainActivity.this, "VIDEO", new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class)
                                    .putExtra("photo", false));
                        }
                    });
                }
            });
        } else if (id == R.id.card_remote_qq) {
            MobclickAgent.onEvent(this, "click_4g_real_time_video");
            startActivity(new Intent(this, QQIotActivity.class));
        } else if (id == R.id.card_remote_tutk) {
            MobclickAgent.onEvent(this, "click_4g_real_time_video");
            startActivity(new Intent(this, TUTKLiveActivity.class));
        } else if (id == R.id.card_remote_history) {
            MobclickAgent.onEvent(this, "click_4g_videotaping_history");
            startActivity(new Intent(this, MonitorListActivity.class));
            // Clears unread monitor messages after opening the history list, so refreshMsgDots
            // hides the record and history dots on resume.
            PushMsgKit.cleanMonitorMsg(this);
        }
    }

    public void clickAlarm(View view) {
        if (view.getId() == R.id.card_alarm) {
            MobclickAgent.onEvent(this, "click_transaction_alarm");
            startActivity(new Intent(this, AlarmListActivity.class));
            // Clears unread alarms after opening the alarm list, so refreshMsgDots hides both
            // alarm dots on resume.
            PushMsgKit.cleanAlarmMsg(this);
        }
    }

    /**
     * Dispatches the plan cards by view id: device cloud list, remote settings, or the payment
     * guide for SIM recharge.
     */
    public void clickPlan(View view) {
        int id = view.getId();
        if (id == R.id.card_cloud_storage) {
            MobclickAgent.onEvent(this, "click_4g_device_cloud");
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (id == R.id.card_remote_settings) {
            MobclickAgent.onEvent(this, "click_4g_setting");
            startActivity(new Intent(this, RemoteSettingActivity.class));
        } else if (id == R.id.card_sim_charge) {
            MobclickAgent.onEvent(this, "click_yika_recharge");
            PaymentKit.openGuide(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String code = DRApplication.code();
        LogUtils.d(TAG, "DRApplication code:" + code);
        // With no code, the activity finishes before any view, thread or receiver is set up.
        if (TextUtils.isEmpty(code)) {
            finish();
            return;
        }

        View panel = setFixedView(R.layout.panel_home_jxw_4g);
        initPanelViews(panel);

        // The thread is released in onDestroy. Its response broadcasts reach responseReceiver,
        // which is registered just below.
        kitThread = new RemoteKitThread(this);
        kitThread.start();

        selectTab(R.id.tab_locate);

        // Build first, then register, so registerLocalReceiver passes the new instance rather than
        // null.
        initReceiver();
        registerLocalReceiver();
        showDeivceStatus(true);
    }

    /**
     * Clears the "MSG_ABNORMAL" new flag before opening the message screen, so onResume shows no
     * dot for it on return.
     */
    @Override
    public void clickActionR(View view) {
        PushMsgKit.cleanNewMsg(this, "MSG_ABNORMAL");
        Small.openUri("main/msg_abn", this);
    }

    @Override
    public void onDragViewStateChanged(int newState) {
        super.onDragViewStateChanged(newState);
    }

    /**
     * Re-reads unread state on every resume, because messages can be cleared while other screens
     * are open.
     */
    @Override
    public void onResume() {
        super.onResume();
        showMsgDot(PushMsgKit.isNewMsg("MSG_ABNORMAL"));
        refreshMsgDots();
    }

    /**
     * Cancels a pending wake-up and releases the worker thread, so no callback or thread outlives
     * the activity.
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
        unregisterLocalReceiver();
    }

    /**
     * Shows a loading dialog and asks the server for the current task. If the reported type equals
     * the requested one, next runs whatever the status. If the task has ended, next also runs.
     * Otherwise a dialog asks whether to close the other task and, on confirm, goes through
     * closeTaskThen. Example: requesting "VIDEO" while the server reports "IMG" with a non-end
     * status shows the dialog. Cancel and failure only dismiss the loading dialog, and failure
     * also shows a toast.
     */
    private void queryTaskStatus(final String type, final Runnable next) {
        showLoadingDialog("正在获取任务状态...");
        ApiRequest.GetTaskStatus req = new ApiRequest.GetTaskStatus();
        Api.getInstance().getTaskStatus(req, new ApiNewListener<ApiResponse.GetTaskStatus>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.GetTaskStatus t) {
                // The loading dialog is hidden before the isFinishing check, so it is dismissed
                // even when the activity is closing.
                hideLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                // Equal types run next at once, so a task of the same kind that is still running
                // does not trigger the close prompt.
                if (type.equals(t.type)) {
                    next.run();
                    return;
                }
                // Utils.isTaskEndStatus decides whether another kind of task still blocks this
                // one.
                if (Utils.isTaskEndStatus(t.status)) {
                    next.run();
                } else {
                    new TimaMsgDialog.Builder(RemoteMainActivity.this)
                            .setMsg("其它任务正在执行，是否关闭？")
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    closeTaskThen(RemoteMainActivity.this, next);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                toast("获取任务状态失败，请稍后再试...");
                hideLoadingDialog();
            }
        });
    }

    /**
     * Asks the server to close the current task. next runs only when the response is non-null and
     * returnSuccess is true. A false flag, a null response or a failure each show the same failure
     * toast and stop the chain.
     */
    private void closeTask(final Runnable next) {
        showLoadingDialog();
        ApiRequest.CloseTask req = new ApiRequest.CloseTask();
        Api.getInstance().closeTask(req, new ApiNewListener<ApiResponse.CloseTask>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CloseTask t) {
                // Hidden before the isFinishing check for the same reason as in queryTaskStatus.
                hideLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                if (t == null || !t.returnSuccess) {
                    toast("关闭任务失败！");
                } else {
                    toast("关闭任务成功");
                    next.run();
                }
            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoadingDialog();
                toast("关闭任务失败！");
            }
        });
    }

    /**
     * Static entry point that forwards to the instance's private queryTaskStatus.
     */
    public static void requestTaskStatus(RemoteMainActivity activity, String type, Runnable next) {
        activity.queryTaskStatus(type, next);
    }

    /**
     * Static entry point that forwards to the instance's private closeTask; queryTaskStatus
     * reaches closeTask through this.
     */
    public static void closeTaskThen(RemoteMainActivity activity, Runnable next) {
        activity.closeTask(next);
    }

    /**
     * Stores the given kit as the activity's current wake-up and returns it unchanged. Unlike
     * wakeupThen, it does not cancel a kit already held. onDestroy cancels whichever kit is stored
     * when the activity is destroyed.
     */
    public static WakeupKit setWakeupKit(RemoteMainActivity activity, WakeupKit wakeupKit) {
        activity.wakeupKit = wakeupKit;
        return wakeupKit;
    }
}
