/*
 * Runs the shared Novatek settings tests for the novatek_wh package and adds two checks of its
 * own. The park guard time row writes command 3041. Opening the settings screen from the play
 * screen switches the camera's command 2015 to "0", and it goes back to "1" once that screen has
 * finished.
 */
package com.quarero.app.dr.novatek_wh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_wh.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_wh", "1505");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theParkGuardTimeRowChangesTheCamera() throws Exception {
        choose(openSettings(), R.id.rl_park_guard_time, 2, R.id.tv_park_guard_time, "48H");
        assertEquals("2", camera.setting(3041));
    }

    @Test
    public void theSettingsScreenPausesTheCamerasLiveViewWhileOpen() throws Exception {
        // The play screen starts recording by itself once it is set up, so the test waits for that
        // before tapping to stop it.
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000);
        // This camera's settings open only while it does not record.
        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_record_trigger));
        StartApp.idleUntil(() -> !DrHelper.get().isRecording(), 5000);

        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.settings_text));
        assertTrue(StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000));
        // Checked as soon as the settings screen has been started and before it is even built, so
        // the "0" comes from the play screen's tap.
        assertEquals("0", camera.setting(2015));
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(play).getNextStartedActivity()).setup().get().finish();

        // Reads through the wrapper below, so a failing read gives text instead of leaving the
        // lambda, and the wait keeps polling.
        assertTrue(StartApp.idleUntil(() -> "1".equals(setting(2015)), 5000));
    }

    /**
     * Returns the exception's text in place of a value; that text is never "1", so a failed read
     * counts as not yet restored.
     */
    private String setting(int cmd) {
        try {
            return camera.setting(cmd);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
