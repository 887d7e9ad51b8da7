package com.quarero.app.dr.goke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quarero.app.common.dr.connect.ConnectionLogActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.CamRule;
import com.quarero.app.dr.goke.device.DeviceKit;
import com.quarero.app.dr.goke.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.GokeCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GokeTest {
    @Rule
    public CamRule link = new CamRule("7003");
    private GokeCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new GokeCamera(link.card());
        camera.start(CamRule.HOST, 80);
        link.stopAfter(camera::stop);
    }

    private int count(String folder) {
        // Counts every entry under sdcard/DVR/<folder>; a missing folder counts as 0.
        String[] names = new File(camera.root(), "sdcard/DVR/" + folder).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void connectingReadsTheCamerasSettingsSetsItsClockAndStartsTheHeartbeat() throws Exception {
        Activity screen = link.connectFromScreen();

        assertTrue(DrHelper.get().isConnected());
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1080P", DeviceKit.videoRes);
        assertEquals("GK7102-V1.0", DeviceKit.fwVersion);
        assertTrue(Math.abs(camera.now() - System.currentTimeMillis()) < 60_000);
        assertTrue(StartApp.idleUntil(() -> camera.heartbeats() > 0, 5000));
    }

    @Test
    public void theLivePreviewRecordsAClipAndTakesAPhoto() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Entering the preview starts the camera's recording; the record button stops it once the app knows.
        assertTrue(StartApp.idleUntil(() -> camera.isRecording() && DrHelper.get().isRecording(), 5000));

        // The record tap must leave one clip in VIDEO, and the photo tap one picture in PIC.
        CamRule.tap(play, R.id.btn_record_trigger);
        assertTrue(StartApp.idleUntil(() -> count("VIDEO") == 1, 5000));
        CamRule.tap(play, R.id.btn_take_photo);
        assertTrue(StartApp.idleUntil(() -> count("PIC") == 1, 5000));
    }

    @Test
    public void theAlbumListsTheCamerasClipsDownloadsOneAndDeletesAnother() throws Exception {
        // Names carry the date and time as yyyyMMddHHmmss, so 20240301101500 is the clip expected
        // under "2024/03/01 10:15".
        File first = CamRule.clip(new File(camera.root(), "sdcard/DVR/VIDEO/20240301101500.mp4"), 1709288100000L);
        File second = CamRule.clip(new File(camera.root(), "sdcard/DVR/VIDEO/20240302111500.mp4"), 1709378100000L);
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        Activity album = CamRule.openAlbum(play, "2024/03/01 10:15");

        CamRule.downloadAndDelete(album, "2024/03/01 10:15", first, "2024/03/02 11:15", second);
    }

    @Test
    public void theRecordModeChosenOnTheSettingsScreenIsChangedOnTheCamera() throws Exception {
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("开", CamRule.text(settings, R.id.tv_auto_record));

        CamRule.tap(settings, R.id.rl_auto_record);
        CamRule.choose("关");

        assertTrue(StartApp.idleUntil(() -> "0".equals(camera.setting("RecMode")), 5000));
        // The result is ignored: the wait only lets the label refresh, and the assertion below
        // reports the text actually shown.
        StartApp.idleUntil(() -> "关".equals(CamRule.text(settings, R.id.tv_auto_record)), 2000);
        assertEquals("关", CamRule.text(settings, R.id.tv_auto_record));
    }

    @Test
    public void formattingOnTheSettingsScreenEmptiesTheCamerasCard() throws Exception {
        // Files.write makes no folders, so sdcard/DVR/EVENT must already exist.
        Files.write(new File(camera.root(), "sdcard/DVR/EVENT/20240101120000.mp4").toPath(), new byte[1024]);
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        CamRule.tap(settings, R.id.rl_format);
        CamRule.confirm(null);

        assertTrue(StartApp.idleUntil(() -> count("EVENT") == 0, 5000));
    }

    @Test
    public void anUnreachableCameraEndsInTheConnectionLogWithTheCodesFailureMessage() throws Exception {
        camera.stop();

        Activity log = link.connectFromScreen();

        assertTrue(log instanceof ConnectionLogActivity);
        // The log must show the Goke code's failure text, found in tv_result_msg, and the app must
        // end disconnected.
        assertTrue(CamRule.text(log, R.id.tv_result_msg).contains("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接"));
        assertTrue(DrHelper.get().isDisconnected());
    }

    @Test
    public void aWifiDropBeforeTheUserReconnectsDoesNotEndTheNewConnectionLater() throws Exception {
        link.connect();
        // The phone's Wi-Fi drops: the kit waits RECONNECT_WIFI_TIMEOUT for it to come back.
        wifiJoined(false);
        // Waits until the connect log records the disconnected state, which shows the drop was
        // seen.
        assertTrue(StartApp.idleUntil(() -> DrHelper.getConnectLog().contains("当前状态：未连接"), 5000));
        // The user disconnects; with the Wi-Fi back, the user connects again.
        DrHelper.get().disConnect();
        wifiJoined(true);
        // The Wi-Fi is reported back before connecting again, so the new connect can succeed
        // within 15 s.
        DrHelper.get().connect();
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000));

        // Running the main looper past RECONNECT_WIFI_TIMEOUT lets any timer started by the
        // earlier drop fire; the new connection must still be up afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceKit.RECONNECT_WIFI_TIMEOUT));

        assertTrue(DrHelper.get().isConnected());
    }

    private static void wifiJoined(boolean joined) {
        // Only ConnectivityManager's Wi-Fi state changes here; WifiManager's connection info is
        // left as it is.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                joined ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                joined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
