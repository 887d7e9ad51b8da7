/*
 * Drives the video editor with clips written under Config.ROOTDIR. A 20-second mp4 is trimmed and
 * handed to the share screen, a 2-second mov is remuxed while the activity is destroyed, and an
 * unreadable mov closes the editor. Results are checked through FFprobe on the trimmed file, the
 * remux dialog's state, and the toast shown when the editor closes.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.arthenica.mobileffmpeg.FFprobe;
import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.lib.common.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {

    @Test
    public void withoutTheVipRightAClipIsTrimmedToFifteenSecondsAndOpensToShare() throws Exception {
        // 20 seconds is above the 15-second cap shown to users without the VIP right, so the
        // output must be shorter than the input.
        File clip = ForumTestKit.video(Config.ROOTDIR + "dr/long.mp4", 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra("DIRECT_SHARE_VIDEO", clip.getAbsolutePath()).putExtra("DISPLAY_TO_SHARE", true);
        Activity editor = ForumTestKit.start(VideoEditorActivity.class, intent);
        assertTrue(ForumTestKit.shows(editor.getWindow().getDecorView(), "最长15秒，开通会员剪辑更长视频"));

        ForumTestKit.withText(editor.getWindow().getDecorView(), "完成").performClick();
        // The share screen starts only after the trim finishes, so the test polls for a started
        // activity before reading it.
        assertTrue(idleUntil(() -> org.robolectric.Shadows.shadowOf(editor).peekNextStartedActivity() != null));
        Activity share = ForumTestKit.next(editor);
        assertTrue(share instanceof ShareMediaActivity);
        String trimmed = share.getIntent().getStringExtra("TRIMMED_VIDEO_URL");
        // FFprobe reports the duration as a string in seconds; the 0.6 s delta accepts anything
        // from 14.4 to 15.6.
        assertEquals(15.0, Double.parseDouble(FFprobe.getMediaInformation(trimmed).getDuration()), 0.6);
    }

    @Test
    public void leavingWhileAClipIsRemuxedToMp4KeepsTheAppUp() throws Exception {
        File clip = ForumTestKit.video(Config.ROOTDIR + "dr/trip.mov", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra("DIRECT_SHARE_VIDEO", clip.getAbsolutePath());
        org.robolectric.android.controller.ActivityController<VideoEditorActivity> editor =
                Robolectric.buildActivity(VideoEditorActivity.class, intent).create();
        // A mov input shows a remux dialog during create; the dialog is captured before destroy so
        // its state can be checked after the activity is gone.
        Dialog remuxing = ShadowDialog.getLatestDialog();
        // The user leaves at once, while ffmpeg still runs.
        editor.destroy();
        // The remux ends with its dialog hidden.
        assertTrue(idleUntil(() -> !remuxing.isShowing()));
    }

    @Test
    public void aMovClipThatCannotBeRemuxedClosesTheEditorWithAMessage() throws Exception {
        // 1024 bytes that hold no video, which the editor must reject by finishing with the
        // 无效的视频文件 toast.
        File clip = new File(Config.ROOTDIR + "dr/broken.mov");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[1024]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra("DIRECT_SHARE_VIDEO", clip.getAbsolutePath());
        Activity editor = ForumTestKit.start(VideoEditorActivity.class, intent);
        assertTrue(idleUntil(editor::isFinishing));
        assertEquals("无效的视频文件", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
