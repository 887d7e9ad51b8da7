/*
 * Queries the MediaStore external video table through the given ContentResolver with no
 * projection, selection or sort order. Each row's id, title, artist, duration, size, data path and
 * album are copied into a VideoInfo, and the list comes back in cursor order. Rows whose path ends
 * with ".dat" are left out. A null cursor gives an empty list.
 */
package com.quarero.app.vt.video.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoFinder {
    private final String tag = "FindVideos";

    public VideoFinder(){

    }

    public List<VideoInfo> findVideos(ContentResolver resolver) {
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            // The row count is read once, and each pass of the loop calls moveToNext once, so the
            // loop reads exactly count rows from the first row on.
            int count = cursor.getCount();
            Log.d(ContentValues.TAG, tag + ":video size:" + count);
            for (int i = 0; i < count; i++) {
                VideoInfo item = new VideoInfo();

                cursor.moveToNext();
                // Column indexes are looked up by MediaStore column name on each row, so the
                // result does not depend on the order of the columns.
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));

                item.setId(id);
                item.setName(title);
                item.setArtist(artist);
                item.setDuration(duration);
                item.setSize(size);
                item.setPath(url);
                item.setAlbum(album);

                // Skip .dat files
                if (url != null && url.endsWith(".dat")){
                    // The filled-in item is dropped, but the loop still advances, so the next pass
                    // reads the following row.
                    continue;
                }

                videos.add(item);
                Log.d(ContentValues.TAG, "video size:" + tag + ":----" + "url:" + url + ",size:" + size);
            }
            // The cursor is closed once every row has been read.
            cursor.close();
        }
        return videos;
    }
}
