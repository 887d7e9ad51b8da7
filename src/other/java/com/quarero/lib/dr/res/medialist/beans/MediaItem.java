/*
 * Describes one entry in a media list, which can be a file, a section header or a footer. Items
 * can be built from a local file, and the sort order puts newer items first. Header and content
 * items share the showTime and sectionPos fields, so a list can group items under dated sections.
 */
package com.quarero.lib.dr.res.medialist.beans;

import android.text.TextUtils;

import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.io.File;

public class MediaItem implements Comparable<MediaItem> {
    public static final String THUMBNAIL_IGNORED = "ignore";

    /**
     * True when this item stands for a section header rather than a media file. asHeaderItem and
     * asContentItem switch it.
     */
    public boolean header;
    public boolean footer;
    /**
     * Section label and section index, written together by asHeaderItem or asContentItem.
     */
    public String showTime;
    public int sectionPos;

    /**
     * Starts at -1 until a caller assigns a real value.
     */
    public int camId = -1;
    public String name;
    public long time;
    public String url;
    public String smallUrl;
    public String remotePath;
    public String sizeStr;
    public long size;
    public boolean isLastPlayed;
    public String thumbnail;
    public String duration;
    public boolean checked;
    public int progress;
    public int offset;

    /** has download thumbnail in progress */
    public boolean isFetchingThumbnail;

    /** is event photo or video */
    public boolean isEvent;
    /**
     * Starts at -1 until a caller assigns a position.
     */
    public int pos = -1;

    @Override
    public int compareTo(MediaItem o) {
        if (time == o.time) {
            return name != null && o.name != null ? name.compareTo(o.name) : 0;
        }
        return time - o.time > 0 ? -1 : 1;
    }

    /**
     * Builds an empty item that only marks the end of a list.
     */
    public static MediaItem newFooterItem() {
        MediaItem i = new MediaItem();
        i.footer = true;
        return i;
    }

    /**
     * Returns null for a null file. Otherwise, when parseNameAndTime gives exactly two parts, the
     * first part is the time and the second is the name. Any other result keeps the whole file
     * name, with time 0. If the time text does not parse, the exception is caught and time keeps
     * its default of 0. The url and the thumbnail are both set to the file's absolute path.
     */
    public static MediaItem fromLocal(File file) {
        MediaItem item = null;
        if (file != null) {
            item = new MediaItem();
            String name = file.getName();
            String[] splits = MediaUtils.parseNameAndTime(name);
            String timeStr = "";
            if (splits != null && splits.length == 2) {
                timeStr = splits[0];
                name = splits[1];
            }
            item.name = name;
            try {
                if (TextUtils.isEmpty(timeStr)) {
                    item.time = 0;
                } else {
                    item.time = Long.parseLong(timeStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.url = file.getAbsolutePath();
            item.size = file.length();
            item.sizeStr = MediaUtils.formatFileSize(file.length());
            item.thumbnail = item.url;
        }
        return item;
    }

    /**
     * Marks this item as a section header in place and returns it, so the call can be chained.
     */
    public MediaItem asHeaderItem(String showTime, int sectionPos) {
        this.showTime = showTime;
        this.sectionPos = sectionPos;
        header = true;
        return this;
    }

    public MediaItem asContentItem(String showTime, int sectionPos) {
        this.showTime = showTime;
        this.header = false;
        this.sectionPos = sectionPos;
        return this;
    }

}
