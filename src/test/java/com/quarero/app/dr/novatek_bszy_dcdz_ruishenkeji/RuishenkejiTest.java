package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.connect.ConnectActivity;
import com.quarero.app.common.dr.connect.ConnectingActivity;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.standin.camera.NovatekCamera;
import com.quarero.standin.camera.RuishenkejiCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The MStar camera of code 9005, opened from the device tab and connected with the connect screen
 * (the setting carnet.mstarGateway names the camera's address as the MStar gateway).
 */
@RunWith(RobolectricTestRunner.class)
public class RuishenkejiTest {
    /**
     * The camera rule for this package, which replaces the base rule's Novatek camera, package
     * opening and connect flow with MStar ones.
     */
    @Rule
    public CameraRule camera = new CameraRule() {
        /** No Novatek camera: this package's camera is the MStar one. */
        @Override
        protected NovatekCamera newCamera(File sd) {
            // A Novatek camera whose start() does nothing, so no Novatek server runs beside the
            // MStar one.
            return new NovatekCamera(sd) {
                @Override
                public void start(String host, int httpPort, int notifyPort, int livePort) {
                }
            };
        }

        @Override
        protected void before() throws Throwable {
            // The base setup runs first, and the MStar camera is added after it, in a folder of
            // its own under the rule's folder.
            super.before();
            mstar = new RuishenkejiCamera(folder.newFolder("mstar"));
            mstar.start(HOST, 80, 2020);
            // The camera's Wi-Fi is the MStar one that code 9005 serves.
            System.setProperty("carnet.mstarGateway", HOST);
        }

        /** The device tab after the user added 9005: it opens the code's package. */
        @Override
        public void openPackage() throws Exception {
            // Stores a mapping of code 9005 as a TACHOGRAPH and activates that plugin, then
            // follows the app's launch intent so the app opens with this package in place.
            Application app = RuntimeEnvironment.getApplication();
            MappingInfo info = new MappingInfo();
            info.code = "9005";
            info.deviceType = "TACHOGRAPH";
            MappingInfoUtils.setMappings(app, Collections.singletonList(info), false);
            PluginManage.activePluginByCode(app, "9005");
            StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }

        /** The connect screen's button opens the connecting screen (no other package), until it ends. */
        @Override
        public void connect() throws Exception {
            // The package must be open before the connect screen is built.
            openPackage();
            ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            screen.findViewById(com.quarero.app.common.dr.R.id.connect_btn).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The connect button must lead straight to ConnectingActivity, not into another
            // package.
            assertEquals(ConnectingActivity.class.getName(), next.getComponent().getClassName());
            ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class, next).setup().get();
            // Waits up to 15 seconds until the connecting screen either finishes or shows its log
            // link. Either way the wait ends, and each caller's own asserts then check that the
            // camera really connected.
            StartApp.idleUntil(() -> connecting.isFinishing() || connecting.findViewById(com.quarero.app.common.dr.R.id.log_link).isShown(), 15000);
        }

        @Override
        protected void after() {
            // The finally block stops the MStar camera and clears the gateway property even if the
            // base teardown throws, so the next test starts without them.
            try {
                super.after();
            } finally {
                mstar.stop();
                System.clearProperty("carnet.mstarGateway");
            }
        }
    };
    /**
     * Set in the rule's before(), so it is null until the rule has run.
     */
    private RuishenkejiCamera mstar;

    /**
     * Counts only regular files. If the directory does not exist, list() returns null and the
     * count is 0.
     */
    private static int count(File dir) {
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    /**
     * Connects first, so the settings screen opens on a connected camera.
     */
    private SettingsActivity openSettings() throws Exception {
        camera.connect();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * A set-clock request that puts the camera's clock at a fixed past time. After it, a photo is
     * named by today's date only if the app has set the clock again.
     */
    private static final String WRONG_CLOCK = "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=2001$01$01$00$00$00";

    /** The camera's photos are named by its clock: FILEyyMMdd-HHmmss. */
    private boolean photoOfToday() {
        // The prefix is "FILE" followed by six digits for today's year, month and day. The check
        // passes only when the Photo/F folder holds exactly one file and its name starts with that
        // prefix.
        String today = "FILE" + new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(new Date());
        String[] names = new File(mstar.root(), "SD/Photo/F").list();
        return names != null && names.length == 1 && names[0].startsWith(today);
    }

    @Test
    public void connectingSetsTheClockAndThePreviewTakesAPhotoRecordsAndSwitchesCamera() throws Exception {
        // The clock is set wrong before connecting, so the dated photo later proves that
        // connecting set the clock.
        VendorCameraRule.cameraGet(WRONG_CLOCK);
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The preview starts recording by itself. The test waits for that before tapping anything.
        assertTrue(StartApp.idleUntil(() -> mstar.isRecording(), 5000));

        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_take_photo));
        assertTrue(StartApp.idleUntil(this::photoOfToday, 5000));
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_record_trigger));
        // The record button stops the running recording, and that leaves exactly one clip in
        // Normal/F.
        assertTrue(StartApp.idleUntil(() -> count(new File(mstar.root(), "SD/Normal/F")) == 1, 5000));
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.im_camera_switch));
        // Polls the camera's preview source until the rear camera is the one reported.
        assertTrue(StartApp.idleUntil(() -> VendorCameraRule.cameraGet("/cgi-bin/Config.cgi?action=get&property=Camera.Preview.Source.1.Camid").contains("Camid=rear"), 5000));
    }

    @Test
    public void theAlbumListsTheCamerasFilesDeletesOneAndDownloadsAnother() throws Exception {
        // Two clips are put on the card before connecting, so the album lists them. Their
        // modification times are set to match the time labels the test later looks up.
        File kept = clip("FILE240301-101500F.MP4", 1709288100000L);
        File gone = clip("FILE240302-111500F.MP4", 1709378100000L);
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        StartApp.idleUntil(() -> mstar.isRecording(), 5000);
        // Recording is stopped first, and the test waits for it to end before opening the album.
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_record_trigger));
        StartApp.idleUntil(() -> !mstar.isRecording(), 5000);
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_dr_gallery));
        // Waits for the gallery button's intent, then builds the album screen from that intent.
        StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
        assertTrue(StartApp.idleUntil(() -> NovatekPackageTest.row(album, "2024/03/01 10:15") != null
                && NovatekPackageTest.row(album, "2024/03/02 11:15") != null, 5000));

        NovatekPackageTest.act(album, "2024/03/02 11:15", com.quarero.app.common.dr.R.id.action_delete);
        // Confirms the delete dialog. The clip must then be gone both from the card and from the
        // list.
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();
        assertTrue(StartApp.idleUntil(() -> !gone.exists() && NovatekPackageTest.row(album, "2024/03/02 11:15") == null, 5000));

        NovatekPackageTest.act(album, "2024/03/01 10:15", com.quarero.app.common.dr.R.id.action_download);
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        assertTrue(StartApp.idleUntil(() -> NovatekPackageTest.downloaded(videos, kept.getName()) != null, 5000));
        // The downloaded copy must match the clip on the card byte for byte.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(NovatekPackageTest.downloaded(videos, kept.getName()).toPath()));
    }

    private File clip(String name, long time) throws Exception {
        File f = new File(mstar.root(), "SD/Normal/F/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // write(int) keeps only the low 8 bits. With a 22-character name, the bytes run 22,
            // 29, 36 and so on, giving 5000 bytes of known content.
            for (int i = 0; i < 5000; i++) {
                out.write(i * 7 + name.length());
            }
        }
        // The album reads the clip's time from its modification time, so that time is set here.
        f.setLastModified(time);
        return f;
    }

    @Test
    public void theCrossLinesRowChangesTheCamera() throws Exception {
        SettingsActivity settings = openSettings();
        TextView shown = settings.findViewById(R.id.tv_cross_lines);

        // Opens the row's choice dialog and checks the radio button whose id is 1.
        CameraRule.tap(settings.findViewById(R.id.rl_cross_lines));
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(1)).setChecked(true);

        assertTrue(StartApp.idleUntil(() -> shown.getText().toString().startsWith("开启"), 5000));
        // The camera itself must now hold ON for the horizon menu setting.
        assertEquals("ON", mstar.setting("Camera.Menu.Horizon"));
    }

    @Test
    public void syncTimeSetsTheClock() throws Exception {
        SettingsActivity settings = openSettings();
        // The clock is set wrong after connecting, so only the sync row can set it right again.
        VendorCameraRule.cameraGet(WRONG_CLOCK);

        CameraRule.tap(settings.findViewById(R.id.rl_sync_time));
        assertTrue(StartApp.idleUntil(() -> settings.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Takes a photo directly through the camera's interface. Its name then shows the clock
        // that the sync set.
        VendorCameraRule.cameraGet("/cgi-bin/Config.cgi?action=set&property=Video&value=capture");

        assertTrue(photoOfToday());
    }

    @Test
    public void formattingEmptiesTheCard() throws Exception {
        // The clip is created before connecting, so it is on the card when the format runs.
        File clip = new File(mstar.root(), "SD/Normal/F/FILE240101-120000F.MP4");
        clip.createNewFile();
        SettingsActivity settings = openSettings();

        CameraRule.tap(settings.findViewById(R.id.rl_format));
        // Confirms the format dialog. The wait ends once the clip has been removed from the card.
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();

        assertTrue(StartApp.idleUntil(() -> !clip.exists(), 5000));
    }
}
