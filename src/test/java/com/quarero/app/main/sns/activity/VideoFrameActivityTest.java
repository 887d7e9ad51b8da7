/*
 * Checks the frame player on a 3-second clip. The media player is given the clip's length, the
 * frame strip is expected to fill with 10 frames, and the snapshot button must write exactly one
 * image into the DCIM album folder.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameActivityTest {

    @Test
    public void theFramePlayerStripsTheVideosFramesAndSavesASnapshot() throws Exception {
        // The clip is a real file for frame extraction, while Robolectric's media player needs its
        // info registered separately: 3000 ms long, with 0 ms preparation delay.
        File clip = ForumTestKit.video(Config.ROOTDIR + "dr/clip.mp4", 3);
        // What the phone's media player reads from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFrameActivity.class)
                .putExtra("CHECK_FRAME_VIDEO", clip.getAbsolutePath());
        VideoFrameActivity frames = ForumTestKit.start(VideoFrameActivity.class, intent);

        RecyclerView strip = frames.findViewById(R.id.frame_recyclerView);
        // The strip counts as ready once its adapter holds 10 frames.
        assertTrue(idleUntil(() -> strip.getAdapter().getItemCount() == 10));

        frames.findViewById(R.id.btn_snapshot).performClick();
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TimaStar/Images");
        // album.list() is null until the folder exists, so that is checked first; a single file
        // means a single snapshot.
        assertTrue(idleUntil(() -> album.list() != null && album.list().length == 1));
    }
}
