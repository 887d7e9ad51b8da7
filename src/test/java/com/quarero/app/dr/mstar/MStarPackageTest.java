package com.quarero.app.dr.mstar;

import static com.quarero.app.dr.mstar.StandInCameraRule.choose;
import static com.quarero.app.dr.mstar.StandInCameraRule.confirm;
import static com.quarero.app.dr.mstar.StandInCameraRule.enter;
import static com.quarero.app.dr.mstar.StandInCameraRule.item;
import static com.quarero.app.dr.mstar.StandInCameraRule.row;
import static com.quarero.app.dr.mstar.StandInCameraRule.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The jobs of every mstar* package with its stand-in MStar camera: from the device tab to the live
 * preview (record, photo, camera switch), an unreachable camera, the camera's album (list, download,
 * delete), a settings row, the Wi-Fi name and password, time sync and formatting the card.
 * A package's subclass names what differs.
 */
public abstract class MStarPackageTest {
    @Rule
    public StandInCameraRule camera = rule();

    protected abstract StandInCameraRule rule();

    /** The package's entry activity, which the device tab opens. */
    protected abstract Class<? extends Activity> entry();

    /** A settings row's label, an option, and the camera key and value the option sets. */
    protected abstract String[] setting();

    /** What the connection log shows for an unreachable camera. */
    protected String failureMessage() {
        return "连接返回错误数据（-100）";
    }

    protected static int count(File dir) {
        // Counts plain files only, so subfolders are left out; a folder not created yet counts as
        // 0.
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    protected static void get(String query) throws Exception {
        new URL("http://127.0.0.1/cgi-bin/Config.cgi?" + query).openStream().close();
    }

    /** The size of a clip the album shows. */
    protected int clipSize() {
        return 5000;
    }

    protected File clip(String name, long time) throws Exception {
        // Clips go to SD/Normal/F. Each byte is i*7 plus the name's length, cut to its low byte by
        // write. The given modification time is set after writing, since the writing itself would
        // change it.
        File f = camera.file("SD/Normal/F/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < clipSize(); i++) out.write(i * 7 + name.length());
        }
        f.setLastModified(time);
        return f;
    }

    /** What the camera switch changes: the camera's preview source. */
    protected String cameraSource() {
        return camera.mstar.camId();
    }

    @Test
    public void fromTheDeviceTabThePreviewRecordsTakesAPhotoAndSwitchesCamera() throws Exception {
        assertEquals(entry(), camera.openFromDeviceTab().getClass());
        camera.connectWithButton();
        assertTrue(DrHelper.get().isConnected());

        PlayActivity play = camera.openPreview();
        if (!camera.recording()) {
            camera.toggleRecording(play);
        }
        StandInCameraRule.play(play);
        tap(play.findViewById(R.id.btn_take_photo));
        // A photo lands in SD/Photo/F, and the stopped recording leaves a clip in SD/Normal/F.
        assertTrue(StartApp.idleUntil(() -> count(camera.file("SD/Photo/F")) == 1, 5000));
        // Read before the switch, so the wait can see the value change; subclasses may watch a
        // different value.
        String source = cameraSource();
        tap(play.findViewById(R.id.im_camera_switch));
        assertTrue(StartApp.idleUntil(() -> !source.equals(cameraSource()), 5000));
        camera.toggleRecording(play);
        assertTrue(StartApp.idleUntil(() -> count(camera.file("SD/Normal/F")) > 0, 5000));
    }

    @Test
    public void anUnreachableCameraShowsTheCodesFailureMessage() throws Exception {
        String log = camera.failedConnectionLog();

        assertTrue(DrHelper.get().isDisconnected());
        // The expected text comes from failureMessage(), which subclasses can change.
        assertTrue(log, log.contains(failureMessage()));
    }

    @Test
    public void theAlbumListsDownloadsAndDeletesTheCamerasFiles() throws Exception {
        // The file names carry the dates the album shows, and each clip gets its own modification
        // time.
        File first = clip("FILE240301-101500F.MOV", 1709288100000L);
        File second = clip("FILE240302-111500F.MOV", 1709378100000L);
        Activity album = camera.openAlbum();
        View list = album.getWindow().getDecorView();
        assertTrue(StartApp.idleUntil(() -> item(list, "2024/03/01 10:15") != null && item(list, "2024/03/02 11:15") != null, 8000));

        check(album, "2024/03/01 10:15");
        tap(album.findViewById(R.id.action_download));
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        assertTrue(StartApp.idleUntil(() -> downloaded(videos, first.getName()) != null, 8000));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(downloaded(videos, first.getName()).toPath()));

        // Select mode ends after the download; the first item's checkbox must hide before the
        // second item is selected.
        assertTrue(StartApp.idleUntil(() -> !item(list, "2024/03/01 10:15").findViewById(R.id.checkbox).isShown(), 5000));
        check(album, "2024/03/02 11:15");
        tap(album.findViewById(R.id.action_delete));
        confirm();
        assertTrue(StartApp.idleUntil(() -> !second.exists(), 8000));
        assertTrue(StartApp.idleUntil(() -> item(list, "2024/03/02 11:15") == null, 5000));
    }

    /** The album's select mode, then the item that shows the text. */
    protected static void check(Activity album, String text) throws Exception {
        tap(album.findViewById(R.id.btn_enter_checking));
        // The item is looked up again on each check, since the list may rebind its rows; its
        // checkbox shows only once select mode is on.
        assertTrue(StartApp.idleUntil(() -> item(album.getWindow().getDecorView(), text).findViewById(R.id.checkbox).isShown(), 5000));
        item(album.getWindow().getDecorView(), text).performClick();
    }

    private static File downloaded(File dir, String name) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(name));
        // Matched by suffix, so a saved name with a prefix still counts; null means the folder is
        // missing or nothing matched.
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void aSettingAndTheWifiNameAndPasswordChangedOnScreenChangeTheCamera() throws Exception {
        String[] setting = setting();
        Activity settings = camera.openSettings();

        tap(row(settings.getWindow().getDecorView(), setting[0]));
        choose(setting[1]);
        assertTrue(StartApp.idleUntil(() -> setting[3].equals(camera.mstar.setting(setting[2])), 5000));

        tap(settings.findViewById(R.id.rl_wifi_ssid));
        // Here the Wi-Fi rows open the input dialog directly, with no question first.
        enter("CAM_NEW");
        assertTrue(StartApp.idleUntil(() -> "CAM_NEW".equals(camera.mstar.setting("Net.WIFI_AP.SSID")), 5000));
        tap(settings.findViewById(R.id.rl_wifi_pwd));
        enter("abcd1234");
        assertTrue(StartApp.idleUntil(() -> "abcd1234".equals(camera.mstar.setting("Net.WIFI_AP.CryptoKey")), 5000));
    }

    /** For a screen with a factory reset row: it restores the camera's settings. */
    protected void factoryResetRestoresTheCamerasSettings() throws Exception {
        get("action=set&property=LoopingVideo&value=5MIN");
        // Looping video is set to 5MIN through the CGI before the screen opens, so reading 3MIN
        // afterwards shows the reset reached the camera.
        Activity settings = camera.openSettings();

        tap(settings.findViewById(R.id.rl_factory_reset));
        confirm();

        assertTrue(StartApp.idleUntil(() -> "3MIN".equals(camera.mstar.setting("Camera.Menu.LoopingVideo")), 5000));
    }

    @Test
    public void syncTimeSetsTheCamerasClockAndFormattingEmptiesItsCard() throws Exception {
        File old = clip("FILE240301-101500F.MOV", 1709288100000L);
        // The clip is written before the screen opens. Right after it opens, the camera clock is
        // set far off through the CGI, so only the sync row's tap can bring it back within a
        // minute.
        Activity settings = camera.openSettings();
        get("action=set&property=TimeSettings&value=2001$01$01$00$00$00");

        tap(settings.findViewById(R.id.rl_sync_time));
        assertTrue(StartApp.idleUntil(() -> Math.abs(camera.mstar.now() - System.currentTimeMillis()) < 60000, 5000));

        tap(settings.findViewById(R.id.rl_format));
        confirm();
        // Formatting must remove the clip written at the start.
        assertTrue(StartApp.idleUntil(() -> !old.exists(), 5000));
    }
}
