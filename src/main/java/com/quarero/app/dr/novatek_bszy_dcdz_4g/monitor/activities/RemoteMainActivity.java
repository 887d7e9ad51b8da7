package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Home screen of the remote services. Four tabs each show one card panel, and dots on tabs and
 * cards mark unread messages. Response broadcasts from RemoteKitThread send the user back to the
 * main plugin.
 */
public class RemoteMainActivity extends RemoteMapBaseActivity {
    private static final String TAG4 = "RemoteMainActivity";

    private Button locateTab, remoteRecordTab, alarmTab, planTab;
    private View locateView, remoteRecordView, alarmView, planView;
    private View locateDot, remoteRecordDot, alarmDot, planDot;

    private View locateCardDot, remotePhotoDot, remoteVideoDot, remoteQqDot, remoteHistoryDot;
    private View alarmCardDot;
    private View cloudStorageDot, remoteSettingsDot, simChargeDot;

    private RemoteKitThread kitThread;

    private WakeupKit wakeupKit;

    private BroadcastReceiver responseReceiver;

    private void initReceiver() {
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every action reopens plugin.common.dr/main with FLAG_ACTIVITY_CLEAR_TOP. The
                // "why" extra names the step needed (login, bind or payment), and an unbind sends
                // no extra. Each case string must match the action added in
                // registerResponseReceiver exactly, or it never fires.
                switch (intent.getAction()) {
                    case RemoteKitThread.RESPONSE_NEED_LOGIN:
                        Intent toLogin = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        toLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        toLogin.putExtra("why", "login");
                        startActivity(toLogin);
                        break;
                    case RemoteKitThread.RESPONSE_NEED_BIND:
                        Intent toBind = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        toBind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        toBind.putExtra("why", "bind");
                        startActivity(toBind);
                        break;
                    case RemoteKitThread.RESPONSE_NEED_PAYMENT:
                        Intent toPayment = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        toPayment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        toPayment.putExtra("why", "payment");
                        startActivity(toPayment);
                        break;
                    case RemoteKitThread.RESPONSE_DEVICE_UNBIND:
                        Intent toMain = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(toMain);
                        break;
                }
            }
        };
    }

    /**
     * This also looks up and caches every dot view, so it must run before updateUnreadDots, which
     * uses those fields. INVISIBLE rather than GONE keeps each dot's space, so tabs and cards do
     * not shift when a dot appears.
     */
    private void hideAllDots(View panel) {
        locateDot = panel.findViewById(R.id.tab_locate_dot);
        remoteRecordDot = panel.findViewById(R.id.tab_remote_record_dot);
        alarmDot = panel.findViewById(R.id.tab_alarm_dot);
        planDot = panel.findViewById(R.id.tab_plan_dot);

        locateCardDot = panel.findViewById(R.id.card_locate_dot);
        remotePhotoDot = panel.findViewById(R.id.card_remote_photo_dot);
        remoteVideoDot = panel.findViewById(R.id.card_remote_video_dot);
        remoteQqDot = panel.findViewById(R.id.card_remote_qq_dot);
        remoteHistoryDot = panel.findViewById(R.id.card_remote_history_dot);
        alarmCardDot = panel.findViewById(R.id.card_alarm_dot);
        cloudStorageDot = panel.findViewById(R.id.card_cloud_storage_dot);
        remoteSettingsDot = panel.findViewById(R.id.card_remote_settings_dot);
        simChargeDot = panel.findViewById(R.id.card_sim_charge_dot);

        locateDot.setVisibility(View.INVISIBLE);
        remoteRecordDot.setVisibility(View.INVISIBLE);
        alarmDot.setVisibility(View.INVISIBLE);
        planDot.setVisibility(View.INVISIBLE);

        locateCardDot.setVisibility(View.INVISIBLE);
        remotePhotoDot.setVisibility(View.INVISIBLE);
        remoteVideoDot.setVisibility(View.INVISIBLE);
        remoteQqDot.setVisibility(View.INVISIBLE);
        remoteHistoryDot.setVisibility(View.INVISIBLE);
        alarmCardDot.setVisibility(View.INVISIBLE);
        cloudStorageDot.setVisibility(View.INVISIBLE);
        remoteSettingsDot.setVisibility(View.INVISIBLE);
        simChargeDot.setVisibility(View.INVISIBLE);
    }

    private void initViews(View panel) {
        setActionTitle("远程服务");
        setActionRight("设备消息");

        locateTab = panel.findViewById(R.id.tab_locate);
        remoteRecordTab = panel.findViewById(R.id.tab_remote_record);
        alarmTab = panel.findViewById(R.id.tab_alarm);
        planTab = panel.findViewById(R.id.tab_plan);

        locateView = panel.findViewById(R.id.view_locate);
        remoteRecordView = panel.findViewById(R.id.view_remote_record);
        alarmView = panel.findViewById(R.id.view_alarm);
        planView = panel.findViewById(R.id.view_plan);

        hideAllDots(panel);
    }

    private void registerResponseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RemoteKitThread.RESPONSE_NEED_LOGIN);
        filter.addAction(RemoteKitThread.RESPONSE_NEED_BIND);
        filter.addAction(RemoteKitThread.RESPONSE_NEED_PAYMENT);
        filter.addAction(RemoteKitThread.RESPONSE_DEVICE_UNBIND);
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    /**
     * The tab dot and card dot for one message type always switch together. Monitor messages drive
     * the record tab and the history card, and alarm messages drive the alarm tab and the alarm
     * card. The remaining dots are never shown here.
     */
    private void updateUnreadDots() {
        if (PushMsgKit.hasUnreadMonitorMsg()) {
            remoteRecordDot.setVisibility(View.VISIBLE);
            remoteHistoryDot.setVisibility(View.VISIBLE);
        } else {
            remoteRecordDot.setVisibility(View.INVISIBLE);
            remoteHistoryDot.setVisibility(View.INVISIBLE);
        }

        if (PushMsgKit.hasUnreadAlarmMsg()) {
            alarmDot.setVisibility(View.VISIBLE);
            alarmCardDot.setVisibility(View.VISIBLE);
        } else {
            alarmDot.setVisibility(View.INVISIBLE);
            alarmCardDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All tabs are cleared before one is selected. An id that matches no tab leaves every panel
     * GONE and no tab selected.
     */
    private void selectTab(int id) {
        setTabSelected(locateTab, false);
        setTabSelected(remoteRecordTab, false);
        setTabSelected(alarmTab, false);
        setTabSelected(planTab, false);

        locateView.setVisibility(View.GONE);
        remoteRecordView.setVisibility(View.GONE);
        alarmView.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);

        if (id == R.id.tab_locate) {
            setTabSelected(locateTab, true);
            locateView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_remote_record) {
            setTabSelected(remoteRecordTab, true);
            remoteRecordView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_alarm) {
            setTabSelected(alarmTab, true);
            alarmView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_plan) {
            setTabSelected(planTab, true);
            planView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String code = DRApplication.code();
        LogUtils.d(TAG4, "DRApplication code:" + code);

        // An empty code finishes the screen before any view, thread or receiver is set up.
        if (TextUtils.isEmpty(code)) {
            finish();
            return;
        }

        View panel = setFixedView(R.layout.panel_home_bszy_dcdz_4g);

        initViews(panel);

        kitThread = new RemoteKitThread(this);
        kitThread.start();

        // The locate tab is the initial selection.
        selectTab(R.id.tab_locate);

        initReceiver();

        registerResponseReceiver();

        showDeivceStatus(true);
    }

    @Override
    public void clickActionR(View view) {
        // The "MSG_ABNORMAL" flag is cleared before the list opens, so onResume reads it as no new
        // message when the user comes back.
        PushMsgKit.cleanNewMsg(this, "MSG_ABNORMAL");
        Small.openUri("main/msg_abn", this);
    }

    public void clickAlarm(View v) {
        if (v.getId() == R.id.card_alarm) {
            MobclickAgent.onEvent(this, "click_transaction_alarm");
            startActivity(new Intent(this, AlarmListActivity.class));

            // Alarm messages are marked read after the list opens. The dots change only on the
            // next onResume.
            PushMsgKit.cleanAlarmMsg(this);
        }
    }

    public void clickCarLocate(View view) {
        startActivity(new Intent(this, VehicleLocationActivity.class));
        MobclickAgent.onEvent(this, "click_car_location");
    }

    public void clickPlan(View v) {
        int id = v.getId();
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

    /**
     * Photo and video wait for a device wakeup. Both open MonitorActivity and differ only in the
     * "photo" extra (true or false). The QQ and history cards open without a wakeup.
     */
    public void clickRemote(View v) {
        int id = v.getId();
        if (id == R.id.card_remote_photo) {
            MobclickAgent.onEvent(this, "click_4g_photo");

            wakeupDeviceThen(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class).putExtra("photo",
                            true));
                }
            });
        } else if (id == R.id.card_remote_video) {
            MobclickAgent.onEvent(this, "click_4g_video");
            wakeupDeviceThen(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(RemoteMainActivity.this, MonitorActivity.class).putExtra("photo",
                            false));
                }
            });
        } else if (id == R.id.card_remote_qq) {
            MobclickAgent.onEvent(this, "click_4g_real_time_video");
            startActivity(new Intent(this, QQIotActivity.class));
        } else if (id == R.id.card_remote_history) {
            MobclickAgent.onEvent(this, "click_4g_videotaping_history");
            startActivity(new Intent(this, MonitorListActivity.class));

            PushMsgKit.cleanMonitorMsg(this);
        }
    }

    private void unregisterResponseReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    // Wakes the device first and runs the action only once the wakeup succeeded.
    private void wakeupDeviceThen(final Runnable action) {
        // Any wakeup still pending is cancelled first, so only one WakeupKit is held at a time.
        // Each listener callback clears the field, so a non-null field means a wakeup is still in
        // progress.
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(this);

        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {

            @Override
            public void onCanceled() {
                // On cancel the action is not run, and the user is told the device keeps waking in
                // the background.
                toast("设备在后台唤醒中");
                wakeupKit = null;
            }

            @Override
            public void onWakeupSuccess() {
                action.run();
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String msg) {
                // An empty or null failure message shows no toast.
                if (!TextUtils.isEmpty(msg)) {
                    toast(msg);
                }
                wakeupKit = null;
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A wakeup still in progress is cancelled here, along with the kit thread, when the screen
        // goes away.
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        if (kitThread != null) {
            kitThread.release();
        }
        unregisterResponseReceiver();
    }

    public void clickTab(View v) {
        selectTab(v.getId());
    }

    @Override
    public void onDragViewStateChanged(int state) {
        super.onDragViewStateChanged(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the header message dot and the unread dots are refreshed on every return to this
        // screen. This picks up the clears made in clickActionR, clickAlarm and clickRemote.
        showMsgDot(PushMsgKit.isNewMsg("MSG_ABNORMAL"));
        updateUnreadDots();
    }
}
