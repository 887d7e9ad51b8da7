package com.quarero.app.dr.ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.CamRule;
import com.quarero.app.dr.ark.device.DeviceKit;
import com.quarero.app.dr.ark.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.ArkCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ArkTest {
    @Rule
    public CamRule link = new CamRule("7002");
    private ArkCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new ArkCamera(link.card());
        camera.start(CamRule.HOST, 80, 3333, 8192);
        link.stopAfter(camera::stop);
    }

    private int count(String folder) {
        // The filter keeps plain files only, so a subfolder under CARDV/<folder> never counts; a
        // missing folder gives null and so 0.
        String[] names = new File(camera.root(), "CARDV/" + folder).list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    /** A setting the camera keeps, by its command. */
    private String setting(String cmd) {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(camera.root(), "SETTINGS.properties"))) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return p.getProperty(cmd);
    }

    @Test
    public void connectingReadsTheCameraSetsItsClockAndKeepsItsHeartbeat() throws Exception {
        new URL("http://" + CamRule.HOST + "/?custom=1&cmd=3005&str=2001-01-01").openStream().close();

        Activity screen = link.connectFromScreen();

        assertTrue(DrHelper.get().isConnected());
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("V1.0", DeviceKit.fwVersion);
        assertEquals("12345678", DeviceKit.wifiPWD);
        assertTrue(Math.abs(camera.now() - System.currentTimeMillis()) < 60_000);
        // The heartbeat wait allows 6000 ms, longer than the other waits in this test.
        assertTrue(StartApp.idleUntil(() -> camera.heartbeats() > 0, 6000));
    }

    @Test
    public void theLivePreviewRecordsAClipAndTakesAPhoto() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Entering the preview starts the camera's recording.
        assertTrue(StartApp.idleUntil(DeviceKit::isRecording, 5000));

        CamRule.tap(play, R.id.btn_record_trigger);
        // MOVIE must hold one clip after the record tap, and PHOTO one picture after the photo
        // tap.
        assertTrue(StartApp.idleUntil(() -> count("MOVIE") == 1, 5000));
        CamRule.tap(play, R.id.btn_take_photo);
        assertTrue(StartApp.idleUntil(() -> count("PHOTO") == 1, 5000));
    }

    @Test
    public void theAlbumListsTheCamerasClipsDownloadsOneAndDeletesAnother() throws Exception {
        // The expected label "2024/03/01 10:15" matches the date and time in the name
        // 2024_0301_101500.
        File first = CamRule.clip(new File(camera.root(), "CARDV/MOVIE/2024_0301_101500_001.MP4"), 1709288100000L);
        File second = CamRule.clip(new File(camera.root(), "CARDV/MOVIE/2024_0302_111500_001.MP4"), 1709378100000L);
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        Activity album = CamRule.openAlbum(play, "2024/03/01 10:15");

        CamRule.downloadAndDelete(album, "2024/03/01 10:15", first, "2024/03/02 11:15", second);
    }

    @Test
    public void motionDetectionChosenOnTheSettingsScreenIsChangedOnTheCamera() throws Exception {
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("关", CamRule.text(settings, R.id.tv_move_observe));

        CamRule.tap(settings, R.id.rl_move_observe);
        CamRule.choose("开");

        assertTrue(StartApp.idleUntil(() -> "1".equals(setting("2006")), 5000));
        // This wait's result is ignored: it gives the label up to 2 s to refresh, and the
        // assertion below then fails with the text actually shown.
        StartApp.idleUntil(() -> "开".equals(CamRule.text(settings, R.id.tv_move_observe)), 2000);
        assertEquals("开", CamRule.text(settings, R.id.tv_move_observe));
    }

    @Test
    public void formattingOnTheSettingsScreenEmptiesTheCamerasCard() throws Exception {
        // Files.write makes no folders, so CARDV/MOVIE must already exist on the card.
        Files.write(new File(camera.root(), "CARDV/MOVIE/2024_0101_120000_001.MP4").toPath(), new byte[1024]);
        link.connect();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        CamRule.tap(settings, R.id.rl_format);
        CamRule.confirm(null);

        assertTrue(StartApp.idleUntil(() -> count("MOVIE") == 0, 5000));
    }

    @Test
    public void anotherPhoneTakingTheCameraClosesThePreviewWithTheCodesMessage() throws Exception {
        link.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();

        // A second TCP connection to port 3333 plays another phone taking the camera.
        // Try-with-resources keeps it open while the test waits on the preview, and closes it
        // afterwards.
        try (Socket otherPhone = new Socket(CamRule.HOST, 3333)) {
            assertTrue(StartApp.idleUntil(play::isFinishing, 5000));
        }
        // The toast must carry the message the Ark code gives for this case, and the app must end
        // disconnected.
        assertEquals("新用户已连接到记录仪", ShadowToast.getTextOfLatestToast());
        assertTrue(DrHelper.get().isDisconnected());
    }

    @Test
    public void withTheWifiOffTheCamerasSavedNetworkIsJoinedAgainAndConnected() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The camera's Wi-Fi is the phone's first saved network (id 0), kept from an earlier connect.
        WifiConfiguration saved = new WifiConfiguration();
        // Android keeps an SSID as a quoted string, hence the escaped quotes.
        saved.SSID = "\"ARK_STANDIN\"";
        int id = wifi.addNetwork(saved);
        // The id from addNetwork is stored in DeviceKit, so that connect can enable that network.
        // The phone is then reported as not joined, with -1 standing for no network id.
        DeviceKit.saveNetworkId(id);
        wifiJoined(false, -1);
        link.open();

        DrHelper.get().connect();
        // Connect must have enabled the saved network. Only after that is the phone reported
        // joined to it, and the connection is then given up to 15 s.
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
        wifiJoined(true, id);

        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000));
    }

    /** The phone's Wi-Fi: joined to the network of this id, or not joined. */
    private static void wifiJoined(boolean joined, int networkId) {
        // Rewrites both what ConnectivityManager reports for Wi-Fi and WifiManager's connection
        // info, so code reading either sees the same state. ShadowNetworkInfo gets subtype 0 and
        // available set to true.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                joined ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                joined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(networkId);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
