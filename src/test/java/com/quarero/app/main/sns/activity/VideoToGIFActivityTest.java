/*
 * Covers the video-to-GIF path and two pieces it relies on. The main test installs a MediaConfig,
 * opens the frame grid for a 3-second clip, selects two frames, generates a GIF and saves it to
 * the config's photo path. The other tests check that Flide's disk-cached frame file disappears
 * after cleanDiskCache. They also check that AspectRatioImageView can measure with a ratio before
 * any layout params are set.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.lib.dr.res.views.aspectration.AspectRatioImageView;
import com.quarero.lib.ffmpeg.Flide;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoToGIFActivityTest {

    @Test
    public void framesPickedFromAVideoAreSavedAsAGif() throws Exception {
        // The camera's media settings, as its plugin sets them before the player opens.
        MediaConfig config = MediaConfig.init(new MediaConfig() {
            @Override
            public void onCreateTabs(MediaTabs tabs) {
            }

            @Override
            public int getVideoTabIdx() {
                return 0;
            }

            @Override
            public int getPhotoTabIdx() {
                return 1;
            }
        });
        File video = ForumTestKit.video(Config.ROOTDIR + "dr/clip.mp4", 3);
        Intent intent = new Intent();
        // The activity is named by a string through setClassName inside the app's package, not by
        // a class reference.
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.quarero.app.main.sns.activity.VideoToGIFActivity");
        intent.putExtra("VIDEO_URL", video.getAbsolutePath());
        VideoToGIFActivity frames = ForumTestKit.start(VideoToGIFActivity.class, intent);

        RecyclerView grid = frames.findViewById(R.id.grid_recycler_view);
        // Three frames are expected from the 3-second clip.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 3));
        // Selecting waits for each frame's picture.
        for (int i = 0; i < 2; i++) {
            int position = i;
            String count = (position + 1) + "/20";
            // Each round clicks the frame only while the counter does not yet show the target, so
            // a click that came before the frame's picture is retried and a counted click is never
            // repeated; the counter reads selected/20, first 1/20, then 2/20.
            assertTrue(idleUntil(() -> {
                if (!ForumTestKit.shows(frames.findViewById(R.id.selected_num), count)) {
                    grid.getLayoutManager().findViewByPosition(position).performClick();
                }
                return ForumTestKit.shows(frames.findViewById(R.id.selected_num), count);
            }));
        }
        ForumTestKit.withText(frames.getWindow().getDecorView(), "生成GIF").performClick();
        CreateGIFActivity gif = (CreateGIFActivity) ForumTestKit.next(frames);
        ForumTestKit.withText(gif.getWindow().getDecorView(), "保存到相册").performClick();

        File album = new File(config.getPhotoPath());
        // Passes when the photo folder holds exactly one non-empty file ending in .gif.
        assertTrue(idleUntil(() -> album.list() != null && album.list().length == 1 && album.list()[0].endsWith(".gif")
                && new File(album, album.list()[0]).length() > 0));
    }

    @Test
    public void aFramesPictureIsKeptInTheCacheThatIsCleaned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File video = ForumTestKit.video(Config.ROOTDIR + "dr/clip.mp4", 3);
        String[] frame = new String[1];
        // The listener records the path of the frame file Flide wrote; the one-element array lets
        // the anonymous class store it.
        Flide.with(app).load(video.getAbsolutePath()).listener(new Flide.Listener() {
            @Override
            public void onSuccess(String filePath, boolean fromCache) {
                frame[0] = filePath;
            }
        }).into(new ImageView(app));
        assertTrue(idleUntil(() -> frame[0] != null && new File(frame[0]).length() > 0));

        // After the cleanup, the cached frame file must be gone.
        Flide.cleanDiskCache(app);
        assertFalse(new File(frame[0]).exists());
    }

    @Test
    public void aPreviewWithARatioMeasuresBeforeItHasLayoutParams() {
        AspectRatioImageView preview = new AspectRatioImageView(RuntimeEnvironment.getApplication());
        preview.setWidthHeightRatio(1.5f);
        // Exact specs of 300 by 200 match the 1.5 ratio; measuring without layout params must not
        // fail and must keep the width at 300.
        preview.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(300, preview.getMeasuredWidth());
    }
}
