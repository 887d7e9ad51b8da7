/*
 * Runs the shared Novatek package tests for package novatek_bszy_ppg with code 1502, plus its own
 * checks of a speed warning row, a speech state row and an event button that records a locked
 * clip.
 */
package com.quarero.app.dr.novatek_bszy_ppg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_bszy_ppg.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PpgTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        // The package name and code under which the shared tests open this package.
        return new VendorCameraRule("novatek_bszy_ppg", "1502");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theSpeedWarningRowChangesTheCamera() throws Exception {
        // Picks choice index 2 on the speed warning row and expects the row to show "100KM". The
        // camera then stores that same index, "2", for command 8084.
        choose(openSettings(), R.id.rl_speed_warning, 2, R.id.tv_speed_warning, "100KM");
        assertEquals("2", camera.setting(8084));
    }

    @Test
    public void theSpeechRowShowsTheCamerasSpeechState() throws Exception {
        Activity settings = openSettings();
        // Right after opening, the speech row must show the camera's speech state as the expected
        // text.
        assertEquals("未开通", ((TextView) settings.findViewById(R.id.tv_speech)).getText().toString());
    }

    @Test
    public void theEventButtonRecordsALockedClip() throws Exception {
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Waits until the preview is recording, since the event button is used during recording.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));

        CameraRule.tap(play.findViewById(com.quarero.app.common.dr.R.id.btn_record_trigger_event));

        // The event state must first turn on, and later turn off once one locked clip exists in
        // CARDV/MOVIE/RO. That second wait is allowed 6 seconds.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isEvent(), 5000));
        assertTrue(StartApp.idleUntil(() -> camera.file("CARDV/MOVIE/RO").list().length == 1 && !DrHelper.get().isEvent(), 6000));
    }
}
