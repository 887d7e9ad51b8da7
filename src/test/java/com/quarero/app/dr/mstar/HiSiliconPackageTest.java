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
 * The jobs of every hisilicon* package with its stand-in HiSilicon camera: from the device tab
 * to the live preview (record, photo, camera switch), an unreachable camera, the camera's album
 * (list, download, delete), a settings row, the Wi-Fi name and password, formatting the card and
 * the clock the connection sets. A package's subclass names what differs.
 */
public abstract class HiSiliconPackageTest {
    @Rule
    public StandInCameraRule camera = rule();

    protected abstract StandInCameraRule rule();

    protected abstract Class<? extends Activity> entry();

    /** A settings row's label, an option, and the camera parameter and value the option sets. */
    protected abstract String[] setting();

    /** The camera's folders of normal clips and of photos (front camera). */
    protected String[] folders() {
        return new String[]{"sd/norm", "sd/photo"};
    }

    /** A clip's file name on the camera for a time written yyyy_MM_dd_HHmmss. */
    protected String clipName(String time) {
        return time + "_00.MP4";
    }

    protected static int count(File dir) {
        // Skips .THM side files, so only clips and photos count; a folder not created yet counts
        // as 0.
        String[] names = dir.list((d, n) -> !n.endsWith(".THM"));
        return names == null ? 0 : names.length;
    }

    protected File clip(String time) throws Exception {
        // Written into the first folder under the firmware's clip name. Each of the 5000 bytes is
        // i*7 plus the time's length, kept to its low byte by write, so a downloaded copy can be
        // compared byte for byte.
        File f = camera.file(folders()[0] + "/" + clipName(time));
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < 5000; i++) out.write(i * 7 + time.length());
        }
        return f;
    }

    @Test
    public void fromTheDeviceTabThePreviewRecordsTakesAPhotoAndSwitchesCamera() throws Exception {
        // The camera clock is put far off before connecting, so the check after connecting proves
        // the connection set it.
        new URL("http://127.0.0.1/cgi-bin/hisnet/setsystime.cgi?&-time=20010101000000").openStream().close();
        assertEquals(entry(), camera.openFromDeviceTab().getClass());
        camera.connectWithButton();
        assertTrue(DrHelper.get().isConnected());
        assertTrue(Math.abs(camera.hisi.now() - System.currentTimeMillis()) < 60000);

        PlayActivity play = camera.openPreview();
        // Recording is made sure to be on, so the final toggle stops it and a clip lands in the
        // normal-clips folder.
        if (!camera.recording()) {
            camera.toggleRecording(play);
        }
        // Keeps the live picture playing; play only taps when the picture does not already play.
        StandInCameraRule.play(play);
        tap(play.findViewById(R.id.btn_take_photo));
        assertTrue(StartApp.idleUntil(() -> count(camera.file(folders()[1])) == 1, 5000));
        // The preview camera is read before the switch, so the wait can see it change.
        String cam = camera.hisi.previewCamera();
        tap(play.findViewById(R.id.im_camera_switch));
        assertTrue(StartApp.idleUntil(() -> !cam.equals(camera.hisi.previewCamera()), 5000));
        camera.toggleRecording(play);
        assertTrue(StartApp.idleUntil(() -> count(camera.file(folders()[0])) > 0, 5000));
    }

    @Test
    public void anUnreachableCameraShowsTheCodesFailureMessage() throws Exception {
        String log = camera.failedConnectionLog();

        assertTrue(DrHelper.get().isDisconnected());
        // The log must show the check step's -100 result and the connection failure; the whole log
        // text is the assertion message.
        assertTrue(log, log.contains("检查指令执行状态：-100") && log.contains("连接设备失败"));
    }

    @Test
    public void theAlbumListsDownloadsAndDeletesTheCamerasFiles() throws Exception {
        File first = clip("2024_03_01_101500");
        File second = clip("2024_03_02_111500");
        Activity album = camera.openAlbum();
        View list = album.getWindow().getDecorView();
        // Both clips must be listed under their dates before anything is selected; the album gets
        // up to 8 s.
        assertTrue(StartApp.idleUntil(() -> item(list, "2024/03/01 10:15") != null && item(list, "2024/03/02 11:15") != null, 8000));

        MStarPackageTest.check(album, "2024/03/01 10:15");
        tap(album.findViewById(R.id.action_download));
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        assertTrue(StartApp.idleUntil(() -> downloaded(videos, first.getName()) != null, 8000));
        // The downloaded copy must match the camera's clip byte for byte.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(downloaded(videos, first.getName()).toPath()));

        // Select mode ends after the download; the first item's checkbox must hide before the
        // second item is selected.
        assertTrue(StartApp.idleUntil(() -> !item(list, "2024/03/01 10:15").findViewById(R.id.checkbox).isShown(), 5000));
        MStarPackageTest.check(album, "2024/03/02 11:15");
        tap(album.findViewById(R.id.action_delete));
        confirm();
        assertTrue(StartApp.idleUntil(() -> !second.exists(), 8000));
        assertTrue(StartApp.idleUntil(() -> item(list, "2024/03/02 11:15") == null, 5000));
    }

    private static File downloaded(File dir, String name) {
        // Matched by suffix, so a saved name with a prefix still counts. The first match is used;
        // null means the folder is missing or nothing matched.
        File[] files = dir.listFiles((d, n) -> n.endsWith(name));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** A Wi-Fi change ends the connection, so the user is asked first. */
    @Test
    public void aSettingAndTheWifiNameChangedOnScreenChangeTheCamera() throws Exception {
        String[] setting = setting();
        Activity settings = camera.openSettings();

        tap(row(settings.getWindow().getDecorView(), setting[0]));
        choose(setting[1]);
        // The camera parameter and its expected value are entries 2 and 3 of setting().
        assertTrue(StartApp.idleUntil(() -> setting[3].equals(camera.hisi.param(setting[2])), 5000));

        tap(settings.findViewById(R.id.rl_wifi_ssid));
        // The Wi-Fi row asks before changing; confirm accepts, then the new name is typed and
        // confirmed.
        confirm();
        enter("CAM_NEW");
        assertTrue(StartApp.idleUntil(() -> "CAM_NEW".equals(camera.hisi.wifi("wifissid")), 5000));
        // A new SSID ends the connection, so the app must end up disconnected.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isDisconnected(), 5000));
    }

    @Test
    public void formattingEmptiesTheCamerasCardAndTheWifiPasswordIsWrittenToIt() throws Exception {
        File old = clip("2024_03_01_101500");
        Activity settings = camera.openSettings();

        tap(settings.findViewById(R.id.rl_format));
        confirm();
        // Formatting must remove the clip written before the settings screen opened.
        assertTrue(StartApp.idleUntil(() -> !old.exists(), 5000));

        tap(settings.findViewById(R.id.rl_wifi_pwd));
        // The password row asks first as well, like the SSID row.
        confirm();
        enter("abcd1234");
        assertTrue(StartApp.idleUntil(() -> "abcd1234".equals(camera.hisi.wifi("wifikey")), 5000));
    }
}
