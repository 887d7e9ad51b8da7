/*
 * Puts a four-tab panel into the base activity's fixed container and sends each card tap either to
 * another screen or to a device wakeup that then opens the monitor. onCreate starts a
 * RemoteKitThread and registers a local receiver whose four actions each reopen the main plugin
 * screen, three of them with a "why" extra giving the reason. Each resume refreshes the
 * unread-message dots through PushMsgKit. onDestroy undoes the setup: it cancels any pending
 * wakeup, releases the thread and unregisters the receiver.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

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

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.umeng.analytics.MobclickAgent;

public class RemoteMainActivity extends RemoteMapBaseActivity {

    /**
     * Created and started in onCreate and released in onDestroy, so it lives as long as this
     * screen.
     */
    private RemoteKitThread kitThread;
    /**
     * Non-null only while a wakeup is pending, because every ending callback clears it. onDestroy
     * and a repeated tap use it to cancel that wakeup.
     */
    private WakeupKit wakeupKit;
    private View alarmView, planView, locateTabDot, remoteRecordTabDot, alarmTabDot, planTabDot,
            locateCardDot, remotePhotoDot, remoteVideoDot, remoteQqDot, remoteHistoryDot,
            alarmCardDot, cloudStorageDot, remoteSettingsDot, simChargeDot;
    private Button locateTab, remoteRecordTab, alarmTab, planTab;
    /**
     * Built in initReceiver, which must run before registerResponseReceiver. Otherwise a null
     * receiver would be registered.
     */
    private BroadcastReceiver responseReceiver;
    private View locateView, remoteRecordView;

    private void initReceiver() {
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent toIntent;
                // The filter admits only these four actions, so every delivery matches one case
                // and the action is never null here.
                switch (intent.getAction()) {
                    case RemoteKitThread.RESPONSE_NEED_BIND:
                        toIntent = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        // With CLEAR_TOP, an existing copy of the target activity in the task is
                        // reused and every activity above it is finished, which can include this
                        // one.
                        toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("why", "bind");
                        startActivity(toIntent);
                        break;
                    case RemoteKitThread.RESPONSE_NEED_LOGIN:
                        toIntent = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("why", "login");
                        startActivity(toIntent);
                        break;
                    case RemoteKitThread.RESPONSE_NEED_PAYMENT:
                        toIntent = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("why", "payment");
                        startActivity(toIntent);
                        break;
                    case RemoteKitThread.RESPONSE_DEVICE_UNBIND:
                        toIntent = Small.getIntentOfUri("plugin.common.dr/main", RemoteMainActivity.this);
                        // Unlike the other three cases, this one sends no "why" extra.
                        toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(toIntent);
                        break;
                }
            }
        };
    }

    private void bindDots(View panel) {
        // dots
        locateTabDot = panel.findViewById(R.id.tab_locate_dot);
        remoteRecordTabDot = panel.findViewById(R.id.tab_remote_record_dot);
        alarmTabDot = panel.findViewById(R.id.tab_alarm_dot);
        planTabDot = panel.findViewById(R.id.tab_plan_dot);
        locateCardDot = panel.findViewById(R.id.card_locate_dot);
        remotePhotoDot = panel.findViewById(R.id.card_remote_photo_dot);
        remoteVideoDot = panel.findViewById(R.id.card_remote_video_dot);
        remoteQqDot = panel.findViewById(R.id.card_remote_qq_dot);
        remoteHistoryDot = panel.findViewById(R.id.card_remote_history_dot);
        alarmCardDot = panel.findViewById(R.id.card_alarm_dot);
        cloudStorageDot = panel.findViewById(R.id.card_cloud_storage_dot);
        remoteSettingsDot = panel.findViewById(R.id.card_remote_settings_dot);
        simChargeDot = panel.findViewById(R.id.card_sim_charge_dot);
        // All thirteen dots start INVISIBLE rather than GONE, so their space is kept and the tabs
        // and cards do not shift when a dot appears. updateMsgDots later toggles only four of
        // them.
        locateTabDot.setVisibility(View.INVISIBLE);
        remoteRecordTabDot.setVisibility(View.INVISIBLE);
        alarmTabDot.setVisibility(View.INVISIBLE);
        planTabDot.setVisibility(View.INVISIBLE);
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

    private void bindViews(View panel) {
        // Must run after super.onCreate, because the base class binds the title views in its own
        // onCreate.
        setActionTitle("\u8fdc\u7a0b\u670d\u52a1");
        setActionRight("\u8bbe\u5907\u6d88\u606f");
        locateTab = panel.findViewById(R.id.tab_locate);
        remoteRecordTab = panel.findViewById(R.id.tab_remote_record);
        alarmTab = panel.findViewById(R.id.tab_alarm);
        planTab = panel.findViewById(R.id.tab_plan);
        locateView = panel.findViewById(R.id.view_locate);
        remoteRecordView = panel.findViewById(R.id.view_remote_record);
        alarmView = panel.findViewById(R.id.view_alarm);
        planView = panel.findViewById(R.id.view_plan);
        bindDots(panel);
    }

    private void registerResponseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RemoteKitThread.RESPONSE_NEED_LOGIN);
        filter.addAction(RemoteKitThread.RESPONSE_NEED_BIND);
        filter.addAction(RemoteKitThread.RESPONSE_NEED_PAYMENT);
        filter.addAction(RemoteKitThread.RESPONSE_DEVICE_UNBIND);
        // The local manager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    /**
     * Expects a view id, not an index. For example, clickTab on the alarm tab passes
     * R.id.tab_alarm: all four tabs are cleared, then only that tab turns white and its panel
     * becomes visible. An id that matches none of the four leaves every panel GONE.
     */
    private void selectTab(int tab) {
        setTabSelected(locateTab, false);
        setTabSelected(remoteRecordTab, false);
        setTabSelected(alarmTab, false);
        setTabSelected(planTab, false);
        locateView.setVisibility(View.GONE);
        remoteRecordView.setVisibility(View.GONE);
        alarmView.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        if (tab == R.id.tab_locate) {
            setTabSelected(locateTab, true);
            locateView.setVisibility(View.VISIBLE);
        } else if (tab == R.id.tab_remote_record) {
            setTabSelected(remoteRecordTab, true);
            remoteRecordView.setVisibility(View.VISIBLE);
        } else if (tab == R.id.tab_alarm) {
            setTabSelected(alarmTab, true);
            alarmView.setVisibility(View.VISIBLE);
        } else if (tab == R.id.tab_plan) {
            setTabSelected(planTab, true);
            planView.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterResponseReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    private void updateMsgDots() {
        // Each flag drives a pair of dots, one on the tab and one on the card inside it, so both
        // always show the same state.
        if (PushMsgKit.hasUnreadMonitorMsg()) {
            remoteRecordTabDot.setVisibility(View.VISIBLE);
            remoteHistoryDot.setVisibility(View.VISIBLE);
        } else {
            remoteRecordTabDot.setVisibility(View.INVISIBLE);
            remoteHistoryDot.setVisibility(View.INVISIBLE);
        }
        if (PushMsgKit.hasUnreadAlarmMsg()) {
            alarmTabDot.setVisibility(View.VISIBLE);
            alarmCardDot.setVisibility(View.VISIBLE);
        } else {
            alarmTabDot.setVisibility(View.INVISIBLE);
            alarmCardDot.setVisibility(View.INVISIBLE);
        }
    }

    // Wakes the device first, then opens the monitor for a photo or a video
    private void wakeupAndOpenMonitor(final boolean photo) {
        // Cancels an earlier wakeup first, so a second tap leaves only one listener able to open
        // the monitor.
        if (null != wakeupKit) {
            wakeupKit.cancel(false);
        }
        wakeupKit = WakeupKit.create(this);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onCanceled() {
                // A cancel only shows a notice. Nothing is opened, and the reference is dropped so
                // onDestroy does not cancel it again.
                toast("设备在后台唤醒中");
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String errorMsg) {
                // An empty or null message produces no toast, so a silent failure just clears the
                // reference.
                if (!TextUtils.isEmpty(errorMsg)) toast(errorMsg);
                wakeupKit = null;
            }

            @Override
            public void onWakeupSuccess() {
                Intent garbOrVideo = new Intent(RemoteMainActivity.this, MonitorActivity.class);
                // The flag picks the mode: true from the photo card, false from the video card.
                garbOrVideo.putExtra("photo", photo);
                startActivity(garbOrVideo);
                wakeupKit = null;
            }
        });
    }

    @Override
    public void clickActionR(View view) {
        // Clears the same key that onResume passes to isNewMsg before opening the abnormal-message
        // screen.
        PushMsgKit.cleanNewMsg(this, "MSG_ABNORMAL");
        Small.openUri("main/msg_abn", this);
    }

    public void clickAlarm(View v) {
        // Only the alarm card is handled. A tap from any other view sharing this handler does
        // nothing.
        if (v.getId() == R.id.card_alarm) {
            MobclickAgent.onEvent(this, "click_transaction_alarm");
            Intent alarmList = new Intent(RemoteMainActivity.this, AlarmListActivity.class);
            startActivity(alarmList);
            // The unread flag is cleared after the list opens. The dots change on the next
            // onResume, when updateMsgDots reads it again.
            PushMsgKit.cleanAlarmMsg(this);
        }
    }

    public void clickCarLocate(View view) {
        startActivity(new Intent(RemoteMainActivity.this, VehicleLocationActivity.class));
        MobclickAgent.onEvent(this, "click_car_location");
    }

    public void clickPlan(View v) {
        final int viewId = v.getId();
        // Ids other than these three cards fall through with no action.
        if (viewId == R.id.card_cloud_storage) {
            MobclickAgent.onEvent(this, "click_4g_device_cloud");
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (viewId == R.id.card_remote_settings) {
            MobclickAgent.onEvent(this, "click_4g_setting");
            startActivity(new Intent(this, RemoteSettingActivity.class));
        } else if (viewId == R.id.card_sim_charge) {
            MobclickAgent.onEvent(this, "click_yika_recharge");
            PaymentKit.openGuide(this);
        }
    }

    public void clickRemote(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.card_remote_photo) {
            MobclickAgent.onEvent(this, "click_4g_photo");
            // Photo and video both go through a wakeup first, while the live-video card below
            // opens its screen directly.
            wakeupAndOpenMonitor(true);
        } else if (viewId == R.id.card_remote_video) {
            MobclickAgent.onEvent(this, "click_4g_video");
            wakeupAndOpenMonitor(false);
        } else if (viewId == R.id.card_remote_qq) {
            MobclickAgent.onEvent(this, "click_4g_real_time_video");
            // The opened screen checks online status itself and offers its own wakeup button.
            startActivity(new Intent(this, QQIotActivity.class));
        } else if (viewId == R.id.card_remote_history) {
            MobclickAgent.onEvent(this, "click_4g_videotaping_history");
            startActivity(new Intent(RemoteMainActivity.this, MonitorListActivity.class));
            // Clears the monitor flag so the record tab and history dots hide on return.
            PushMsgKit.cleanMonitorMsg(this);
        }
    }

    public void clickTab(View v) {
        selectTab(v.getId());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must come before selectTab, because selectTab writes the tab and panel fields
        // that bindViews fills.
        bindViews(setFixedView(R.layout.panel_home_bszy_rs_4g));
        kitThread = new RemoteKitThread(this);
        kitThread.start();
        selectTab(R.id.tab_locate);
        initReceiver();
        registerResponseReceiver();
        // Overrides the base class, which hides the status icon in its own onCreate.
        showDeivceStatus(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so onWakeupSuccess cannot start MonitorActivity from a destroyed screen. The
        // null checks cover a wakeup that already ended.
        if (null != wakeupKit) wakeupKit.cancel(false);
        if (null != kitThread) kitThread.release();
        unregisterResponseReceiver();
    }

    @Override
    public void onDragViewStateChanged(int newState) {
        // Only delegates to the base class, whose handler is empty.
        super.onDragViewStateChanged(newState);
    }

    @Override
    public void onResume() {
        // The base onResume registers the status receiver, asks for a location update and restores
        // the last online state before the dots here are refreshed.
        super.onResume();
        showMsgDot(PushMsgKit.isNewMsg("MSG_ABNORMAL"));
        updateMsgDots();
    }
}
