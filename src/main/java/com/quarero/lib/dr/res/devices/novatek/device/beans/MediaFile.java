/*
 * Describes one file on the device and converts it to a MediaItem; the path ending decides whether
 * it is a picture, and bit 0 of attrInt decides whether it is an event file.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {
    public static final int READ_ONLY_BIT_FLG = 0x01;

    public int type;
    public String path;
    public String name;
    public String thumb;
    public long size;
    public String time;
    public String url;
    public int attrInt;
    public int duration = -1;
    public int camId = -1;
    public int camera;

    public boolean isPicture() {
        String lp = path.toUpperCase();
        // Case-insensitive, so "a.jpg" and "B.JPEG" both count as pictures.
        return lp.endsWith("JPG") ||
                lp.endsWith("JPEG");
    }

    public boolean isEvent() {
        // attrInt 1 or 3 gives true; 0 or 2 gives false.
        return (attrInt & READ_ONLY_BIT_FLG) == READ_ONLY_BIT_FLG;
    }

    public MediaItem toMediaItem() {
        MediaItem item = new MediaItem();
        item.name = name;
        item.remotePath = path;
        item.url = url;
        item.isEvent = isEvent();
        item.size = size;
        item.sizeStr = MediaUtils.formatFileSize(size);
        item.time = MediaUtils.parseStringTime(time);
        item.thumbnail = thumb;
        item.camId = camId;
        return item;
    }

}
