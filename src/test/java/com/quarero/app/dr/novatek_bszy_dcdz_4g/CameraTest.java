/*
 * Drives the novatek_bszy_dcdz_4g screens against a simulated camera held by Camera4gRule, whose
 * CARDV folders are the camera's card. Each test connects through the rule, builds an activity
 * with Robolectric, taps its views and then waits with StartApp.idleUntil, which lets background
 * work run until the condition holds or the milliseconds run out. Results are checked on the
 * camera side: files appearing or vanishing, stored setting values, streaming state and its clock.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.Camera4gRule;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The novatek_bszy_dcdz_4g camera over Wi-Fi: its live preview and its settings screen's own rows. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Rule
    public Camera4gRule camera = new Camera4gRule("1012", "novatek_bszy_dcdz_4g");

    private static int count(File dir) {
        // Counts only plain files, so a subfolder such as RO under MOVIE is ignored; list returns
        // null when the folder is missing, and that counts as 0.
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    @Test
    public void thePreviewHoldsTheStreamRecordsTakesAPhotoAndSwitchesCamera() throws Exception {
        camera.connect();
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity play = controller.get();
        // Opening the preview must start both recording and the stream before any button is
        // tapped.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording() && camera.camera.streaming(), 5000));

        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_record_trigger));
        // One tap of the record trigger must leave exactly one clip in the card's movie folder.
        assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/MOVIE")) == 1, 5000));
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_take_photo));
        assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/PHOTO")) == 1, 5000));
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.im_camera_switch));
        assertTrue(StartApp.idleUntil(() -> camera.camera.camera() == 1, 5000));

        // Pausing and stopping the screen must make the app end the stream on the camera.
        controller.pause().stop();
        assertTrue(StartApp.idleUntil(() -> !camera.camera.streaming(), 5000));
    }

    private SettingsActivity settings() throws Exception {
        camera.connect();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps a row, picks an option of its dialog and waits for the row to show it. */
    private void choose(SettingsActivity screen, int row, int value, int option, String shown) throws Exception {
        CameraRule.tap(screen.findViewById(row));
        Dialog choices = ShadowDialog.getLatestDialog();
        ((RadioButton) choices.findViewById(option)).setChecked(true);
        TextView text = screen.findViewById(value);
        // A prefix match lets the row show more after the value; the message is built before the
        // wait, so it holds the row text as it was before the choice.
        assertTrue(text.getText() + " for " + shown, StartApp.idleUntil(() -> text.getText().toString().startsWith(shown), 5000));
    }

    @Test
    public void theVendorsRowsShowAndSetTheCamerasOwnSettings() throws Exception {
        SettingsActivity screen = settings();
        assertEquals("11.8V", ((TextView) screen.findViewById(R.id.tv_detect_battery)).getText().toString());

        // Each call passes row, value text, option id and expected text; the option ids 1, 3, 3,
        // 0, 0, 0 are the values checked below in the same order.
        choose(screen, R.id.rl_parking_mode, R.id.tv_parking_mode, 1, "ON");
        choose(screen, R.id.rl_park_gsensor, R.id.tv_park_gsensor, 3, "HIGH");
        choose(screen, R.id.rl_detect_battery, R.id.tv_detect_battery, 3, "12.2V");
        choose(screen, R.id.rl_collision_alarm, R.id.tv_collision_alarm, 0, "OFF");
        choose(screen, R.id.rl_malfunction_remind, R.id.tv_malfunction_remind, 0, "OFF");
        choose(screen, R.id.rl_upgrade_check, R.id.tv_upgrade_check, 0, "OFF");

        // Option ids reach the camera unchanged: option 3 on the battery row shows "12.2V" yet is
        // stored as "3" under setting 6002.
        assertEquals("1", camera.cameraSetting("6001"));
        assertEquals("3", camera.cameraSetting("8071"));
        assertEquals("3", camera.cameraSetting("6002"));
        assertEquals("0", camera.cameraSetting("8064"));
        assertEquals("0", camera.cameraSetting("8062"));
        assertEquals("0", camera.cameraSetting("8061"));
    }

    @Test
    public void timeIsSyncedAndTheCardFormatted() throws Exception {
        File clip = camera.file("CARDV/MOVIE/2024_0101_120000_001.MP4");
        // The clip is on the card before the screen opens, so the format's effect shows as its
        // removal.
        clip.createNewFile();
        SettingsActivity screen = settings();
        // Sent straight to the camera's HTTP host, outside the app, before the sync row is tapped.
        new java.net.URL("http://" + Camera4gRule.HOST + "/?custom=1&cmd=3005&str=2001-01-01").openStream().close();

        CameraRule.tap(screen.findViewById(R.id.rl_sync_time));
        // After the sync the camera's clock must be within one minute of the test machine's clock.
        assertTrue(StartApp.idleUntil(() -> Math.abs(camera.camera.now() - System.currentTimeMillis()) < 60000, 5000));
        CameraRule.tap(screen.findViewById(R.id.rl_format));
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();

        assertTrue(StartApp.idleUntil(() -> !clip.exists(), 5000));
        assertFalse(DrHelper.get().isDisconnected());
    }

    @Test
    public void theAlbumsFirstGroupListsTheNormalClipsAndDownloadsAndDeletesThem() throws Exception {
        File normal = camera.file("CARDV/MOVIE/2024_0305_101500_001.MP4", 1709633700000L);
        // A clip under MOVIE/RO and a photo sit beside the normal clip; neither may be listed in
        // the album's first group.
        camera.file("CARDV/MOVIE/RO/2024_0305_111500_001.MP4", 1709637300000L);
        camera.file("CARDV/PHOTO/2024_0305_121500_001.JPG", 1709640900000L);
        MediaListActivity album = camera.openAlbum();
        // Rows are found by their shown time label; the normal clip's row must appear while the
        // other two never do.
        assertTrue(StartApp.idleUntil(() -> Camera4gRule.albumRow(album, "2024/03/05 10:15") != null, 5000));
        assertNull(Camera4gRule.albumRow(album, "2024/03/05 11:15"));
        assertNull(Camera4gRule.albumRow(album, "2024/03/05 12:15"));

        Camera4gRule.choose(album, "2024/03/05 10:15");
        CameraRule.tap(album.findViewById(com.quarero.app.common.dr.R.id.action_download));
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        // The downloaded copy is matched by name suffix, so only its ending must equal the card's
        // file name.
        assertTrue(StartApp.idleUntil(() -> videos.list((d, n) -> n.endsWith(normal.getName())).length == 1, 5000));

        Camera4gRule.choose(album, "2024/03/05 10:15");
        CameraRule.tap(album.findViewById(com.quarero.app.common.dr.R.id.action_delete));
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();
        assertTrue(StartApp.idleUntil(() -> !normal.exists(), 5000));
    }
}
