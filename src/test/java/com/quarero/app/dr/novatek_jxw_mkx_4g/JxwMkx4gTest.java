/*
 * Robolectric tests that run the inherited Camera4gJobs checks for this package and add its own
 * remote-monitor scenarios. Each scenario first brings the shared remote helper to a signed-in,
 * bound and paid state. It then drives the package's activities by clicks, reaches each next
 * screen through Remote4g.next, and polls with StartApp.idleUntil until the UI or camera.backend
 * shows the result. Checks mostly read back what reached the backend tables or the device map from
 * remote.device(), so they cover the round trip and not only the screen. The four paged-list tests
 * share firstPageOf, which clears the phone's stored alarms and photos before eleven cloud records
 * are seeded.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.dr.Camera4gJobs;
import com.quarero.app.dr.Remote4g;
import com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.AlarmDetailActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.AlarmListActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.MonitorActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.RemoteSettingActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager.ChangeSimAutoActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.backend.MonitorEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * novatek_jxw_mkx_4g: the camera jobs with its own classes (its parking guard is 9991), the car's
 * place, the remote menu of a two-lens camera, and the SIM change that the camera confirms itself.
 */
@RunWith(RobolectricTestRunner.class)
public class JxwMkx4gTest extends Camera4gJobs {
    @Override
    protected String code() {
        return "1101";
    }

    @Override
    protected String pkg() {
        return "novatek_jxw_mkx_4g";
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Override
    protected int[] ownRow() {
        // Hands the parking-guard row layout and its value text view to the inherited jobs,
        // together with two numbers taken as they stand.
        return new int[]{R.id.rl_parking_guard, R.id.tv_parking_guard, 1, 9991};
    }

    @Override
    protected String ownRowChoice() {
        // The choice text that goes with ownRow for the inherited settings job.
        return "ON";
    }

    @Test
    public void theRemoteMonitorShowsTheCamerasPlaceFromTheCloud() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();

        Activity place = remote.openCarPlace();

        // The location time must contain the relative age 2分钟前 worked out from the cloud's
        // location record, and the map must be centred within 0.01 degrees of longitude 121.47.
        assertTrue(((TextView) place.findViewById(R.id.location_time)).getText().toString().contains("2分钟前"));
        assertEquals(121.47, Remote4g.mapCenter(place).longitude, 0.01);
    }

    @Test
    public void aTwoLensCamerasRemoteMenuOffersItsPairsOfSizesAndIsSaved() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // Replaces the device's menu JSON with a two-lens set-up. With camera_count 2 the movie
        // size row lists lens pairs, and movie_size 1 is expected to read 1080P+720P.
        remote.device().put("menu", "{\"camera_count\":2,\"movie_size\":1,\"video_time\":0,\"language_setting\":0,"
                + "\"vibration_sensor\":2,\"parking_guard\":0,\"parking_monitor\":0,\"record_sound\":1,\"auto_poweroff\":0,"
                + "\"driving_warning\":1,\"stop_warning\":1,\"abnormal_equipment\":1,\"format_tf\":0,\"factory_reset\":0,"
                + "\"version\":\"JXW_V3.2\"}");
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        // The remote-settings card opens RemoteSettingActivity, which is taken from the home's
        // next started activity.
        home.clickPlan(home.findViewById(R.id.card_remote_settings));
        RemoteSettingActivity settings = (RemoteSettingActivity) Remote4g.next(home);
        View row = settings.findViewById(R.id.icMovieSize);
        TextView value = row.findViewById(R.id.tvSettingContent);
        // The menu loads asynchronously, so the test waits up to five seconds for the row to show
        // index 1 as 1080P+720P before touching it.
        assertTrue(StartApp.idleUntil(() -> "1080P+720P".contentEquals(value.getText()), 5000));
        // Tapping the row opens a choice dialog. Checking its radio button with id 0 picks the
        // first option, which the row then shows as 1080P+1080P.
        CameraRule.tap(row);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(0)).setChecked(true);
        assertEquals("1080P+1080P", value.getText().toString());
        CameraRule.tap(settings.findViewById(R.id.btnSave));

        // Saving sends the menu back. Success is the device map's menu string now holding
        // movie_size 0, the index of the option picked.
        assertTrue(StartApp.idleUntil(() -> String.valueOf(remote.device().get("menu")).contains("\"movie_size\":0"), 10000));
    }

    @Test
    public void aNewSimIsConfirmedByTheCameraItself() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        // The cloud-storage card leads to DeviceListActivity, whose list should hold only the one
        // registered camera.
        home.clickPlan(home.findViewById(R.id.card_cloud_storage));
        DeviceListActivity devices = (DeviceListActivity) Remote4g.next(home);
        RecyclerView list = devices.findViewById(R.id.rv_list);
        // Rows are bound asynchronously, so the change-SIM button is only reachable once the
        // single row exists.
        assertTrue(StartApp.idleUntil(() -> list.getChildCount() == 1, 5000));

        list.getChildAt(0).findViewById(R.id.tv_change_sim).performClick();
        ChangeSimAutoActivity change = (ChangeSimAutoActivity) Remote4g.next(devices);
        ((EditText) change.findViewById(R.id.phone_number_edt)).setText("13900000009");
        // clickProcess is called directly with a null view and submits the number typed above.
        change.clickProcess(null);

        // Success needs both the 换卡成功 toast and the backend's device record holding the new number
        // as activeSim, with no step taken on the camera's side.
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("换卡成功"), 10000));
        assertEquals("13900000009", remote.device().get("activeSim"));
    }

    @Test
    public void aWakeupTheUserClosesIsNotCountedAsAFailedOne() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        AtomicBoolean asked = new AtomicBoolean();
        // The cloud takes the wake-up, but the camera stays offline.
        camera.backend.on("PUT", "/carNet/sc/mg/wakeup", r -> {
            asked.set(true);
            return Backend.ok();
        });
        Activity place = remote.openCarPlace();
        // Two wake-ups have timed out before, so a third failure would show the failure dialog.
        WakeupKit.setRetryCount(2);
        try {
            // The title button starts a wake-up. Waiting for the handler's flag makes sure the
            // request went out before the user closes the waiting dialog.
            place.findViewById(R.id.base_title_button).performClick();
            assertTrue(StartApp.idleUntil(asked::get, 5000));
            // Closing the waiting dialog with its close button is the user's cancel.
            ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.close_btn).performClick();

            // The worker ends after its next check.
            assertTrue(StartApp.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().startsWith(WakeupKit.class.getName())), 10000));
            // Once no thread whose class name starts with WakeupKit's name is left, draining the
            // main looper runs anything the worker queued, so a failure dialog would already be
            // showing.
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog may be the closed waiting dialog. Only a showing TimaMsgDialog
            // counts as the failure dialog.
            assertFalse(ShadowDialog.getLatestDialog() instanceof TimaMsgDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Resetting the static retry count keeps the preset two failures from carrying over
            // into later tests.
            WakeupKit.setRetryCount(0);
        }
    }

    @Test
    public void twoClipsOfAnAlarmWithChineseNamesAreSavedApart() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // Registers a CRASH exception for the camera with two clips that have Chinese names and
        // different contents, so the saved files can be told apart by what they hold.
        MonitorEndpoints.deviceException(camera.backend, Remote4g.SERIAL, "CRASH", MainKit.HOST,
                "碰撞录像一.MP4", "MP4 of clip one".getBytes(), "碰撞录像二.MP4", "MP4 of clip two".getBytes());
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickAlarm(home.findViewById(R.id.card_alarm));
        AlarmListActivity alarms = (AlarmListActivity) Remote4g.next(home);
        ListView list = alarms.findViewById(R.id.list_view);
        // The adapter is set asynchronously. The wait needs it to report more than one item before
        // the first row is clicked.
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlarmDetailActivity detail = (AlarmDetailActivity) Remote4g.next(alarms);
        RecyclerView files = detail.findViewById(R.id.recycleView);
        assertTrue(StartApp.idleUntil(() -> files.getChildCount() == 2, 5000));
        // Saved file names begin with this record timestamp, which is what the filter below
        // matches.
        Object record = camera.backend.table("monitor_exceptions").get(0).get("timestamp");

        files.getChildAt(0).performClick();
        // Answers yes to the prompt raised by the first download. The second click below gets no
        // answer.
        Remote4g.answer(true);
        assertTrue(StartApp.idleUntil(() -> Remote4g.saved(Integration.VIDEO_PATH, record) != null, 5000));
        files.getChildAt(1).performClick();

        // Matches only this record's finished files, whose names start with the timestamp and an
        // underscore. Files still ending in .tmp are skipped.
        FilenameFilter ofRecord = (d, n) -> n.startsWith(record + "_") && !n.endsWith(".tmp");
        // This wait's result is not asserted. If the second clip is missing, the content check
        // below fails instead.
        StartApp.idleUntil(() -> new File(Integration.VIDEO_PATH).listFiles(ofRecord).length == 2, 5000);
        Set<String> clips = new HashSet<>();
        for (File clip : new File(Integration.VIDEO_PATH).listFiles(ofRecord)) {
            clips.add(new String(Files.readAllBytes(clip.toPath())));
        }
        // Both contents must be found, so neither clip was written over the other.
        assertEquals(Set.of("MP4 of clip one", "MP4 of clip two"), clips);
    }

    @Test
    public void leavingTheCaptureScreenBeforeItsFirstStatusArrivesStartsNoTask() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickRemote(home.findViewById(R.id.card_remote_photo));
        // Waits until the home has started the capture screen, then swaps in the slow status
        // handler before that screen is built.
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        // The cloud answers the screen's first status query only once the user has left it.
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks its backend thread on the latch for up to ten seconds, then answers
        // status NO.
        camera.backend.on("GET", "/carNet/sc/mg/getTaskStatus", r -> {
            left.await(10, TimeUnit.SECONDS);
            return Backend.ok(Backend.map("status", "NO"));
        });
        MonitorActivity capture = (MonitorActivity) Remote4g.next(home);

        // clickBack runs before the latch opens, so the first status reply reaches a screen that
        // is already being left.
        capture.clickBack(null);
        left.countDown();

        // idleUntil returns false only if the condition never held. So monitor_tasks must stay
        // empty for the whole three seconds.
        assertFalse(StartApp.idleUntil(() -> !camera.backend.table("monitor_tasks").isEmpty(), 3000));
    }

    @Test
    public void aStatusQueryThatFailsOnceLeavesTheCaptureScreenPolling() throws Exception {
        // The whole scenario, checks included, runs inside the remote helper's chained call.
        remote.signedInWithRegisteredCamera().bound().paid().oneStatusQueryFailsWhileCapturing();
    }

    /**
     * The Remote4g and remote helpers do the delete or back-out and the scrolling, and they hold
     * the assertions.
     */
    @Test
    public void aDeletedCloudPhotoStaysGoneWhenTheNextPageLoads() throws Exception {
        Remote4g.deleteFirstPhotoThenScroll(firstPageOf(false));
    }

    @Test
    public void aDeletedCloudAlarmStaysGoneWhenTheNextPageLoads() throws Exception {
        remote.deleteFirstAlarmThenScroll(firstPageOf(true));
    }

    @Test
    public void aPhotoDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(false));
    }

    @Test
    public void anAlarmDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(true));
    }

    /** Eleven cloud records (alarms, or remote photos) and their list, once it shows the first ten. */
    private ListView firstPageOf(boolean alarms) throws Exception {
        // Each paged test starts from the signed-in, bound and paid state, so that the list
        // screens can be reached.
        remote.signedInWithRegisteredCamera().bound().paid();
        // The phone keeps none of the camera's records yet (earlier tests may have left some).
        DBKit.getInstance().saveAlarms(new ArrayList<>(), Remote4g.SERIAL);
        DBKit.getInstance().saveMonitors(new ArrayList<>(), Remote4g.SERIAL);
        // Seeding eleven records after the clear leaves one record for the second page, after the
        // first ten.
        remote.elevenRecords(alarms);
        return Remote4g.firstPageOf(remote.openRemote(), alarms);
    }
}
