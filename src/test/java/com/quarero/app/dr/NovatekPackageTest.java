/*
 * Tests, for each novatek_* package, the jobs a user does: a subclass supplies the
 * VendorCameraRule and the settings screen, and the tests here drive PlayActivity,
 * MediaListActivity and that screen. Results are checked on the camera's side, by counting and
 * reading files on its card and by reading its clock, not only on screen. The album helpers row(),
 * shows() and act() find visible rows by exact text. syncTimeSetsTheClock() is left for subclasses
 * to call.
 */
package com.quarero.app.dr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The jobs every novatek_* package runs through its own copy of the device code: opened from the
 * device tab and connected (which also sets the camera's clock), the live preview's record, photo
 * and camera switch, and formatting the card from its settings screen.
 */
public abstract class NovatekPackageTest {
    /**
     * rule() runs from this initializer during base-class construction, before the subclass's
     * fields are set, so it must not depend on them.
     */
    @Rule
    public VendorCameraRule camera = rule();

    protected abstract VendorCameraRule rule();

    protected abstract Class<? extends Activity> settingsScreen();

    /**
     * Counts regular files only, so subfolders don't add to the count. A missing folder gives 0
     * rather than throwing.
     */
    private static int count(File dir) {
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    /** True for a camera that takes photos only while it does not record. */
    protected boolean photoOnlyWhenStopped() {
        // Overriding this to return true moves the photo step in the first test to after recording
        // stops. Returning false takes the photo while the camera records.
        return false;
    }

    /**
     * Connects before building the screen, so the screen opens with the camera already connected.
     */
    protected Activity openSettings() throws Exception {
        camera.connect();
        return Robolectric.buildActivity(settingsScreen()).setup().get();
    }

    /** Picks option index of a settings row and waits for the row to show text. */
    protected void choose(Activity settings, int row, int index, int value, String text) throws Exception {
        // row is the row to tap and index the id looked up in the dialog it opens. value is the id
        // of the TextView showing the row's value, and text is the prefix that view must reach.
        // The failure message is read before the wait, so it shows the value as it was before the
        // choice.
        CameraRule.tap(settings.findViewById(row));
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(index)).setChecked(true);
        TextView shown = settings.findViewById(value);
        assertTrue(shown.getText().toString(), StartApp.idleUntil(() -> shown.getText().toString().startsWith(text), 5000));
    }

    @Test
    public void connectsSetsTheClockAndThePreviewTakesAPhotoRecordsAndSwitchesCamera() throws Exception {
        // The camera gets this request before connecting. The check below then depends on
        // connect() having set the clock.
        VendorCameraRule.cameraGet("/?custom=1&cmd=3005&str=2001-01-01");
        camera.connect();
        // Compares now() with System.currentTimeMillis(); they must be less than one minute apart.
        assertTrue(Math.abs(camera.camera.now() - System.currentTimeMillis()) < 60000);

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The preview starts recording by itself. The counts below require CARDV/PHOTO and
        // CARDV/MOVIE to start with no files.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));
        if (!photoOnlyWhenStopped()) {
            CameraRule.tap(play.findViewById(R.id.btn_take_photo));
            assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/PHOTO")) == 1, 5000));
        }
        // Tapping the trigger while recording stops it, and that is when exactly one clip is
        // expected in CARDV/MOVIE.
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/MOVIE")) == 1, 5000));
        if (photoOnlyWhenStopped()) {
            CameraRule.tap(play.findViewById(R.id.btn_take_photo));
            assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/PHOTO")) == 1, 5000));
        }
        CameraRule.tap(play.findViewById(R.id.im_camera_switch));
        // The camera's current camera must move off 0.
        assertTrue(StartApp.idleUntil(() -> camera.camera.camera() != 0, 5000));
    }

    @Test
    public void aPhotoTheCameraFailsToStoreIsNotReportedAsTaken() throws Exception {
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        assertTrue(StartApp.idleUntil(() -> !DrHelper.get().isRecording(), 5000));
        // A card without its photo folder: the camera fails the capture, then returns to movie mode.
        assertTrue(camera.file("CARDV/PHOTO").delete());
        // Clears earlier toasts, so the check below sees only what follows the tap.
        ShadowToast.reset();

        CameraRule.tap(play.findViewById(R.id.btn_take_photo));

        assertTrue(StartApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // Any toast other than the success text passes, whatever its wording.
        assertNotEquals(play.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
    }

    /** A clip on the camera's card, recorded at time. */
    private File clip(String name, long time) throws Exception {
        // Like Camera4gRule.file() but with 5000 bytes, each (i*7 + name length) mod 256. The
        // modification time is set after the stream closes, so writing doesn't overwrite it.
        File f = camera.file("CARDV/MOVIE/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < 5000; i++) {
                out.write(i * 7 + name.length());
            }
        }
        f.setLastModified(time);
        return f;
    }

    /** The album's row that shows the text, or null. */
    public static View row(Activity album, String text) {
        // Only the RecyclerView's attached children are searched. The first one whose subtree
        // shows exactly the text is returned.
        RecyclerView list = album.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof test sits in the loop condition, so for a view that isn't a group the
        // loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Checks the row that shows the text and taps the action. */
    public static void act(Activity album, String text, int action) throws Exception {
        // Enters choosing mode, waits for the row's checkbox to show, checks the row by clicking
        // it, then taps the action, which applies to the checked rows.
        CameraRule.tap(album.findViewById(R.id.btn_enter_checking));
        assertTrue(StartApp.idleUntil(() -> row(album, text).findViewById(R.id.checkbox).isShown(), 5000));
        row(album, text).performClick();
        CameraRule.tap(album.findViewById(action));
    }

    @Test
    public void theAlbumListsTheCamerasFilesDeletesOneAndDownloadsAnother() throws Exception {
        File kept = clip("2024_0301_101500_001.MP4", 1709288100000L);
        File gone = clip("2024_0302_111500_001.MP4", 1709378100000L);
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The same route into the album as Camera4gRule.openAlbum(), built here from this class's
        // rule. These waits aren't asserted.
        StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000);
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        StartApp.idleUntil(() -> !DrHelper.get().isRecording(), 5000);
        CameraRule.tap(play.findViewById(R.id.btn_dr_gallery));
        StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
        // Both clips must show before either action, so the checks below aren't confused by a list
        // that hasn't loaded.
        assertTrue(StartApp.idleUntil(() -> row(album, "2024/03/01 10:15") != null && row(album, "2024/03/02 11:15") != null, 5000));

        act(album, "2024/03/02 11:15", R.id.action_delete);
        // Confirms the delete in the dialog the action opened.
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();
        // Both the card file and the album row must be gone.
        assertTrue(StartApp.idleUntil(() -> !gone.exists() && row(album, "2024/03/02 11:15") == null, 5000));

        act(album, "2024/03/01 10:15", R.id.action_download);
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        assertTrue(StartApp.idleUntil(() -> downloaded(videos, kept.getName()) != null, 5000));
        // The download must equal the clip byte for byte, so a partial copy fails.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(downloaded(videos, kept.getName()).toPath()));
    }

    /**
     * Matches by suffix, since the saved name may carry a prefix. listFiles() gives no order, so
     * with several matches any one may be returned. Returns null when the folder is missing or
     * nothing matches.
     */
    public static File downloaded(File dir, String name) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(name));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void formattingEmptiesTheCard() throws Exception {
        File clip = camera.file("CARDV/MOVIE/2024_0101_120000_001.MP4");
        // createNewFile() needs CARDV/MOVIE to exist. An empty file is enough for the check that
        // formatting removes it.
        clip.createNewFile();
        Activity settings = openSettings();

        CameraRule.tap(settings.findViewById(R.id.rl_format));
        // Confirms the format in the dialog the row opens.
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();

        assertTrue(StartApp.idleUntil(() -> !clip.exists(), 5000));
    }

    protected void syncTimeSetsTheClock() throws Exception {
        Activity settings = openSettings();
        // Sent after openSettings(), whose connect() sets the clock. The check below therefore
        // depends on the sync time row alone.
        VendorCameraRule.cameraGet("/?custom=1&cmd=3005&str=2001-01-01");

        CameraRule.tap(settings.findViewById(R.id.rl_sync_time));

        assertTrue(StartApp.idleUntil(() -> Math.abs(camera.camera.now() - System.currentTimeMillis()) < 60000, 5000));
    }
}
