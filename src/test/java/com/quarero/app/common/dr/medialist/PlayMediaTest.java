/*
 * Playback tests that start from the album built with MediaListTest's helpers. A clip row opens
 * PlayVideoActivity on the camera's URL for that file, and a row on the photo tab opens
 * PlayPhotoActivity with the picture. Each screen opened from the album is built by hand from the
 * intent it recorded, found by polling peekNextStartedActivity. The clip test also taps the speed
 * control and expects the VIP gate dialog, with the speed text left as it was.
 */
package com.quarero.app.common.dr.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.ijkplayer.IjkVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Playing a camera's clip and photo from its album. */
@RunWith(RobolectricTestRunner.class)
public class PlayMediaTest {
    @Rule
    public CameraRule camera = new CameraRule();

    @Test
    public void aClipPlaysFromTheCameraAndFasterSpeedStaysBehindTheVipGate() throws Exception {
        File clip = MediaListTest.clip(camera, "2024_0305_101500_001.MP4", 1709633700000L);
        // The player must get the file's path on the camera under CARDV/MOVIE, joined to HOST.
        String url = "http://" + CameraRule.HOST + "/CARDV/MOVIE/" + clip.getName();
        // CameraRule.playable is given that URL and 60000 before the player is built.
        CameraRule.playable(url, 60000);
        MediaListActivity album = MediaListTest.openAlbum(camera, "2024/03/05 10:15");

        CameraRule.tap(MediaListTest.item(album, "2024/03/05 10:15"));
        StartApp.idleUntil(() -> shadowOf(album).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(album).getNextStartedActivity();
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        IjkVideoView video = player.findViewById(R.id.video_view);

        assertEquals(clip.getName(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, video.getmUri().toString());
        assertTrue(StartApp.idleUntil(video::isPlaying, 5000));

        TextView speed = player.findViewById(R.id.app_video_speed);
        String before = speed.getText().toString();
        speed.performClick();
        // The speed tap must leave a TimaMsgDialog as the latest dialog, carrying this message;
        // the cast throws if another dialog type is latest.
        TimaMsgDialog gate = (TimaMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("该功能为VIP专享", gate.getMsgView().getText().toString());
        // The unchanged text shows the tap did not change the speed.
        assertEquals(before, speed.getText().toString());
    }

    @Test
    public void aPhotoOpensFromThePhotoTabWithTheCamerasPicture() throws Exception {
        MediaListTest.clip(camera, "2024_0306_101500_001.MP4", 1709720100000L);
        // A photo the camera takes itself.
        new URL("http://" + CameraRule.HOST + "/?custom=1&cmd=1001").openStream().close();
        // The first file in the PHOTO folder. Its row text is formatted from its own time, in the
        // pattern the album rows use, so it does not depend on when the test runs.
        File photo = camera.file("CARDV/PHOTO").listFiles()[0];
        String shown = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(photo.lastModified()));
        // openAlbum waits for the clip's row, which is in the group shown first.
        MediaListActivity album = MediaListTest.openAlbum(camera, "2024/03/06 10:15");

        ((ViewGroup) ((ViewGroup) album.findViewById(R.id.media_top_tab)).getChildAt(0)).getChildAt(2).performClick();
        // The third child of the tab strip's first child is the photo tab. After tapping it the
        // current page changes, and item() searches the new page.
        assertTrue(StartApp.idleUntil(() -> MediaListTest.item(album, shown) != null, 5000));
        CameraRule.tap(MediaListTest.item(album, shown));
        StartApp.idleUntil(() -> shadowOf(album).peekNextStartedActivity() != null, 5000);
        PlayPhotoActivity viewer = Robolectric.buildActivity(PlayPhotoActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();

        assertEquals(photo.getName(), ((TextView) viewer.findViewById(R.id.tvPhotoName)).getText().toString());
        PhotoView picture = viewer.findViewById(R.id.photo_view);
        // A BitmapDrawable in the PhotoView means the picture has loaded.
        assertTrue(StartApp.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
    }
}
