/*
 * Starts the full-screen player directly with the extras it reads: url, position, videoPlayerState
 * and totalTime. The first test adds a shadow accelerometer so the player's orientation listener
 * can be fed an upright reading. The second lets the player's progress timer run against a video
 * that is never prepared.
 */
package com.quarero.app.main.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.quarero.app.main.sns.view.videoplayer.MediaController;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The old forum's full-screen player: landscape with the list's video; turning the phone upright hands the place back. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsInLandscapeAndReturnsWhenTurnedUpright() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must be registered with the shadow SensorManager before the activity is
        // built, so the player finds an accelerometer to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("url", "http://127.0.0.1:18080/files/a.mp4")
                .putExtra("position", 0).putExtra("videoPlayerState", 0).putExtra("totalTime", 15000L);
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals("http://127.0.0.1:18080/files/a.mp4", ((VideoViewPlayer) player.findViewById(R.id.videoViewPlayer)).getUrl());

        // The phone is held upright: gravity along its long side.
        SensorEvent upright = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, SensorManager.GRAVITY_EARTH, 0f}).build();
        // Delivers the reading to the listeners the player registered. Idling the main looper then
        // runs whatever work that reading queued.
        shadowOf(sensors).sendSensorEventToListeners(upright);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        // Finishing must hand back RESULT_OK with a position extra, so the list can resume where
        // the player stopped.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(shadowOf(player).getResultIntent().hasExtra("position"));
    }

    @Test
    public void aPlayingVideoWithNoLengthYetKeepsPlaying() throws Exception {
        // No position extra is given this time. The state is PLAY's ordinal and totalTime is 15000
        // ms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/files/a.mp4")
                .putExtra("videoPlayerState", MediaController.PlayState.PLAY.ordinal()).putExtra("totalTime", 15000L);
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoViewPlayer video = player.findViewById(R.id.videoViewPlayer);

        // The progress timer ticks at once and every 200 ms; the video is not prepared, so it has no length.
        StartApp.idleUntil(() -> false, 500);

        // About 500 ms of idling covers the ticks at 0, 200 and 400 ms. Even with no length known,
        // the state must still be PLAY.
        assertEquals(MediaController.PlayState.PLAY.ordinal(), video.getPlayState());
        video.stop();
    }
}
