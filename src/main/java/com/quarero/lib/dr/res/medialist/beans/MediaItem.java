/*
 * Represents one row of a media list, which can be a content entry, a section header or a footer.
 * fromLocal builds an entry from a file on disk, newFooterItem builds a footer, and
 * asHeaderItem/asContentItem relabel an existing item in place. compareTo puts larger time values
 * first and breaks ties by name, so sorting a list of items yields descending time order.
 */
package com.quarero.lib.dr.res.medialist.beans;

import android.text.TextUtils;

import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.io.File;

public class MediaItem implements Comparable<MediaItem> {
    public static final String THUMBNAIL_IGNORED = "ignore";
    public String remotePath;
    public long time;
    public String name;
    public String url, smallUrl, thumbnail, duration;
    public String showTime;
    public int sectionPos, offset, posForThumbLoading = 0,camId = -1;
    public boolean header;
    public boolean isLastPlayed;
    public boolean checked;
    public long size;
    public String sizeStr;
    public boolean footer;
    public int progress;
    public boolean isFetchingThumbnail;
    public int pos = -1;
    public boolean isEvent;

    /**
     * Mutates this object and returns it, so the call can be chained right after construction;
     * asContentItem below differs only in clearing header.
     */
    public MediaItem asHeaderItem(String time, int sectionPos) {
        this.showTime = time;
        this.sectionPos = sectionPos;
        header = true;
        return this;
    }

    public MediaItem asContentItem(String time, int sectionPos) {
        this.showTime = time;
        header = false;
        this.sectionPos = sectionPos;
        return this;
    }

    /**
     * Returns null for a null file. The file name is split into time and name only when
     * parseNameAndTime returns exactly two parts; otherwise the whole file name is kept and time
     * stays 0.
     */
    public static MediaItem fromLocal(File pictureFile) {
        if (pictureFile != null) {
            MediaItem mediaItem = new MediaItem();
            String name = pictureFile.getName();
            String timeStr = "";
            String[] nameAndTime = MediaUtils.parseNameAndTime(name);
            if (nameAndTime != null && nameAndTime.length == 2) {
                timeStr = nameAndTime[0];
                name = nameAndTime[1];
            }
            mediaItem.name = name;
            try {
                if (TextUtils.isEmpty(timeStr)) {
                    mediaItem.time = 0;
                } else {
                    // A non-numeric time string makes parseLong throw; the catch below leaves time
                    // at its default 0 and the item is still returned.
                    mediaItem.time = Long.parseLong(timeStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaItem.url = pictureFile.getAbsolutePath();
            mediaItem.size = pictureFile.length();
            mediaItem.sizeStr = MediaUtils.formatFileSize(pictureFile.length());
            // The thumbnail points at the file itself, the same path as url.
            mediaItem.thumbnail = mediaItem.url;
            return mediaItem;
        }
        return null;
    }

    public static MediaItem newFooterItem() {
        MediaItem mediaItem = new MediaItem();
        mediaItem.footer = true;
        return mediaItem;
    }

    @Override
    public int compareTo(MediaItem o) {
        // When both times are equal and either name is null, the items compare as equal (0).
        if (time == o.time) {
            if (name != null && o.name != null) {
                return name.compareTo(o.name);
            }
            return 0;
        }
        // Example: time 5 against time 3 gives 5 - 3 > 0, so this returns -1 and the item with
        // time 5 sorts first.
        return (time - o.time > 0) ? -1 : 1;
    }
}
