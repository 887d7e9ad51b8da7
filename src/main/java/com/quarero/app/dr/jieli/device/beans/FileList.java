/*
 * Device file list parsed from JSON, with each entry turned into a MediaItem for the shared media
 * list.
 */
package com.quarero.app.dr.jieli.device.beans;

import android.text.TextUtils;

import com.quarero.app.dr.jieli.device.DeviceKit;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.util.List;

public class FileList {
    public List<FileInfo> file_list;

    public static class FileInfo {
        // short field names match the keys of the device's JSON file list
        public String name;
        public String d;
        public String s;
        public String remotePath;
        public String url;
        public String t;

        public String f;
        public String c;
        public int y;
        public int w;
        public int h;
        public int p;

        /**
         * An entry counts as an event only when y is exactly 2.
         */
        public boolean isEvent() {
            return y == 2;
        }

        /**
         * Any duration value, even an empty one, marks the entry as a video.
         */
        public boolean isVideo() {
            return d != null;
        }

        public MediaItem toMediaItem() {
            // f is the file's path on the device, which is also its path on the HTTP port.
            if (name == null && f != null) {
                name = f.substring(f.lastIndexOf('/') + 1);
                remotePath = f;
                url = "http://" + DeviceKit.deviceIP + ":8080" + (f.startsWith("/") ? "" : "/") + f;
            }
            MediaItem item = new MediaItem();
            item.name = name;
            item.remotePath = remotePath;
            item.url = url;
            try {
                // A missing or non-numeric size shows as "0KB".
                item.sizeStr = MediaUtils.formatFileSize(Long.parseLong(s));
            } catch (Exception e) {
                item.sizeStr = "0KB";
            }
            item.duration = TextUtils.isEmpty(d) ? "" : d + "s";
            item.time = MediaUtils.parseStringTime(t);
            item.thumbnail = url;
            // Any c other than "1", null included, maps to 8.
            item.camId = "1".equals(c) ? 2 : 8;
            return item;
        }
    }
}
