package com.quarero.app.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.quarero.carnet.m.main.LaunchActivity;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.backend.MonitorEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A 4G camera's remote monitor as a signed-in user reaches it: the device tab with the camera's
 * code, its remote entry, and what the cloud holds for the camera (a test's own calls: the device
 * registers itself, a package is bought elsewhere).
 */
public class Remote4g {
    public static final long USER = 7;
    public static final String PHONE = "13800000007";
    public static final String SERIAL = "860000000000001";

    private final Camera4gRule rule;
    public Activity main;

    public Remote4g(Camera4gRule rule) {
        this.rule = rule;
    }

    public Backend backend() {
        return rule.backend;
    }

    /** The user is signed in and the camera has registered itself with the cloud at its place. */
    public Remote4g signedInWithRegisteredCamera() {
        MainKit.signIn(rule.backend, USER, PHONE);
        rule.backend.table("monitor_devices").add(Backend.map("deviceSeriesNo", SERIAL, "online", false,
                "latitude", "31.2304", "longitude", "121.4737", "addr", "上海市黄浦区人民广场",
                "uploadTime", String.valueOf(System.currentTimeMillis() - 120000), "p2pUid", "STANDINP2PUID0000001",
                "p2pUserName", "p2puser", "p2pPassword", "p2ppass", "channelType", "AV", "p2pNo", "1"));
        return this;
    }

    public Remote4g bound() {
        rule.backend.table("monitor_bindings").add(Backend.map("userId", USER, "deviceSeriesNo", SERIAL,
                "deviceName", "我的记录仪", "deviceType", "TACHOGRAPH", "isDefault", "Y", "isMaster", "Y"));
        return this;
    }

    /** A package bought for the camera (the payment itself is not in the app's reach). */
    public Remote4g paid() {
        long now = System.currentTimeMillis();
        String start = String.valueOf(now);
        String end = String.valueOf(now + 365 * 86400000L);
        rule.backend.table("monitor_packages").add(Backend.map("deviceSeriesNo", SERIAL, "name", "云空间年卡",
                "serviceType", "CLOUD", "valid", true, "free", false, "flowTotalSize", 1024f, "flowUsageSize", 0f,
                "packageStartTime", start, "packageExpirationTime", end, "startTime", start, "endTime", end,
                "currentPeriod", 1, "allPeriods", 12));
        return this;
    }

    /** Eleven records the camera sent to the cloud: alarms, or remote photos. */
    public Remote4g elevenRecords(boolean alarms) {
        for (int i = 1; i <= 11; i++) {
            if (alarms) {
                MonitorEndpoints.deviceException(rule.backend, SERIAL, "CRASH", MainKit.HOST, "CRASH_" + i + ".MP4", new byte[]{1});
            } else {
                rule.backend.table("monitor_tasks").add(Backend.map("id", (long) i, "deviceSeriesNo", SERIAL, "type", "IMG",
                        "urls", new ArrayList<>(), "timestamp", String.valueOf(1700000000000L + i)));
                MonitorEndpoints.deviceUpload(rule.backend, SERIAL, MainKit.HOST, "IMG_" + i + ".JPG", new byte[]{1});
            }
        }
        return this;
    }

    public Map<String, Object> device() {
        return MonitorEndpoints.device(rule.backend, SERIAL);
    }

    /**
     * The device tab with the camera's code, as after adding it: the tab opens the camera package,
     * which returns, and the tab then shows the camera's entries.
     */
    public Activity deviceTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        MappingInfo info = new MappingInfo();
        info.code = rule.code;
        info.deviceType = "TACHOGRAPH";
        MappingInfoUtils.setMappings(app, Collections.singletonList(info), false);
        PluginManage.activePluginByCode(app, rule.code);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StartApp.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null, 5000);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent plugin = shadowOf(main).getNextStartedActivity();
        Activity dr = StartApp.follow(plugin);
        shadowOf(main).receiveResult(plugin, dr.isFinishing() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return main;
    }

    /** The device tab's remote entry; returns the screen it opens. */
    public Activity openRemote() throws Exception {
        deviceTab();
        main.findViewById(R.id.connect_remote).performClick();
        StartApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof TimaMsgDialog, 5000);
        return next(main);
    }

    /** Waits for a message dialog and returns its text; its buttons are tapped with answer(). */
    public static String message() throws InterruptedException {
        StartApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimaMsgDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tv_msg, R.id.tv_sub_msg}) {
            View view = dialog.findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                text.append(((TextView) view).getText());
            }
        }
        return text.toString();
    }

    /** Taps the message dialog's positive (true) or negative button. */
    public static void answer(boolean positive) throws InterruptedException {
        message();
        ShadowDialog.getLatestDialog().findViewById(positive ? R.id.tv_positive : R.id.tv_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Backs out of the first row's delete prompt and scrolls to the end: the eleventh record joins. */
    public static void backOutOfDeleteThenScroll(ListView list) throws InterruptedException {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        message();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(8);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter().getCount() == 12, 5000));
    }

    /**
     * Opens the list of the cloud records (alarms, or remote photos) from the remote home, once it
     * shows the first page of ten and the footer.
     */
    public static ListView firstPageOf(Activity home, boolean alarms) throws Exception {
        home.getClass().getMethod(alarms ? "clickAlarm" : "clickRemote", View.class)
                .invoke(home, home.findViewById(alarms ? R.id.card_alarm : R.id.card_remote_history));
        ListView list = next(home).findViewById(R.id.list_view);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11, 10000));
        return list;
    }

    /**
     * Deletes the first remote photo on the cloud and scrolls to the end: the list loads again with
     * the ten photos left and the footer, and the deleted one (told by its tag) stays gone.
     */
    public static void deleteFirstPhotoThenScroll(ListView list) throws Exception {
        Field tag = list.getAdapter().getItem(0).getClass().getField("tag");
        Object deleted = tag.get(list.getAdapter().getItem(0));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        answer(true);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter().getCount() == 10, 5000));

        list.setSelection(8);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter().getCount() >= 11, 5000));
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            assertNotEquals(deleted, tag.get(list.getAdapter().getItem(i)));
        }
    }

    /**
     * Deletes the first alarm on the cloud and scrolls to the end: the eleventh alarm joins the
     * nine left, and the deleted one stays gone.
     */
    public void deleteFirstAlarmThenScroll(ListView list) throws InterruptedException {
        Object deleted = list.getAdapter().getItem(0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        answer(true);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter().getCount() == 10, 5000));
        assertEquals(10, rule.backend.table("monitor_exceptions").size());

        list.setSelection(8);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter().getCount() != 10, 5000));
        assertEquals(11, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            assertNotSame(deleted, list.getAdapter().getItem(i));
        }
    }

    /**
     * Opens the photo capture screen; once it polls, one status query fails on the way and the
     * next finds the photo uploaded, which the screen goes on to show.
     */
    public void oneStatusQueryFailsWhileCapturing() throws Exception {
        Activity home = openRemote();
        home.getClass().getMethod("clickRemote", View.class).invoke(home, home.findViewById(R.id.card_remote_photo));
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        Activity capture = next(home);
        TextView status = capture.findViewById(R.id.remote_status_loading_text);
        assertTrue(StartApp.idleUntil(() -> "正在检测网络...".contentEquals(status.getText()), 5000));

        AtomicBoolean dropped = new AtomicBoolean();
        rule.backend.on("GET", "/carNet/sc/mg/getTaskStatus", r -> {
            if (dropped.compareAndSet(false, true)) {
                throw new Exception("dropped");
            }
            return Backend.ok(Backend.map("status", "SUCCESS", "type", "IMG"));
        });
        TextView done = capture.findViewById(R.id.remote_status_done);
        assertTrue(StartApp.idleUntil(() -> "拍照上传完成".contentEquals(done.getText()), 10000));
    }

    /** The remote monitor's car place screen (its map and the time of the cloud's last fix). */
    public Activity openCarPlace() throws Exception {
        Activity home = openRemote();
        home.getClass().getMethod("clickCarLocate", View.class).invoke(home, (Object) null);
        Activity place = next(home);
        TextView time = place.findViewById(R.id.location_time);
        StartApp.idleUntil(() -> time.getText().toString().contains("2分钟前"), 10000);
        return place;
    }

    /** The file downloaded for a cloud record (task or exception) of that timestamp, once complete. */
    public static File saved(String dir, Object timestamp) {
        File[] files = new File(dir).listFiles((d, n) -> n.startsWith(timestamp + "_") && !n.endsWith(".tmp"));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** Where a remote screen's map looks (the map stand-in draws nothing). */
    public static LatLng mapCenter(Activity screen) {
        Fragment map = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.root_map);
        return ((MapView) map.getView().findViewById(R.id.map)).getMap().getCameraPosition().target;
    }

    /**
     * Starts the screen that was started last (if any) and returns it. The device tab behind
     * re-opens the camera package (its screenless DRActivity) when the monitor's messages change:
     * those starts are passed over.
     */
    public static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent().getClassName().endsWith(".DRActivity")) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(screen);
        return screen.get();
    }

    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    /** Finishes the screens opened by next(), so that their polling threads end with the test. */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> screen : OPEN) {
            screen.get().finish();
        }
        OPEN.clear();
    }
}
