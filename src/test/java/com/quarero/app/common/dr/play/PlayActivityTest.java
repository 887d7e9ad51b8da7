/*
 * A single test drives the live preview's controls against the connected camera and checks each
 * effect on the card or the camera. Stopping the recording must leave one movie file, and a photo
 * tap must leave one photo file. The switch must move camera.camera.camera() off 0, and the
 * settings text must start SettingsActivity. Every step waits up to 5 s.
 */
package com.quarero.app.common.dr.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.dr.novatek.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    @Rule
    public CameraRule camera = new CameraRule();

    /**
     * Counts only regular files; a null list, when the folder is missing, counts as 0.
     */
    private static int count(File dir) {
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    @Test
    public void theLivePreviewRecordsTakesAPhotoSwitchesCameraAndOpensTheSettings() throws Exception {
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Entering the preview starts the camera's recording.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));

        // Recording is on after entry, so this tap stops it and the movie file appears.
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/MOVIE")) == 1, 5000));

        CameraRule.tap(play.findViewById(R.id.btn_take_photo));
        assertTrue(StartApp.idleUntil(() -> count(camera.file("CARDV/PHOTO")) == 1, 5000));

        CameraRule.tap(play.findViewById(R.id.im_camera_switch));
        assertTrue(StartApp.idleUntil(() -> camera.camera.camera() != 0, 5000));

        CameraRule.tap(play.findViewById(R.id.settings_text));
        StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        // The intent the settings tap recorded, taken after the poll above has seen it.
        Intent settings = shadowOf(play).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
