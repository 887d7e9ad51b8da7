package com.quarero.app.vt.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.quarero.app.vt.plugin.VtScreens;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

    /** Test helper: the media store, listing the files in the phone's Movies folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Builds a fresh cursor on every query and ignores the projection, selection and sort
         * order, so every query sees every file present at that moment.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.ALBUM});
            // listFiles returns null when the folder does not exist, so the loop guard then yields
            // an empty cursor rather than throwing.
            File[] files = movies().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                // Ids start at 1, and the title is the name up to its last dot: "trip.mp4" gives
                // "trip". Every file therefore needs a dot in its name. The duration is always
                // 65000 ms, which the test expects to read as "00:01:05" (65 s is 1 min 5 s).
                cursor.addRow(new Object[]{i + 1, name.substring(0, name.lastIndexOf('.')), null, 65000,
                        files[i].length(), files[i].getAbsolutePath(), "Movies"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The provider and the test both call this, so the files the test writes are the ones the
     * provider lists.
     */
    private static File movies() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
    }

    @Test
    public void theVideoTileListsTheVideosOnThePhoneAndPlaysOneInAPlayer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the media store's authority, so media store queries made during the
        // test reach the provider above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The folder must exist before Files.write, which does not create parent folders.
        movies().mkdirs();
        Files.write(new File(movies(), "trip.mp4").toPath(), new byte[2048]);
        // The provider lists this file too, so the single tile asserted below means the grid shows
        // only one of the two rows.
        Files.write(new File(movies(), "index.dat").toPath(), new byte[16]);
        Activity home = VtScreens.openHome();
        home.findViewById(R.id.rlVideo).performClick();
        // In Robolectric the click only records the intent, and StartApp.follow actually starts
        // the screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainVideoActivity.class.getName(), next.getComponent().getClassName());
        Activity videos = StartApp.follow(next);

        GridView grid = videos.findViewById(R.id.video_gv);
        // The grid may fill only after later main-looper tasks, so the test polls for up to 5000
        // ms instead of reading it straight away.
        assertTrue(StartApp.idleUntil(() -> grid.isShown() && grid.getChildCount() > 0, 5000));
        assertEquals(1, grid.getCount());
        assertEquals("trip", ((TextView) grid.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("00:01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.time_tv)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The data string is passed as the assertion message, so a failure prints the URI that was
        // actually sent.
        assertTrue(play.getDataString(), play.getDataString().startsWith("content://com.quarero.carnet.m.main/")
                && play.getDataString().endsWith("/trip.mp4"));
    }
}
