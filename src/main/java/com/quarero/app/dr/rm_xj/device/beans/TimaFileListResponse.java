/*
 * File-list response whose entries each convert into a MediaItem for the media list.
 */
package com.quarero.app.dr.rm_xj.device.beans;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.util.List;

public class TimaFileListResponse extends TimaResponse {
    public List<FileInfo> mFileList;

    /**
     * Only path and attr are checked, so name, url and the other fields may still be null.
     */
    public static boolean isValid(FileInfo fileInfo) {
        return fileInfo != null
                && fileInfo.path != null
                && fileInfo.attr != null;
    }

    public FileInfo getFileInfo() {
        return new FileInfo();
    }

    /**
     * This is a non-static inner class, so each instance is bound to an enclosing response;
     * getFileInfo returns one bound to this response.
     */
    public class FileInfo {
        public String name;
        public String path;
        public String time;
        public int size;
        public String duration;

        public String url;
        public String thumbUrl;
        public String attr;
        public int camId = -1;

        /**
         * Copies the fields across, mapping path to remotePath and thumbUrl to thumbnail. sizeStr
         * and time are derived through MediaUtils, and camId keeps its -1 default when it was
         * never set.
         */
        public MediaItem toMediaItem() {
            MediaItem item = new MediaItem();
            item.name = name;
            item.remotePath = path;
            item.url = url;
            item.size = size;
            item.sizeStr = MediaUtils.formatFileSize(size);
            item.duration = duration;
            item.time = MediaUtils.parseStringTime(time);
            item.thumbnail = thumbUrl;
            item.camId = camId;
            return item;
        }
    }
}
