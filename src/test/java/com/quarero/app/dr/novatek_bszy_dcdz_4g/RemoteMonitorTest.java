/*
 * Drives the novatek_bszy_dcdz_4g remote monitor screen by screen against the backend held by
 * Camera4gRule. Remote4g sets up the cloud's rows (registration, binding, package, records) and
 * opens the device tab's remote entry. Tests seed those rows, walk the screens that Remote4g.next
 * starts, and wait with StartApp.idleUntil. They then check what is on screen, in the backend's
 * tables, or in the files saved on the phone. Some tests replace a backend route with on(...) or
 * serve clips from a local HttpServer to shape timing or responses. firstPageOf and
 * firstAlarmsClips gather the shared setup for the paging and download tests.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.dr.Camera4gRule;
import com.quarero.app.dr.Remote4g;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.AlarmDetailActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.AlarmListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorDetailActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.QQIotActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.RemoteSettingActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.VehicleLocationActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.BindGuideActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.ChangeSim1Activity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.ChangeSim2Activity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.UnBindActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.payment.PaymentKit;
import com.quarero.app.main.login.VerificationActivity;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.view.CodeEditView;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.backend.MonitorEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
/** The 4G remote monitor of the novatek_bszy_dcdz_4g package, from the device tab's remote entry. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMonitorTest {
    /**
     * Its backend is the cloud every test reads and writes; Remote4g takes the rule's code from it
     * to activate the camera package on the device tab.
     */
    @Rule
    public Camera4gRule camera = new Camera4gRule("1012", "novatek_bszy_dcdz_4g");
    /**
     * Fields are initialised in declaration order, so camera is already set when Remote4g is built
     * from it.
     */
    private final Remote4g remote = new Remote4g(camera);

    /**
     * With no binding row, the remote entry must lead to BindGuideActivity with a prompt to bind
     * first. A scanned code of the form imei=<serial> then binds the camera to the signed-in user.
     */
    @Test
    public void aNewUsersCameraIsBoundByScanningItsCode() throws Exception {
        remote.signedInWithRegisteredCamera();

        Activity guide = remote.openRemote();
        assertTrue(MainKit.toasted("请先绑定设备"));
        assertEquals(BindGuideActivity.class, guide.getClass());
        // Robolectric records the scanner's start without running it, so the scan result is
        // delivered by hand with the camera's serial.
        Intent scan = shadowOf(guide).getNextStartedActivityForResult().intent;
        shadowOf(guide).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "imei=" + Remote4g.SERIAL));
        assertEquals("绑定成功", Remote4g.message());
        Remote4g.answer(true);

        assertTrue(StartApp.idleUntil(guide::isFinishing, 5000));
        Map<String, Object> binding = camera.backend.table("monitor_bindings").get(0);
        assertEquals(Remote4g.SERIAL, binding.get("deviceSeriesNo"));
        // userId is read through Number, so the check holds whichever numeric type the backend
        // stored.
        assertEquals(Remote4g.USER, ((Number) binding.get("userId")).longValue());
    }

    /**
     * A bound camera with no package row: the remote entry must stop at a message, and its
     * positive answer opens the device list. That list's pay button must neither add a package nor
     * start any screen.
     */
    @Test
    public void withoutAPackageTheRemoteScreensStayClosedAndPaymentIsNotTaken() throws Exception {
        remote.signedInWithRegisteredCamera().bound();

        remote.openRemote();
        assertEquals("没有有效的云空间服务套餐", Remote4g.message());
        Remote4g.answer(true);
        DeviceListActivity devices = (DeviceListActivity) Remote4g.next(remote.main);
        StartApp.idleUntil(() -> devices.findViewById(R.id.packagePayLayout).isShown(), 5000);
        devices.findViewById(R.id.tvToPay).performClick();

        // The pay button ends in PaymentKit.UNPAID's toast, and monitor_packages staying empty
        // shows no package was added.
        assertTrue(MainKit.toasted(PaymentKit.UNPAID));
        assertTrue(camera.backend.table("monitor_packages").isEmpty());
        // No screen may have been started from the main screen after the device list.
        assertNull(shadowOf(remote.main).getNextStartedActivity());
    }

    /**
     * An offer row in monitor_free_offers changes the message to one that points at claiming it,
     * and tvGetPackage claims the offer.
     */
    @Test
    public void aFreePackageOfferedForTheCameraIsClaimedInTheDeviceList() throws Exception {
        remote.signedInWithRegisteredCamera().bound();
        camera.backend.table("monitor_free_offers").add(Backend.map("deviceSeriesNo", Remote4g.SERIAL, "name", "免费体验月卡"));

        remote.openRemote();
        assertEquals("没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐", Remote4g.message());
        Remote4g.answer(true);
        DeviceListActivity devices = (DeviceListActivity) Remote4g.next(remote.main);
        StartApp.idleUntil(() -> devices.findViewById(R.id.tvGetPackage).isShown(), 5000);
        devices.findViewById(R.id.tvGetPackage).performClick();

        assertTrue(StartApp.idleUntil(() -> devices.findViewById(R.id.packageDetailLayout).isShown(), 5000));
        // The claim must create a package row named after the offer.
        Map<String, Object> claimed = camera.backend.table("monitor_packages").get(0);
        assertEquals("免费体验月卡", claimed.get("name"));
        assertTrue(MainKit.toasted("领取套餐成功"));
    }

    /**
     * The location comes from the registration row. Its uploadTime is 120,000 ms before now, so
     * the fix shows as two minutes ago, and the map centres on latitude 31.2304 and longitude
     * 121.4737 within 0.01 degrees.
     */
    @Test
    public void thePaidCamerasPlaceIsShownFromTheCloud() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();

        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickCarLocate(null);
        VehicleLocationActivity place = (VehicleLocationActivity) Remote4g.next(home);

        TextView time = place.findViewById(R.id.location_time);
        assertTrue(StartApp.idleUntil(() -> time.getText().toString().contains("2分钟前"), 10000));
        LatLng shown = Remote4g.mapCenter(place);
        assertEquals(31.2304, shown.latitude, 0.01);
        assertEquals(121.4737, shown.longitude, 0.01);
    }

    /**
     * Covers a remote photo end to end: the capture screen starts an IMG task and the camera's
     * upload completes it. The photo is then fetched from the history's detail screen and saved
     * byte for byte.
     */
    @Test
    public void aRemotePhotoIsTakenByTheCameraAndDownloadedFromTheHistory() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        home.clickRemote(home.findViewById(R.id.card_remote_photo));
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        // By the time the capture screen is started, the device row must be marked online,
        // although it registered offline.
        assertEquals(true, remote.device().get("online"));
        MonitorActivity capture = (MonitorActivity) Remote4g.next(home);
        TextView status = capture.findViewById(R.id.remote_status_loading_text);
        assertTrue(StartApp.idleUntil(() -> "正在检测网络...".contentEquals(status.getText()), 5000));
        // The task row gives its type and the timestamp that later names the saved file.
        Map<String, Object> task = camera.backend.table("monitor_tasks").get(0);
        assertEquals("IMG", task.get("type"));

        byte[] photo = "JPEG of the camera".getBytes();
        // Uploads the photo under MainKit.HOST as the camera would, which should complete the
        // pending task.
        MonitorEndpoints.deviceUpload(camera.backend, Remote4g.SERIAL, MainKit.HOST, "IMG_0001.JPG", photo);
        TextView done = capture.findViewById(R.id.remote_status_done);
        assertTrue(StartApp.idleUntil(() -> "拍照上传完成".contentEquals(done.getText()), 5000));
        capture.clickCheckHistory(null);
        MonitorListActivity history = (MonitorListActivity) Remote4g.next(capture);
        ListView list = history.findViewById(R.id.list_view);
        // More than one row means at least one record besides the footer; Remote4g.firstPageOf
        // counts eleven rows for ten records plus the footer.
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        MonitorDetailActivity detail = (MonitorDetailActivity) Remote4g.next(history);
        RecyclerView files = detail.findViewById(R.id.recycleView);
        StartApp.idleUntil(() -> files.getChildCount() == 1, 5000);
        files.getChildAt(0).performClick();

        // Remote4g.saved matches files named "<timestamp>_..." and ignores ".tmp" ones, so it
        // finds the photo only once its download has finished.
        assertTrue(StartApp.idleUntil(() -> Remote4g.saved(Integration.PHOTO_PAHT, task.get("timestamp")) != null, 5000));
        assertArrayEquals(photo, Files.readAllBytes(Remote4g.saved(Integration.PHOTO_PAHT, task.get("timestamp")).toPath()));
    }

    /**
     * A CRASH exception filed with one clip before the remote opens must appear in the alarm list
     * as a collision, and its clip must download into VIDEO_PATH.
     */
    @Test
    public void theCamerasCollisionIsListedAndItsClipDownloaded() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        byte[] clip = "MP4 of the collision".getBytes();
        MonitorEndpoints.deviceException(camera.backend, Remote4g.SERIAL, "CRASH", MainKit.HOST, "CRASH_0001.MP4", clip);
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        home.clickAlarm(home.findViewById(R.id.card_alarm));
        AlarmListActivity alarms = (AlarmListActivity) Remote4g.next(home);
        ListView list = alarms.findViewById(R.id.list_view);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        TextView info = list.getChildAt(0).findViewById(R.id.item_info);
        assertTrue(info.getText().toString().contains("紧急碰撞"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlarmDetailActivity detail = (AlarmDetailActivity) Remote4g.next(alarms);
        RecyclerView files = detail.findViewById(R.id.recycleView);
        StartApp.idleUntil(() -> files.getChildCount() == 1, 5000);
        files.getChildAt(0).performClick();
        // The phone is on mobile data, not Wi-Fi: the clip is downloaded once the user agrees.
        assertEquals("您要在非WiFi模式下载此视频吗？", Remote4g.message());
        Remote4g.answer(true);

        // The exception row's timestamp names the saved clip.
        Object record = camera.backend.table("monitor_exceptions").get(0).get("timestamp");
        assertTrue(StartApp.idleUntil(() -> Remote4g.saved(Integration.VIDEO_PATH, record) != null, 5000));
        assertArrayEquals(clip, Files.readAllBytes(Remote4g.saved(Integration.VIDEO_PATH, record).toPath()));
    }

    /**
     * The device's menu JSON sets photo_resolution 0, shown as "1200万". Picking the option with
     * view id 1 shows "800万", and saving must write photo_resolution 1 back into the device's
     * menu.
     */
    @Test
    public void aRemoteSettingChangedOnScreenIsSavedToTheCloudMenu() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        remote.device().put("menu", "{\"photo_resolution\":0,\"video_resolution\":0,\"video_time\":1,\"vibration_sensor\":2,"
                + "\"park_sensor\":1,\"parking_mode\":0,\"off_voltage\":1,\"hotspot\":1,\"HDR\":0,\"time_watermark\":1,"
                + "\"record_sound\":1,\"switch_machine\":1,\"car_warning\":1,\"driving\":0,\"abnormal_equipment\":1,"
                + "\"upgrade\":1,\"format_tf\":0,\"factory_reset\":0,\"version\":\"V2.1.0_4G\"}");
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        home.clickPlan(home.findViewById(R.id.card_remote_settings));
        RemoteSettingActivity settings = (RemoteSettingActivity) Remote4g.next(home);
        View row = settings.findViewById(R.id.icPhotoResolution);
        TextView value = row.findViewById(R.id.tvSettingContent);
        assertTrue(StartApp.idleUntil(() -> "1200万".contentEquals(value.getText()), 5000));
        // The version row shows the menu's version field unchanged.
        assertEquals("V2.1.0_4G", ((TextView) settings.findViewById(R.id.icDeviceVersion).findViewById(R.id.tvSettingContent)).getText().toString());
        CameraRule.tap(row);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(1)).setChecked(true);
        assertEquals("800万", value.getText().toString());
        // Only the save sends the menu; the assert below waits for the cloud copy to change.
        CameraRule.tap(settings.findViewById(R.id.btnSave));

        assertTrue(StartApp.idleUntil(() -> String.valueOf(remote.device().get("menu")).contains("\"photo_resolution\":1"), 10000));
    }

    /**
     * Works the device manager behind the cloud storage card through three actions: a rename, a
     * SIM change verified by SMS, and an unbind. Each is checked in the backend.
     */
    @Test
    public void theDeviceManagerRenamesChangesTheSimAndUnbinds() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickPlan(home.findViewById(R.id.card_cloud_storage));
        DeviceListActivity devices = (DeviceListActivity) Remote4g.next(home);
        RecyclerView list = devices.findViewById(R.id.rv_list);
        assertTrue(StartApp.idleUntil(() -> list.getChildCount() == 1, 5000));
        View card = list.getChildAt(0);

        card.findViewById(R.id.rl_device_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.quarero.carnet.m.main.R.id.etText)).setText("家用车");
        rename.findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();
        assertTrue(StartApp.idleUntil(() -> "家用车".equals(camera.backend.table("monitor_bindings").get(0).get("deviceName")), 5000));

        card.findViewById(R.id.tv_change_sim).performClick();
        ChangeSim1Activity step1 = (ChangeSim1Activity) Remote4g.next(devices);
        // The first step only leads on to the second, where the new number is entered.
        step1.clickNext(null);
        ChangeSim2Activity step2 = (ChangeSim2Activity) Remote4g.next(step1);
        ((EditText) step2.findViewById(R.id.phone_number_edt)).setText("13900000009");
        step2.clickProcess(null);
        // The verification screen is started for a result, so the test builds it from that intent
        // and types the code the backend stored in sms_codes. It then hands the screen's result
        // back to step2.
        Intent verify = shadowOf(step2).getNextStartedActivityForResult().intent;
        Activity verification = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        assertTrue(StartApp.idleUntil(() -> !camera.backend.table("sms_codes").isEmpty(), 5000));
        ((CodeEditView) verification.findViewById(com.quarero.carnet.m.main.R.id.input_verify_code)).getEditText()
                .setText((String) camera.backend.table("sms_codes").get(0).get("code"));
        StartApp.idleUntil(verification::isFinishing, 5000);
        shadowOf(step2).receiveResult(verify, shadowOf(verification).getResultCode(), shadowOf(verification).getResultIntent());
        // The verified number must become the device's activeSim.
        assertTrue(StartApp.idleUntil(() -> "13900000009".equals(remote.device().get("activeSim")), 5000));

        card.findViewById(R.id.tv_unbind).performClick();
        UnBindActivity unbind = (UnBindActivity) Remote4g.next(devices);
        // The unbind screen's button asks for confirmation before the binding row is removed.
        unbind.findViewById(R.id.tv_unbind).performClick();
        Remote4g.answer(true);
        assertTrue(StartApp.idleUntil(() -> camera.backend.table("monitor_bindings").isEmpty(), 5000));
    }

    /**
     * The camera registered offline, so the QQ screen first shows "离线". Waking it must mark the
     * device online and change the button. A second tap then tries to hand over to QQ, which fails
     * here and ends in a toast.
     */
    @Test
    public void theQqEntryWakesTheCameraBeforeHandingOverToQq() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        home.clickRemote(home.findViewById(R.id.card_remote_qq));
        QQIotActivity qq = (QQIotActivity) Remote4g.next(home);
        TextView button = qq.findViewById(R.id.tv_qq_wakeup);
        assertTrue(StartApp.idleUntil(() -> "离线".contentEquals(((TextView) qq.findViewById(R.id.tv_online)).getText()), 5000));
        assertEquals(Remote4g.SERIAL, ((TextView) qq.findViewById(R.id.tv_device_imei)).getText().toString());
        qq.clickWakeup(button);
        assertTrue(StartApp.idleUntil(() -> "已唤醒，进入QQ".contentEquals(button.getText()), 10000));
        assertEquals(true, remote.device().get("online"));

        qq.clickWakeup(button);
        assertTrue(MainKit.toasted("无法启动，请安装QQ或检查版本问题"));
    }

    /**
     * The package is made invalid only after the remote home has opened. The refusal therefore
     * comes from the remote video's own check, and no task may be created.
     */
    @Test
    public void aPackageThatRanOutRefusesTheRemoteVideo() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        camera.backend.table("monitor_packages").get(0).put("valid", false);

        home.clickRemote(home.findViewById(R.id.card_remote_video));
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        MonitorActivity capture = (MonitorActivity) Remote4g.next(home);

        TextView failed = capture.findViewById(R.id.remote_status_failed);
        assertTrue(StartApp.idleUntil(() -> "云空间已超上限，无法发起任务".contentEquals(failed.getText()), 5000));
        assertTrue(camera.backend.table("monitor_tasks").isEmpty());
    }

    /**
     * The clip server answers 200 with a body but sets no Content-Type header. The download must
     * still end, hiding its progress, and leave no saved file.
     */
    @Test
    public void aClipServedWithoutAContentTypeEndsAsAFailedDownload() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            byte[] clip = "MP4 of the collision".getBytes();
            // The reply has a known length and no added headers, so it carries no Content-Type.
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.start();
        try {
            // The exception's clip URL points at this server instead of MainKit.HOST.
            MonitorEndpoints.deviceException(camera.backend, Remote4g.SERIAL, "CRASH",
                    "http://127.0.0.1:" + server.getAddress().getPort(), "CRASH_0002.MP4", "MP4 of the collision".getBytes());
            RecyclerView files = firstAlarmsClips(1);
            files.getChildAt(0).performClick();
            // Accepts the mobile-data prompt that the clip tap raises.
            Remote4g.answer(true);

            // The download ends (its progress goes away) instead of staying on forever.
            assertTrue(StartApp.idleUntil(() -> files.getChildAt(0).findViewById(R.id.media_video_progress).getVisibility() == View.GONE, 5000));
            assertNull(Remote4g.saved(Integration.VIDEO_PATH, camera.backend.table("monitor_exceptions").get(0).get("timestamp")));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Two clips of one collision download at once, and pausing the second must stop only its own
     * download.
     */
    @Test
    public void pausingTheSecondClipOfACollisionLeavesTheFirstDownloading() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The clips' server answers only at the end, so both downloads are still running when one is paused.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets both requests block in the handler at the same time; with the default
        // executor they would be handled one after the other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/files/", exchange -> {
            try {
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The eventual reply is a 404 with no body, sent only after the assertions are done.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            MonitorEndpoints.deviceException(camera.backend, Remote4g.SERIAL, "CRASH", "http://127.0.0.1:" + server.getAddress().getPort(),
                    "CRASH_0003.MP4", "front clip".getBytes(), "CRASH_0004.MP4", "rear clip".getBytes());
            RecyclerView files = firstAlarmsClips(2);
            files.getChildAt(0).performClick();
            Remote4g.answer(true);
            // One tap per clip starts its download; the mobile-data prompt is answered once, for
            // the first clip.
            files.getChildAt(1).performClick();
            View first = files.getChildAt(0).findViewById(R.id.media_video_progress);
            View second = files.getChildAt(1).findViewById(R.id.media_video_progress);
            assertTrue(StartApp.idleUntil(() -> first.isShown() && second.isShown(), 5000));

            // A second tap on the running clip pauses it.
            files.getChildAt(1).performClick();

            assertTrue(StartApp.idleUntil(() -> second.getVisibility() == View.GONE, 5000));
            assertEquals(View.VISIBLE, first.getVisibility());
        } finally {
            // Releasing the latch lets blocked handler threads finish before the server stops.
            answer.countDown();
            server.stop(0);
        }
    }

    /**
     * The capture screen's first status query is held until the user has left the screen, which
     * must then start no task within three seconds.
     */
    @Test
    public void leavingTheCaptureScreenBeforeItsFirstStatusArrivesStartsNoTask() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickRemote(home.findViewById(R.id.card_remote_photo));
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        // The cloud answers the screen's first status query only once the user has left it.
        CountDownLatch left = new CountDownLatch(1);
        camera.backend.on("GET", "/carNet/sc/mg/getTaskStatus", r -> {
            left.await(10, TimeUnit.SECONDS);
            return Backend.ok(Backend.map("status", "NO"));
        });
        MonitorActivity capture = (MonitorActivity) Remote4g.next(home);

        capture.clickBack(null);
        left.countDown();

        // The wait must time out with monitor_tasks still empty, hence assertFalse.
        assertFalse(StartApp.idleUntil(() -> !camera.backend.table("monitor_tasks").isEmpty(), 3000));
    }

    /**
     * Remote4g replaces getTaskStatus so that its first call throws and later calls report an
     * uploaded IMG. The screen must keep polling and show the upload as done.
     */
    @Test
    public void aStatusQueryThatFailsOnceLeavesTheCaptureScreenPolling() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid().oneStatusQueryFailsWhileCapturing();
    }

    /** Opens the remote's alarm list, then the first alarm, and waits for its n clips. */
    private RecyclerView firstAlarmsClips(int n) throws Exception {
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickAlarm(home.findViewById(R.id.card_alarm));
        AlarmListActivity alarms = (AlarmListActivity) Remote4g.next(home);
        ListView list = alarms.findViewById(R.id.list_view);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        RecyclerView files = ((AlarmDetailActivity) Remote4g.next(alarms)).findViewById(R.id.recycleView);
        // n is the number of clips filed with the exception.
        assertTrue(StartApp.idleUntil(() -> files.getChildCount() == n, 5000));
        return files;
    }

    @Test
    public void aDeletedCloudPhotoStaysGoneWhenTheNextPageLoads() throws Exception {
        // Deletion is checked by each item's tag field, since the next page's items are new
        // objects. After the delete, nine photos and the footer remain (10 rows), and scrolling to
        // row 8 loads the next page.
        Remote4g.deleteFirstPhotoThenScroll(firstPageOf(false));
    }

    @Test
    public void aDeletedCloudAlarmStaysGoneWhenTheNextPageLoads() throws Exception {
        // Alarms are compared by identity. After the delete, ten rows remain (nine alarms and the
        // footer), and scrolling must bring the count to eleven by adding the eleventh alarm.
        remote.deleteFirstAlarmThenScroll(firstPageOf(true));
    }

    @Test
    public void aPhotoDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        // Leaving the delete prompt with back must keep all eleven photos; scrolling must then
        // reach twelve rows, eleven records plus the footer.
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(false));
    }

    @Test
    public void anAlarmDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        // The same check for alarms: cancelling the prompt must not stop the next page from
        // loading.
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(true));
    }

    /** Eleven cloud records (alarms, or remote photos) and their list, once it shows the first ten. */
    private ListView firstPageOf(boolean alarms) throws Exception {
        // Signs in, registers, binds and pays, so the remote home opens straight to its cards.
        remote.signedInWithRegisteredCamera().bound().paid();
        // The phone keeps none of the camera's records yet (earlier tests may have left some).
        DBKit.getInstance().saveAlarms(new ArrayList<>(), Remote4g.SERIAL);
        DBKit.getInstance().saveMonitors(new ArrayList<>(), Remote4g.SERIAL);
        remote.elevenRecords(alarms);
        // Remote4g.firstPageOf waits for eleven rows, the first page's ten records plus the
        // footer, which leaves the eleventh record for the next page.
        return Remote4g.firstPageOf(remote.openRemote(), alarms);
    }
}
