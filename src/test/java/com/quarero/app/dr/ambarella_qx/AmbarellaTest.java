/*
 * Drives the app's Ambarella camera support against an AmbarellaCamera that each test starts on
 * the rule's card, at CamRule.HOST with ports 7878 and 80, and whose stop is handed to the rule.
 * Most tests connect through the rule, open a screen directly with Robolectric, and wait with
 * StartApp.idleUntil until the camera's own state (its status, settings, clock or card folders)
 * shows the result. Two tests drive the socket engine and the device API from other threads
 * instead, and synchronise with latches.
 */
package com.quarero.app.dr.ambarella_qx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.CamRule;
import com.quarero.app.dr.ambarella_qx.device.ApiCallback;
import com.quarero.app.dr.ambarella_qx.device.DeviceApi;
import com.quarero.app.dr.ambarella_qx.device.DeviceKit;
import com.quarero.app.dr.ambarella_qx.device.JsonSocketEngine;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.SysInfo;
import com.quarero.app.dr.ambarella_qx.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.AmbarellaCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AmbarellaTest {
    /**
     * The rule supplies the card the camera serves from, as well as the connect, open and stop
     * hooks the tests use.
     */
    @Rule
    public CamRule link = new CamRule("7001");
    private AmbarellaCamera camera;

    /**
     * Runs before each test, so every test talks to a newly started camera; registering
     * camera::stop with the rule means no test has to stop the camera itself.
     */
    @Before
    public void startCamera() throws Exception {
        camera = new AmbarellaCamera(link.card());
        camera.start(CamRule.HOST, 7878, 80);
        link.stopAfter(camera::stop);
    }

    /**
     * Counts the entries in the card's DCIM/<folder>. File.list returns null when that folder does
     * not exist, which counts as zero, so a wait for the first clip does not fail on a missing
     * folder.
     */
    private int count(String folder) {
        String[] names = new File(camera.root(), "DCIM/" + folder).list();
        return names == null ? 0 : names.length;
    }

    /**
     * Connecting from the connect screen must leave the link connected and start PlayActivity. It
     * must also fill DeviceKit with a nonzero session token, the firmware version and the settings
     * read from the camera.
     */
    @Test
    public void connectingStartsASessionReadsTheCameraAndSetsItsClock() throws Exception {
        Activity screen = link.connectFromScreen();

        assertTrue(DrHelper.get().isConnected());
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DeviceKit.token != 0);
        assertEquals("A12-V1.0", DeviceKit.version);
        assertEquals("S.Fine", DeviceKit.settings.video_quality);
        // The app sets the camera's clock on connecting, and it must land within 60,000 ms, one
        // minute, of the phone's time.
        assertTrue(Math.abs(camera.now() - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void theLivePreviewRecordsAClipAndTakesAPhoto() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Entering the preview starts the camera's recording.
        assertTrue(StartApp.idleUntil(() -> "record".equals(camera.appStatus()), 5000));

        // Tapping record must add exactly one clip to NOR, and tapping the photo button one file
        // to PHO. count() reads the card directly, so the check does not depend on the app's own
        // lists.
        CamRule.tap(play, R.id.btn_record_trigger);
        assertTrue(StartApp.idleUntil(() -> count("NOR") == 1, 5000));
        CamRule.tap(play, R.id.btn_take_photo);
        assertTrue(StartApp.idleUntil(() -> count("PHO") == 1, 5000));
    }

    @Test
    public void theAlbumListsTheCamerasClipsDownloadsOneAndDeletesAnother() throws Exception {
        // Both clips are written onto the card before connecting, so the album's first listing
        // already holds them; the album is opened by the first clip's label.
        File first = CamRule.clip(new File(camera.root(), "DCIM/NOR/20240301_101500A.MP4"), 1709288100000L);
        File second = CamRule.clip(new File(camera.root(), "DCIM/NOR/20240302_111500A.MP4"), 1709378100000L);
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        Activity album = CamRule.openAlbum(play, "2024/03/01 10:15");

        CamRule.downloadAndDelete(album, "2024/03/01 10:15", first, "2024/03/02 11:15", second);
    }

    @Test
    public void theLaneWarningSwitchedOnTheSettingsScreenIsSwitchedOnTheCamera() throws Exception {
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The condition never holds, so this only waits out 500 ms for the screen's first exchange
        // with the camera before its rows are checked.
        StartApp.idleUntil(() -> false, 500);
        // The lane warning row must be shown for this camera before its switch is tapped.
        assertTrue(settings.findViewById(R.id.rl_ldws).isShown());

        CamRule.tap(settings, R.id.tglbtn_ldws);

        // Only LDWS may change; FCWS staying off shows the toggle did not switch the forward
        // warning along with it.
        assertTrue(StartApp.idleUntil(() -> "on".equals(camera.setting("LDWS")), 5000));
        assertEquals("off", camera.setting("FCWS"));
    }

    @Test
    public void formattingOnTheSettingsScreenEmptiesTheCamerasCard() throws Exception {
        // A 1024-byte file in EVT gives the format something to remove.
        Files.write(new File(camera.root(), "DCIM/EVT/20240101_120000A.MP4").toPath(), new byte[1024]);
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StartApp.idleUntil(() -> false, 500);

        CamRule.tap(settings, R.id.rl_format);
        CamRule.confirm(null);

        // Success is judged on the card itself: EVT must be empty afterwards.
        assertTrue(StartApp.idleUntil(() -> count("EVT") == 0, 5000));
    }

    @Test
    public void aLostSessionClosesThePreviewWithTheCodesMessage() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        // Dropping the session on the camera's side must close the preview and show the app's
        // session-lost text as the latest toast.
        camera.sessionLost();

        assertTrue(StartApp.idleUntil(play::isFinishing, 5000));
        assertEquals(play.getString(R.string.prompt_session_lost), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraThatDropsTheConnectionIsReportedToTheEngineOnce() throws Exception {
        // Uses open() rather than connect(), so the engine below is started directly by the test
        // with its own listener.
        link.open();
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch reported = new CountDownLatch(1);
        AtomicInteger errors = new AtomicInteger();
        JsonSocketEngine engine = JsonSocketEngine.getInstance();
        engine.startEngine(new JsonSocketEngine.EngineListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errors.incrementAndGet();
                reported.countDown();
            }
        });
        assertTrue(connected.await(5, TimeUnit.SECONDS));

        // Stopping the camera drops the engine's connection, which must reach onError.
        camera.stop();
        assertTrue(reported.await(10, TimeUnit.SECONDS));
        // The one-second wait leaves time for any repeated report before the engine stops and the
        // count is checked; exactly one error is expected.
        Thread.sleep(1000);
        engine.stopEngine();

        assertEquals(1, errors.get());
    }

    @Test
    public void aSyncRequestSentWhileAnAsyncOneIsPendingLeavesEachItsOwnReply() throws Exception {
        link.connect();
        AtomicReference<String> status = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<SysInfo> info = new AtomicReference<>();
        // The sync call blocks its own thread, so it runs off the test thread and keeps its result
        // in info.
        Thread sync = new Thread(() -> info.set(DeviceApi.getDeviceInfo(ApiCallback.sync(SysInfo.class))));
        // The camera answers no command while this holds it, so the status request stays pending.
        synchronized (camera) {
            DeviceApi.getRecordStatus(new ApiCallback<DeviceResponse>() {
                @Override
                public void onSuccess(DeviceResponse response) {
                    status.set(response.param);
                    answered.countDown();
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    answered.countDown();
                }
            });
            // Waits until a camera thread named camera-7878-... is BLOCKED on the held monitor, so
            // the status request has reached the camera before the sync one is sent.
            assertTrue(StartApp.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("camera-7878-") && t.getState() == Thread.State.BLOCKED), 5000));
            sync.start();
            // The sync thread must be parked, waiting for its reply, while the status request is
            // still pending, so both requests are outstanding at once.
            assertTrue(StartApp.idleUntil(() -> sync.getState() == Thread.State.BLOCKED
                    || sync.getState() == Thread.State.TIMED_WAITING, 5000));
        }
        // Leaving the synchronized block lets the camera answer both requests; the sync call gets
        // up to 25 s to return.
        sync.join(25000);

        assertTrue(answered.await(1, TimeUnit.SECONDS));
        // Each caller must get its own reply: "vf" for the record status and the firmware version
        // for the device info, not each other's.
        assertEquals("vf", status.get());
        assertEquals("A12-V1.0", info.get().fw_ver);
    }

    /**
     * After connecting, the camera is in its view finder ("vf"); disconnecting must put it back to
     * "record" and leave the link disconnected.
     */
    @Test
    public void disconnectingFromACameraInItsViewFinderStartsItsRecordingAgain() throws Exception {
        link.connect();
        assertEquals("vf", camera.appStatus());

        DrHelper.get().disConnect();

        assertTrue(StartApp.idleUntil(() -> "record".equals(camera.appStatus()), 5000));
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isDisconnected(), 5000));
    }
}
