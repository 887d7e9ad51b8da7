/*
 * Holds one file as listed by the device and converts it into a media-list MediaItem.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {
    public long size;
    public String name;
    public String path;
    public String time;
    public String url;
    public String thumb;

    /**
     * -1 marks a duration or camera id that was never set.
     */
    public int duration = -1;
    public int camera;
    public int camId = -1;
    public boolean event;
    public int type;

    /**
     * Tests the path suffix case-insensitively, so both .jpg and .JPEG count. path must be
     * non-null.
     */
    public boolean isPicture() {
        String extension = path.toUpperCase();
        return extension.endsWith("JPG") || extension.endsWith("JPEG");
    }

    public boolean isEvent() {
        return event;
    }

    public MediaItem toMediaItem() {
        MediaItem item = new MediaItem();
        item.name = name;
        item.remotePath = path;
        item.url = url;
        item.isEvent = false;
        item.size = size;
        item.sizeStr = null;
        // Converts the display string that FileListResponse writes, or "n/a" when parsing that
        // string failed.
        item.time = MediaUtils.parseStringTime(time);
        item.thumbnail = thumb;
        item.camId = camId;
        return item;
    }
}
