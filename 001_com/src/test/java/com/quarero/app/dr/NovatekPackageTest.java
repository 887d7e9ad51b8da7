package com.quarero.app.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The jobs every novatek_* package runs through its own copy of the device code: opened from the
 * device tab and connected (which also sets the camera's clock), the live preview's record, photo
 * and camera switch, and formatting the card from its settings screen.
 */
public abstract class NovatekPackageTest {
    @Rule
    public VendorCameraRule camera = rule();

    protected abstract VendorCameraRule rule();

    protected abstract Class<? extends Activity> settingsScreen();

    private static int count(File dir) {
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    /** True for a camera that takes photos only while it does not record. */
    protected boolean photoOnlyWhenStopped() {
        return false;
    }

    protected Activity openSettings() throws Exception {
        camera.connect();
        return Robolectric.buildActivity(settingsScreen()).setup().get();
    }

    /** Picks option index of a settings row and waits for the row to show text. */
    protected void choose(Activity settings, int row, int index, int value, String text) throws Exception {
        CameraRule.tap(settings.findViewById(row));
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(index)).setChecked(true);
        TextView shown = settings.findViewById(value);
        assertTrue(shown.getText().toString(), StartApp.idleUntil(() -> shown.getText().toString().startsWith(text), 5000));
    }

    @Test
    public void connectsSetsTheClockAndThePreviewTakesAPhotoRecordsAndSwitchesCamera() throws Exception {
        VendorCameraRule.cameraGet("/?custom=1&cmd=3005&str=2001-01-01");
        camera.connect();
        assertTrue(Math.abs(camera.camera.now() - System.currentTimeMillis()) < 60000);

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));
        if (!photoOnlyWhenStopped()) {
            CameraRule.tap(play.findViewById(R.id.btn_take_photo));
            assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/PHOTO")) == 1, 5000));
        }
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/MOVIE")) == 1, 5000));
        if (photoOnlyWhenStopped()) {
            CameraRule.tap(play.findViewById(R.id.btn_take_photo));
            assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/PHOTO")) == 1, 5000));
        }
        CameraRule.tap(play.findViewById(R.id.im_camera_switch));
        assertTrue(StartApp.idleUntil(() -> camera.camera.camera() != 0, 5000));
    }

    @Test
    public void formattingEmptiesTheCard() throws Exception {
        File clip = camera.file("CARDV/MOVIE/2024_0101_120000_001.MP4");
        clip.createNewFile();
        Activity settings = openSettings();

        CameraRule.tap(settings.findViewById(R.id.rl_format));
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();

        assertTrue(StartApp.idleUntil(() -> !clip.exists(), 5000));
    }

    protected void syncTimeSetsTheClock() throws Exception {
        Activity settings = openSettings();
        VendorCameraRule.cameraGet("/?custom=1&cmd=3005&str=2001-01-01");

        CameraRule.tap(settings.findViewById(R.id.rl_sync_time));

        assertTrue(StartApp.idleUntil(() -> Math.abs(camera.camera.now() - System.currentTimeMillis()) < 60000, 5000));
    }
}
