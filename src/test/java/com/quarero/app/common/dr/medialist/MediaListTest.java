/*
 * Album tests that reach MediaListActivity the way a user does: connect, enter the live preview,
 * stop its recording, then tap the gallery. clip writes files to the camera card with set times,
 * and openAlbum returns once the row with a given text is laid out. item, find and has locate a
 * row on the ViewPager's current page by exact text. check enters selection mode and selects a
 * row, which the download and delete buttons then act on. The helpers are static and
 * package-visible, so PlayMediaTest and VideoMapTest reuse them.
 */
package com.quarero.app.common.dr.medialist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The camera's album (MediaListActivity), opened from the live preview as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest {
    @Rule
    public CameraRule camera = new CameraRule();

    /**
     * Writes 5000 bytes of the pattern i*7 plus the name length, with write(int) keeping the low 8
     * bits. For a 24-character name, byte 0 is 24 and byte 40 is 304 & 0xFF = 48. The time is set
     * after the stream closes, because writing changes it, and the album's row text is shown from
     * that time.
     */
    static File clip(CameraRule camera, String name, long time) throws Exception {
        File f = camera.file("CARDV/MOVIE/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < 5000; i++) {
                out.write(i * 7 + name.length());
            }
        }
        f.setLastModified(time);
        return f;
    }

    /** Connects, opens the live preview, stops its recording and taps the camera's album. */
    static MediaListActivity openAlbum(CameraRule camera, String shown) throws Exception {
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The preview starts recording on entry, so waiting for that first makes the trigger tap
        // stop the recording rather than start it.
        StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000);
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        StartApp.idleUntil(() -> !DrHelper.get().isRecording(), 5000);
        CameraRule.tap(play.findViewById(R.id.btn_dr_gallery));
        // peek leaves the intent in place for getNextStartedActivity below to take.
        StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
        // Returns once the row with the given text is laid out, or after 5 s without it; the
        // wait's result is not checked.
        StartApp.idleUntil(() -> item(album, shown) != null, 5000);
        return album;
    }

    /** The row showing the text, in the list of the album's shown group. */
    static View item(MediaListActivity album, String text) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // current page's fragment is found from the pager's current item. The result is null while
        // that page is not created or has no view.
        int shown = ((ViewPager) album.findViewById(R.id.view_pager)).getCurrentItem();
        Fragment group = album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + shown);
        return group == null || group.getView() == null ? null : find(group.getView(), text);
    }

    private static View find(View v, String text) {
        // In a RecyclerView only its direct children, the laid-out rows, are tested, and the whole
        // row is returned rather than the TextView inside it.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (has(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (v instanceof ViewGroup) {
            // Other groups are searched depth-first, and the first row found wins. A leaf view
            // outside a RecyclerView never matches.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean has(View v, String text) {
        // Matches only the whole text, so a part such as the minutes alone does not match a row
        // showing the full time.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void check(MediaListActivity album, String text) throws Exception {
        // Selection mode comes first. The row's checkbox showing marks that mode as active, and
        // clicking the row then selects it.
        CameraRule.tap(album.findViewById(R.id.btn_enter_checking));
        assertTrue(StartApp.idleUntil(() -> item(album, text).findViewById(R.id.checkbox).isShown(), 5000));
        item(album, text).performClick();
    }

    @Test
    public void theAlbumShowsTheCamerasFilesWithThumbnailsAndDownloadsOneWithItsBytes() throws Exception {
        // Two clips, so the album must list both; only the first is downloaded.
        File first = clip(camera, "2024_0301_101500_001.MP4", 1709288100000L);
        clip(camera, "2024_0302_111500_001.MP4", 1709378100000L);
        MediaListActivity album = openAlbum(camera, "2024/03/01 10:15");

        View row = item(album, "2024/03/01 10:15");
        assertTrue(item(album, "2024/03/02 11:15") != null);
        ImageView preview = row.findViewById(R.id.preview);
        // The preview counts as loaded only once it holds a bitmap 160 pixels wide.
        assertTrue(StartApp.idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 160, 5000));

        check(album, "2024/03/01 10:15");
        CameraRule.tap(album.findViewById(R.id.action_download));
        // The copy lands under MediaConfig's video path. downloaded() finds it by the ending of
        // its name, and its bytes must equal the card's file.
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        assertTrue(StartApp.idleUntil(() -> downloaded(videos, first.getName()) != null, 5000));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(downloaded(videos, first.getName()).toPath()));
        // After the download, the row shows its download indicator.
        assertTrue(StartApp.idleUntil(() -> item(album, "2024/03/01 10:15").findViewById(R.id.download_ok_indicator).isShown(), 5000));
    }

    /**
     * listFiles gives null when the folder is missing or unreadable. Both null and an empty array
     * return null, so the waits keep polling.
     */
    private static File downloaded(File dir, String name) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(name));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void aFileDeletedInTheAlbumIsGoneFromTheCamera() throws Exception {
        File first = clip(camera, "2024_0303_101500_001.MP4", 1709460900000L);
        MediaListActivity album = openAlbum(camera, "2024/03/03 10:15");

        check(album, "2024/03/03 10:15");
        CameraRule.tap(album.findViewById(R.id.action_delete));
        // The delete confirmation's positive button id comes from the main module's R.
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();

        // The file must leave the card and its row must leave the list.
        assertTrue(StartApp.idleUntil(() -> !first.exists(), 5000));
        assertTrue(StartApp.idleUntil(() -> item(album, "2024/03/03 10:15") == null, 5000));
    }

    @Test
    public void theTimeFilterKeepsTheFilesOfTheChosenDay() throws Exception {
        clip(camera, "2024_0304_101500_001.MP4", 1709547300000L);
        MediaListActivity album = openAlbum(camera, "2024/03/04 10:15");

        CameraRule.tap(album.findViewById(R.id.media_filter));
        Intent request = shadowOf(album).getNextStartedActivity();
        TimeFilterActivity filter = Robolectric.buildActivity(TimeFilterActivity.class, request).setup().get();
        // The range starts as the latest day with files (today's clip, just recorded), all day.
        filter.findViewById(R.id.filter_btn).performClick();
        // The filter's result code and intent are handed back by hand, because activities built
        // separately under Robolectric do not pass results to each other.
        shadowOf(album).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // The clip's row disappears since its day is not the chosen one, and the filter label then
        // shows the range.
        assertTrue(StartApp.idleUntil(() -> item(album, "2024/03/04 10:15") == null, 5000));
        assertFalse(((TextView) album.findViewById(R.id.media_filter_text)).getText().toString().isEmpty());
    }
}
