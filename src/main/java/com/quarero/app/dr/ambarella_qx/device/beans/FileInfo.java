/*
 * Holds one recording or photo entry from the device and turns it into the MediaItem the media
 * list uses. Most fields are copied as they are, while the size text and the numeric time are
 * derived.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

/**
 * 视频资料信息对于外界的MediaItem信息
 * 录像、事件、拍照
 */
public class FileInfo {
    public String path; // 文件路径
    public String name; // 文件名
    public String time; // 时间
    public String duration; // 时长
    public int size; // 尺寸
    public String url; // 播放路径
    public String smallUrl; // 小画面播放路径

    public String thumbUrl; // 缩略图

    /**
     * Stays -1 unless a camera is set, and is copied to the MediaItem unchanged.
     */
    public int camId = -1;

    public int offset;

    /**
     * Builds a new MediaItem on every call. path goes to remotePath and thumbUrl to thumbnail,
     * size is copied and also formatted by MediaUtils, and the time string is parsed into a long.
     */
    public MediaItem toMediaItem() {
        MediaItem mi = new MediaItem();
        mi.name = name;
        mi.remotePath = path; // 远程文件路径
        mi.url = url;
        mi.smallUrl = smallUrl;
        mi.size = size;

        String sizeStr = MediaUtils.formatFileSize(size); // 格式化文件大小
        mi.sizeStr = sizeStr;
        mi.duration = duration; // 时长

        long pts = MediaUtils.parseStringTime(time);
        mi.time = pts; // 更改time时间,统一格式化
        mi.thumbnail = thumbUrl;
        mi.camId = camId;
        mi.offset = offset;
        return mi;
    }
}
