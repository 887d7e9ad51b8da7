/*
 * Plain containers for parsed device replies: a file list of raw file entries, and camera media
 * info that lists each camera's type, channel and media types. They have no logic, and every field
 * is public.
 */
package com.quarero.app.dr.rm_xj.device.beans;

import java.util.List;

public class ResponseBean {
    public static class FileList {
        public List<RawFileInfo> list;
    }

    public static class RawFileInfo {
        public String name;
        public int size;
        public long timeCode;
        public String time;
        public String path;
    }

    public static class CameraInfo {
        public int cameraType;
        public int channel;
        public List<MediaType> medias;
    }

    public static class MediaType {
        public int mediaType;
    }

    public static class CameraMediaInfo {
        public List<CameraInfo> cameras;
    }
}
