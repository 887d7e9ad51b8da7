package com.quarero.app.dr.grain_hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quarero.app.common.dr.connect.ConnectionLogActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.CamRule;
import com.quarero.app.dr.grain_hy.device.DeviceKit;
import com.quarero.app.dr.grain_hy.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.GrainCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GrainHyTest {
    @Rule
    public CamRule link = new CamRule("7005");
    private GrainCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = GrainCamera.hy(link.card());
        camera.start(CamRule.HOST, 80);
        link.stopAfter(camera::stop);
    }

    /**
     * A missing folder lists as null and counts as 0.
     */
    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void connectingReadsTheCamerasSettingsSetsItsClockAndStartsTheHeartbeat() throws Exception {
        Activity screen = link.connectFromScreen();

        assertTrue(DrHelper.get().isConnected());
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("GRAIN_STANDIN", DeviceKit.allSettings.wifiSSID);
        assertEquals("GRAIN-V1.0", DeviceKit.allSettings.version);
        // The handshake set the camera's clock.
        assertTrue(Math.abs(camera.now() - System.currentTimeMillis()) < 60_000);
        // The camera's solution asks for heartbeats.
        assertTrue(StartApp.idleUntil(() -> camera.heartbeats() > 0, 5000));
    }

    @Test
    public void theLivePreviewRecordsAClipAndTakesAPhoto() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Entering the preview starts the camera's recording; the preview polls the camera's state
        // every 2 s, and knows it records once a poll has seen it.
        assertTrue(StartApp.idleUntil(camera::isRecording, 5000));
        assertTrue(StartApp.idleUntil(CamRule::entered, 10000));
        assertTrue(StartApp.idleUntil(DrHelper.get()::isRecording, 5000));

        CamRule.tap(play, R.id.btn_record_trigger);
        // One clip must be in normal after the record tap, and one picture in picture after the
        // photo tap.
        assertTrue(StartApp.idleUntil(() -> count(new File(camera.root(), "normal")) == 1, 5000));
        CamRule.tap(play, R.id.btn_take_photo);
        assertTrue(StartApp.idleUntil(() -> count(new File(camera.root(), "picture")) == 1, 5000));
    }

    @Test
    public void theAlbumListsTheCamerasClipsDownloadsOneAndDeletesAnother() throws Exception {
        // FILE240301-101500F is the clip expected under "2024/03/01 10:15", by the yyMMdd-HHmmss
        // in its name.
        File first = CamRule.clip(new File(camera.root(), "normal/FILE240301-101500F.mp4"), 1709288100000L);
        File second = CamRule.clip(new File(camera.root(), "normal/FILE240302-111500F.mp4"), 1709378100000L);
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        Activity album = CamRule.openAlbum(play, "2024/03/01 10:15");

        CamRule.downloadAndDelete(album, "2024/03/01 10:15", first, "2024/03/02 11:15", second);
    }

    @Test
    public void theVoicePromptChosenOnTheSettingsScreenIsChangedOnTheCamera() throws Exception {
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("开", CamRule.text(settings, R.id.tv_sound_indicator));

        CamRule.tap(settings, R.id.rl_sound_indicator);
        CamRule.choose("关");

        assertTrue(StartApp.idleUntil(() -> "off".equals(camera.setting("audio_on")), 5000));
        // The result is ignored: the wait only lets the label refresh, so the assertion below
        // reports the text actually shown.
        StartApp.idleUntil(() -> "关".equals(CamRule.text(settings, R.id.tv_sound_indicator)), 2000);
        assertEquals("关", CamRule.text(settings, R.id.tv_sound_indicator));
    }

    @Test
    public void formattingOnTheSettingsScreenEmptiesTheCamerasCard() throws Exception {
        Files.write(new File(camera.root(), "event/FILE240101-120000F.mp4").toPath(), new byte[1024]);
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        CamRule.tap(settings, R.id.rl_format);
        CamRule.confirm(null);

        assertTrue(StartApp.idleUntil(() -> count(new File(camera.root(), "event")) == 0, 5000));
    }

    @Test
    public void anUnreachableCameraEndsInTheConnectionLogWithTheCodesFailureMessage() throws Exception {
        camera.stop();

        Activity log = link.connectFromScreen();

        assertTrue(log instanceof ConnectionLogActivity);
        assertTrue(CamRule.text(log, R.id.tv_connect_msg).contains("连接设备失败"));
        assertTrue(DrHelper.get().isDisconnected());
    }
}
