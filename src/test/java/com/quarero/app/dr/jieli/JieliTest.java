package com.quarero.app.dr.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.CamRule;
import com.quarero.app.dr.jieli.device.DeviceKit;
import com.quarero.app.dr.jieli.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.JieliCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JieliTest {
    @Rule
    public CamRule link = new CamRule("7006");
    private JieliCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new JieliCamera(link.card());
        // The keep-alive interval is set before the camera starts; the connection test waits for
        // at least one keep-alive.
        camera.setKeepAliveInterval(300);
        camera.start(CamRule.HOST, 3333, 8080);
        // Hands the camera's stop to the rule to run after the test.
        link.stopAfter(camera::stop);
    }

    /**
     * Counts entries in one DCIM subfolder of the card; a folder not created yet counts as 0,
     * because File.list returns null for it.
     */
    private int count(String folder) {
        String[] names = new File(camera.root(), "DCIM/" + folder).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void connectingTakesTheAnnouncedSettingsSetsTheClockAndKeepsTheLinkAlive() throws Exception {
        Activity screen = link.connectFromScreen();

        assertTrue(DrHelper.get().isConnected());
        // The connect screen must start the live preview next.
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // DeviceKit holds what the camera announced on connect: its SSID and its video resolution
        // value.
        assertEquals("JIELI_STANDIN", DeviceKit.wifiSSID);
        assertEquals("0", DeviceKit.videoReso);
        // Connecting sets the camera's clock to within a minute of the phone's.
        assertTrue(Math.abs(camera.now() - System.currentTimeMillis()) < 60_000);
        assertTrue(StartApp.idleUntil(() -> camera.keepAlives() > 0, 5000));
    }

    @Test
    public void theLivePreviewRecordsAClipAndTakesAPhoto() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Entering the preview starts the camera's recording; the record button stops it once the app knows.
        assertTrue(StartApp.idleUntil(() -> camera.isRecording() && DrHelper.get().isRecording(), 5000));

        CamRule.tap(play, R.id.btn_record_trigger);
        // Stopping the recording writes one clip into DCIM/1, and the photo button then writes one
        // file into DCIM/3.
        assertTrue(StartApp.idleUntil(() -> count("1") == 1, 5000));
        CamRule.tap(play, R.id.btn_take_photo);
        assertTrue(StartApp.idleUntil(() -> count("3") == 1, 5000));
    }

    @Test
    public void theAlbumListsTheCamerasClipsDownloadsOneAndDeletesAnother() throws Exception {
        // Two clips whose names and modification times the album should list under the two dates
        // opened and checked below.
        File first = CamRule.clip(new File(camera.root(), "DCIM/1/20240301101500.MOV"), 1709288100000L);
        File second = CamRule.clip(new File(camera.root(), "DCIM/1/20240302111500.MOV"), 1709378100000L);
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        Activity album = CamRule.openAlbum(play, "2024/03/01 10:15");

        CamRule.downloadAndDelete(album, "2024/03/01 10:15", first, "2024/03/02 11:15", second);
    }

    @Test
    public void aWifiPasswordChangedOnTheSettingsScreenIsChangedOnTheCamera() throws Exception {
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        CamRule.tap(settings, R.id.rl_wifi_pwd);
        CamRule.confirm("87654321");

        assertTrue(StartApp.idleUntil(() -> "87654321".equals(camera.setting("pwd")), 5000));
        // Only the password changes; the SSID stays what the camera announced.
        assertEquals("JIELI_STANDIN", camera.setting("ssid"));
    }

    @Test
    public void formattingOnTheSettingsScreenEmptiesTheCamerasCard() throws Exception {
        // A 1024-byte file in DCIM/2 gives the format something to remove.
        Files.write(new File(camera.root(), "DCIM/2/20240101120000.MOV").toPath(), new byte[1024]);
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        CamRule.tap(settings, R.id.rl_format);
        CamRule.confirm(null);

        assertTrue(StartApp.idleUntil(() -> count("2") == 0, 5000));
    }

    @Test
    public void aLostCameraClosesThePreviewAndTheConnectionLogSaysWhy() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        camera.stop();

        assertTrue(StartApp.idleUntil(play::isFinishing, 5000));
        assertTrue(DrHelper.get().isDisconnected());
        assertTrue(DrHelper.getConnectLog().contains("连接引擎停止"));
    }

    @Test
    public void aCameraWithoutItsDescriptionFileStillConnects() throws Exception {
        // The default camera stops first, so the plain one can take the same ports and card;
        // passing null leaves out the description file.
        camera.stop();
        JieliCamera plain = new JieliCamera(camera.root(), null);
        plain.start(CamRule.HOST, 3333, 8080);
        link.stopAfter(plain::stop);

        link.connect();

        assertTrue(DrHelper.get().isConnected());
    }
}
