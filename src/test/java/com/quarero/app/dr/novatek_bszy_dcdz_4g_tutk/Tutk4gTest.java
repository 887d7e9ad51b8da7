/*
 * Robolectric tests for the novatek_bszy_dcdz_4g_tutk model, which also inherit the shared
 * Camera4gJobs tests. The overrides tell those inherited tests which model code, package, settings
 * screen and settings row to use. The tests here drive the remote app through Remote4g and a
 * scripted cloud backend. They cover the car's place from the cloud, how a failing TUTK live
 * session is handled, alarm records and a clip download that arrives late, leaving the capture
 * screen early, and paging after deletes. Each paging test starts from firstPageOf, which empties
 * the phone's stored records before the cloud's records are loaded.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.Camera4gJobs;
import com.quarero.app.dr.Remote4g;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.AlarmDetailActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.AlarmListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.MonitorActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.TUTKLiveActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.AlarmDownloaderKit;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.util.DesUtil;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.backend.MonitorEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** novatek_bszy_dcdz_4g_tutk: the camera jobs with its own classes, the car's place, and its TUTK live view. */
@RunWith(RobolectricTestRunner.class)
public class Tutk4gTest extends Camera4gJobs {
    /**
     * Together with pkg(), gives the inherited jobs the code and package pair that names this
     * model, the same pair Rs4gTest passes to its Camera4gRule.
     */
    @Override
    protected String code() {
        return "1098";
    }

    @Override
    protected String pkg() {
        return "novatek_bszy_dcdz_4g_tutk";
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    /**
     * This model's own settings row for the inherited jobs: the row's view id and its value view
     * id, followed by two numbers that those jobs use as they stand.
     */
    @Override
    protected int[] ownRow() {
        return new int[]{R.id.rl_collision_alarm, R.id.tv_collision_alarm, 3, 8064};
    }

    /**
     * The text the inherited jobs pair with ownRow's row.
     */
    @Override
    protected String ownRowChoice() {
        return "HIGH";
    }

    @Test
    public void theRemoteMonitorShowsTheCamerasPlaceFromTheCloud() throws Exception {
        // The account is signed in and the camera is registered, bound and paid for. Without
        // binding, opening the remote goes to the bind guide instead, as Rs4gTest shows.
        remote.signedInWithRegisteredCamera().bound().paid();

        Activity place = remote.openCarPlace();

        // Checks that the place time is shown relative to now and that the map is centred on the
        // cloud's latitude, with a tolerance of 0.01 degrees.
        assertTrue(((TextView) place.findViewById(R.id.location_time)).getText().toString().contains("2分钟前"));
        assertEquals(31.23, Remote4g.mapCenter(place).latitude, 0.01);
    }

    @Test
    public void theLiveViewWakesTheCameraAndTriesItsP2pSession() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The device record carries the P2P password in the form DesUtil.encryptByBase64AES gives,
        // which the live view needs before it can start a session.
        remote.device().put("p2pPassword", DesUtil.encryptByBase64AES("p2ppass", "YOUR_P2P_AES_KEY"));
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        home.clickRemote(home.findViewById(R.id.card_remote_tutk));
        // Remote4g.next gives the activity that the click on the TUTK card started.
        TUTKLiveActivity live = (TUTKLiveActivity) Remote4g.next(home);
        // Called with a null view, so the play handler must not need the clicked view.
        live.clickPlay(null);

        // The P2P network (TUTK's) can't be had: the session fails, is tried once more, and the
        // screen tells its own reason.
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("预览发生错误：网络访问失败 -1, 请稍后再试"), 15000));
        // The camera is still marked online afterwards, so the error comes from the P2P session
        // and not from waking the camera.
        assertEquals(true, remote.device().get("online"));
    }

    @Test
    public void aFailedP2pSessionIsStoppedWithoutKillingItsThread() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        remote.device().put("p2pPassword", DesUtil.encryptByBase64AES("p2ppass", "YOUR_P2P_AES_KEY"));
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        // Catches uncaught exceptions from any thread. A CopyOnWriteArrayList is used because the
        // handler runs on the dying thread, not on the test thread.
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        try {
            home.clickRemote(home.findViewById(R.id.card_remote_tutk));
            TUTKLiveActivity live = (TUTKLiveActivity) Remote4g.next(home);
            live.clickPlay(null);

            // The screen stops each failed session (and once more on its retry); no session
            // means no AV client to stop, and the P2P thread goes on.
            assertTrue(StartApp.idleUntil(() -> MainKit.toasted("预览发生错误：网络访问失败 -1, 请稍后再试"), 15000));
            // Gives the retry's stop call time to run, and to fail, before the default handler is
            // restored.
            Thread.sleep(500);
        } finally {
            // Restores the earlier handler even when the wait fails, so later tests keep the
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Compares against the list's text so that a failure prints the exceptions that killed a
        // thread.
        assertEquals("[]", died.toString());
    }

    @Test
    public void aReleasedLiveViewEndsItsP2pCommandThreads() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        remote.device().put("p2pPassword", DesUtil.encryptByBase64AES("p2ppass", "YOUR_P2P_AES_KEY"));
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        // Threads alive before the live view opens are left out, so only P2PHandler threads
        // started by this test are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        home.clickRemote(home.findViewById(R.id.card_remote_tutk));
        TUTKLiveActivity live = (TUTKLiveActivity) Remote4g.next(home);
        live.clickPlay(null);

        // Both failed sessions (the first and its retry) release their view's presenter.
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("预览发生错误：网络访问失败 -1, 请稍后再试"), 15000));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("P2PHandler") && !before.contains(t)) {
                // Each new P2PHandler thread gets up to 5 s to end; if one is still alive after
                // that, the test fails.
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void anExceptionRecordWithoutATypeIsListed() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The record is stored with a null type, which is the case this test checks: the list must
        // still show it.
        MonitorEndpoints.deviceException(remote.backend(), Remote4g.SERIAL, null, MainKit.HOST, "EVT_0001.MP4", "MP4 of the event".getBytes());
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();

        home.clickAlarm(home.findViewById(R.id.card_alarm));
        AlarmListActivity alarms = (AlarmListActivity) Remote4g.next(home);
        ListView list = alarms.findViewById(R.id.list_view);

        // Waits until the adapter holds more than one entry. Only the first row is then read.
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        // With no type, nothing comes before the full-width colon; the rest of the text reports
        // the record's single video.
        assertEquals("：1个视频", ((TextView) list.getChildAt(0).findViewById(R.id.item_info)).getText().toString());
    }

    @Test
    public void aClipThatArrivesAfterItsAlarmLeftTheListLeavesTheStoredAlarmsWhole() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The alarm is a CRASH record with one clip, which the detail screen lists as one
        // download.
        MonitorEndpoints.deviceException(camera.backend, Remote4g.SERIAL, "CRASH", MainKit.HOST, "CRASH_0001.MP4", "MP4 of the collision".getBytes());
        CountDownLatch send = new CountDownLatch(1);
        // The clip comes slowly: it is sent once the alarm list has been loaded again.
        camera.backend.on("GET", "/files/*", r -> {
            send.await(10, TimeUnit.SECONDS);
            return camera.backend.table("files").get(0).get("bytes");
        });
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickAlarm(home.findViewById(R.id.card_alarm));
        AlarmListActivity alarms = (AlarmListActivity) Remote4g.next(home);
        ListView list = alarms.findViewById(R.id.list_view);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlarmDetailActivity detail = (AlarmDetailActivity) Remote4g.next(alarms);
        RecyclerView files = detail.findViewById(R.id.recycleView);
        assertTrue(StartApp.idleUntil(() -> files.getChildCount() == 1, 5000));
        // The download item's tag and the record's timestamp are kept so that the download's end
        // and its saved file can be found later.
        String tag = ((DownloadItem) files.getChildAt(0).getTag()).tag;
        Object record = camera.backend.table("monitor_exceptions").get(0).get("timestamp");
        // Tapping the clip starts its download, and answer(true) accepts the prompt that follows.
        files.getChildAt(0).performClick();
        Remote4g.answer(true);
        // Both screens are closed so that the alarm list opened next loads fresh from the cloud.
        detail.finish();
        alarms.finish();

        // The alarm was deleted on another phone; the list opened again no longer has it.
        camera.backend.table("monitor_exceptions").clear();
        home.clickAlarm(home.findViewById(R.id.card_alarm));
        AlarmListActivity again = (AlarmListActivity) Remote4g.next(home);
        // The reopened list shows its empty view before the clip is let through, so the download
        // ends only after its alarm is gone from the list.
        assertTrue(StartApp.idleUntil(() -> again.findViewById(R.id.empty_view).isShown(), 5000));
        send.countDown();

        // The clip is saved under the record's timestamp and its download item is removed. After
        // that, the stored alarm list must not have gained a null entry.
        assertTrue(StartApp.idleUntil(() -> Remote4g.saved(Integration.VIDEO_PATH, record) != null
                && AlarmDownloaderKit.findDownloadItem(tag) == null, 10000));
        assertFalse(DBKit.getInstance().loadAlarms(Remote4g.SERIAL).contains(null));
    }

    @Test
    public void leavingTheCaptureScreenBeforeItsFirstStatusArrivesStartsNoTask() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickRemote(home.findViewById(R.id.card_remote_photo));
        // Waits up to 10 s for the capture screen to be started; the result is not asserted,
        // because Remote4g.next below fails if nothing was started.
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        // The cloud answers the screen's first status query only once the user has left it.
        CountDownLatch left = new CountDownLatch(1);
        // The handler is in place before the capture screen is taken, so the screen's first status
        // query blocks here. The answer it finally gets is "NO".
        camera.backend.on("GET", "/carNet/sc/mg/getTaskStatus", r -> {
            left.await(10, TimeUnit.SECONDS);
            return Backend.ok(Backend.map("status", "NO"));
        });
        MonitorActivity capture = (MonitorActivity) Remote4g.next(home);

        // Leaving comes first and releasing the answer second, so the status arrives only after
        // the screen is gone.
        capture.clickBack(null);
        left.countDown();

        // For 3 s, the backend must record no capture task.
        assertFalse(StartApp.idleUntil(() -> !camera.backend.table("monitor_tasks").isEmpty(), 3000));
    }

    @Test
    public void aStatusQueryThatFailsOnceLeavesTheCaptureScreenPolling() throws Exception {
        // The whole scenario, from setup through the single failed query to the checks, runs
        // inside Remote4g's chain.
        remote.signedInWithRegisteredCamera().bound().paid().oneStatusQueryFailsWhileCapturing();
    }

    @Test
    public void aDeletedCloudPhotoStaysGoneWhenTheNextPageLoads() throws Exception {
        // Photos and alarms run the same delete-then-scroll and back-out checks, all starting from
        // firstPageOf.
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
        remote.signedInWithRegisteredCamera().bound().paid();
        // The phone keeps none of the camera's records yet (earlier tests may have left some).
        DBKit.getInstance().saveAlarms(new ArrayList<>(), Remote4g.SERIAL);
        DBKit.getInstance().saveMonitors(new ArrayList<>(), Remote4g.SERIAL);
        // Eleven records are one more than the ten that firstPageOf waits for, so scrolling must
        // load a second page.
        remote.elevenRecords(alarms);
        return Remote4g.firstPageOf(remote.openRemote(), alarms);
    }
}
