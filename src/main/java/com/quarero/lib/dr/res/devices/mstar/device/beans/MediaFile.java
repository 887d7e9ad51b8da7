/*
 * Holds one device file's metadata and converts it into the media list's MediaItem, formatting
 * size, duration and time through MediaUtils.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {
    public static final int READ_ONLY_BIT_FLG = 1;

    public int type;
    public String path;
    public String name;
    public long size;
    public int duration = -1;
    public String time;
    public String url;
    public String thumb;
    public int camera;
    public int camId = -1;
    public int attrInt;

    public boolean isPicture() {
        // The suffix is checked without a dot. A null path throws an exception.
        String upper = path.toUpperCase();
        return upper.endsWith("JPG") || upper.endsWith("JPEG");
    }

    public boolean isEvent() {
        // Bit 0 of attrInt marks an event file, so an attrInt of 3 gives true and 2 gives false.
        return (this.attrInt & READ_ONLY_BIT_FLG) == READ_ONLY_BIT_FLG;
    }

    /**
     * The type and camera fields are not copied, and camId stays -1 when it was never set.
     */
    public MediaItem toMediaItem() {
        MediaItem item = new MediaItem();
        item.name = name;
        item.remotePath = path;
        item.url = url;
        item.isEvent = isEvent();

        item.size = size;
        item.sizeStr = MediaUtils.formatFileSize(this.size);
        item.duration = MediaUtils.durationToString(this.duration);
        item.time = MediaUtils.parseStringTime(this.time);

        item.thumbnail = thumb;

        item.camId = this.camId;

        return item;
    }
}
