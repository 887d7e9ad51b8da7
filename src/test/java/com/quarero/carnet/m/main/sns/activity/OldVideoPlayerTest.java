/*
 * Opens the video player activity with the intent a post's video uses (URL, empty thumbnail,
 * position 4000, PLAY state, total 15000). It then checks that the activity asked for landscape
 * and gave that URL to its VideoView and started it.
 */
package com.quarero.carnet.m.main.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.view.videoplayer.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OldVideoPlayerTest {

    @Test
    public void aPostsVideoPlaysFullScreenInLandscape() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/video/topic-1.mp4").putExtra("thumbnailUrl", "")
                .putExtra("position", 4000).putExtra("videoPlayerState", MediaController.PlayState.PLAY.ordinal())
                .putExtra("totalTime", 15000L);
        // setup() runs create, start, resume and visible, so all the activity does until it is
        // shown has happened before the checks.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals("http://127.0.0.1:18080/video/topic-1.mp4", video.getVideoPath());
        // The shadow records START when start() was called, so this shows playback began, not only
        // that a path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
