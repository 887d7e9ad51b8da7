/*
 * Tests the novatek SettingsActivity against the camera served by CameraRule. Each case connects,
 * builds the activity through Robolectric, taps a row and answers its dialog, then checks the
 * camera side. Stored settings are read back from the camera's SETTINGS.properties file, the clock
 * through camera.camera.now(), and the card through the rule's files. Camera-side checks poll with
 * StartApp.idleUntil instead of asserting once.
 */
package com.quarero.app.dr.novatek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.dr.novatek.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public CameraRule camera = new CameraRule();

    /** What the camera keeps for the key; null while it keeps its defaults. */
    private String cameraSetting(String key) throws Exception {
        Properties p = new Properties();
        // A key that was never written gives null either way; the early return only avoids opening
        // a file that does not exist, which would throw FileNotFoundException.
        if (!camera.file("SETTINGS.properties").exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(camera.file("SETTINGS.properties"))) {
            p.load(in);
        }
        return p.getProperty(key);
    }

    private SettingsActivity open() throws Exception {
        // Connects before setup() takes the activity through onCreate to onResume, so the rows can
        // fill from the camera.
        camera.connect();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void aRowShowsTheCamerasValueAndAChoiceIsWrittenToTheCamera() throws Exception {
        SettingsActivity settings = open();
        TextView loop = settings.findViewById(R.id.tv_record_loop);
        // Before any choice, the loop row shows 3MIN.
        assertTrue(loop.getText().toString().startsWith("3MIN"));

        CameraRule.tap(settings.findViewById(R.id.rl_record_loop));
        Dialog choices = ShadowDialog.getLatestDialog();
        ((RadioButton) choices.findViewById(1)).setChecked(true);

        // Checking radio button id 1 must turn the row to 1MIN and store "1" under 2003 in the
        // camera's file.
        assertTrue(StartApp.idleUntil(() -> loop.getText().toString().startsWith("1MIN"), 5000));
        assertEquals("1", cameraSetting("2003"));
    }

    @Test
    public void syncTimeSetsTheCamerasClock() throws Exception {
        SettingsActivity settings = open();
        // A request straight to CameraRule.HOST first moves the camera clock away from the
        // present, so the check can only pass once the tap has synced it.
        new java.net.URL("http://" + CameraRule.HOST + "/?custom=1&cmd=3005&str=2001-01-01").openStream().close();

        CameraRule.tap(settings.findViewById(R.id.rl_sync_time));

        // Being within 60,000 ms of the test's clock, either way, counts as synced.
        assertTrue(StartApp.idleUntil(() -> Math.abs(camera.camera.now() - System.currentTimeMillis()) < 60000, 5000));
    }

    @Test
    public void formattingEmptiesTheCamerasCard() throws Exception {
        File clip = camera.file("CARDV/MOVIE/2024_0101_120000_001.MP4");
        // An empty file is enough; the test only checks that formatting deletes it.
        clip.createNewFile();
        SettingsActivity settings = open();

        CameraRule.tap(settings.findViewById(R.id.rl_format));
        // The confirm button's id comes from the main module's R.
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();

        assertTrue(StartApp.idleUntil(() -> !clip.exists(), 5000));
    }

    @Test
    public void aWifiPasswordShorterThanEightIsRefusedAndALongerOneIsWrittenToTheCamera() throws Exception {
        SettingsActivity settings = open();

        CameraRule.tap(settings.findViewById(R.id.rl_wifi_pwd));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.etText)).setText("1234");
        input.findViewById(R.id.tv_positive).performClick();
        // A 4-character entry brings up the 8-character minimum toast, and passphrase must not
        // become 1234; a null from cameraSetting also passes.
        assertEquals("密码至少8位", ShadowToast.getTextOfLatestToast());
        assertNotEquals("1234", cameraSetting("passphrase"));

        ((EditText) input.findViewById(R.id.etText)).setText("abcd1234");
        // abcd1234 has exactly eight characters, so it meets the minimum and must reach the
        // camera's file.
        input.findViewById(R.id.tv_positive).performClick();
        assertTrue(StartApp.idleUntil(() -> {
            try {
                return "abcd1234".equals(cameraSetting("passphrase"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }
}
