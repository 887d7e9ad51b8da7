/*
 * One flow from the camera album to the map player. The clip recorded while openAlbum passes
 * through the live preview is downloaded, opened from the local album, and played in
 * PlayVideoWithMapActivity, whose time label must fall within a minute of the clip's time. Full
 * screen then starts PlayVideoLandActivity with the same local path, which must show the same
 * track point and return RESULT_OK on back. Each screen is built by hand from the intent the
 * previous one recorded.
 */
package com.quarero.app.common.dr.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Activity;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A downloaded clip that carries the camera's GPS track plays beside its track on the map. */
@RunWith(RobolectricTestRunner.class)
public class VideoMapTest {
    @Rule
    public CameraRule camera = new CameraRule();

    @Test
    public void aDownloadedClipPlaysWithItsTrackAndGoesFullScreen() throws Exception {
        // This clip only gives openAlbum a row to wait for; the file under test is the one the
        // preview recorded.
        MediaListTest.clip(camera, "2024_0307_101500_001.MP4", 1709806500000L);
        MediaListActivity album = MediaListTest.openAlbum(camera, "2024/03/07 10:15");
        // The clip just recorded by the live preview holds the camera's track.
        File recorded = camera.file("CARDV/MOVIE").listFiles((d, n) -> n.startsWith("20") && !n.startsWith("2024"))[0];
        // The filter above picks names that start with "20" but not with the test clip's prefix,
        // which leaves the recorded file; [0] throws if there is none. Its row text is formatted
        // from its own time.
        String shown = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(recorded.lastModified()));
        MediaListTest.check(album, shown);
        CameraRule.tap(album.findViewById(R.id.action_download));
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        // Exactly one local file ending in the camera file's name must appear.
        assertTrue(StartApp.idleUntil(() -> videos.list((d, n) -> n.endsWith(recorded.getName())).length == 1, 5000));

        // DrHelper starts the local album from the camera album, and that start is recorded on the
        // camera album's shadow.
        DrHelper.get().startLocalMediaList(album);
        MediaListActivity local = Robolectric.buildActivity(MediaListActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        assertTrue(StartApp.idleUntil(() -> MediaListTest.item(local, shown) != null, 5000));
        CameraRule.tap(MediaListTest.item(local, shown));
        // The track button shows once the local row has been tapped.
        assertTrue(StartApp.idleUntil(() -> local.findViewById(R.id.video_trace_device).isShown(), 5000));
        // The user has let the app use location and storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions are granted before this tap, so the tap can go on to start the map
        // screen.
        local.findViewById(R.id.video_trace_device).performClick();
        StartApp.idleUntil(() -> shadowOf(local).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(local).getNextStartedActivity();
        // The downloaded copy, whose path the map player and the full-screen intent both use.
        File copy = videos.listFiles((d, n) -> n.endsWith(recorded.getName()))[0];
        // CameraRule.playable is given that local path and 5000 before the map screen is built.
        CameraRule.playable(copy.getPath(), 5000);
        PlayVideoWithMapActivity map = Robolectric.buildActivity(PlayVideoWithMapActivity.class, intent).setup().get();

        assertEquals(recorded.getName(), ((TextView) map.findViewById(R.id.map_title_name)).getText().toString());
        TextView pointTime = map.findViewById(R.id.map_time_label);
        assertTrue(StartApp.idleUntil(() -> pointTime.getText().length() > 0, 5000));
        String trackPoint = pointTime.getText().toString();
        // The point's time is the clip's own, a second or so into it.
        long pointAt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(trackPoint).getTime();
        // The parsed label must lie within 60000 ms of the file's time; for example, labels 1.5 s
        // apart pass. The label text is the assertion message if it fails.
        assertTrue(trackPoint, Math.abs(pointAt - recorded.lastModified()) < 60_000);

        // clickFullscreen is called with null for its view argument.
        map.clickFullscreen(null);
        Intent full = shadowOf(map).getNextStartedActivity();
        assertEquals(copy.getPath(), full.getStringExtra("url"));
        PlayVideoLandActivity land = Robolectric.buildActivity(PlayVideoLandActivity.class, full).setup().get();
        // The landscape screen must show the same track point the map screen showed.
        assertTrue(StartApp.idleUntil(() -> trackPoint.equals(((TextView) land.findViewById(R.id.map_time_label)).getText().toString()), 5000));
        land.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(land).getResultCode());
        // The result is handed back by hand, as the map screen would receive it.
        shadowOf(map).receiveResult(full, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
    }
}
