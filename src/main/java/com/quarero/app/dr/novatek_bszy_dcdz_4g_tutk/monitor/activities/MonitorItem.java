/*
 * Holds one remote capture record from the API together with the display fields and the download
 * list built from it. fromNetwork fills every field except address and file, and marks the item
 * normal only when each URL entry has both a media URL and a thumbnail URL; otherwise it stays
 * fetching. Two items are equal when their tags match (the monitor id as text), and sorting puts
 * later timestamps first.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;

import java.util.List;

public class MonitorItem implements Comparable<MonitorItem> {

    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;

    public ApiResponse.Monitor monitor;
    public String address;
    public String date;
    public String type;
    public String tag;
    public boolean newFlag;
    public DownloadItem file;
    /**
     * Starts as fetching; fromNetwork moves it to normal when isReady holds.
     */
    public int iStatus = I_STATUS_FETCHING;
    public List<DownloadItem> downloadList;

    public static MonitorItem fromNetwork(ApiResponse.Monitor monitor) {
        MonitorItem monitorItem = new MonitorItem();
        monitorItem.monitor = monitor;
        monitorItem.date = Utils.dateChinese(Utils.parseLong(monitor.timestamp));
        monitorItem.type = monitor.getMediaType();
        // The tag is the id as text and is the only thing equals compares.
        monitorItem.tag = monitor.id + "";
        monitorItem.downloadList = DownloadItem.create(String.valueOf(monitor.id), monitor.timestamp, monitor.urls);
        monitorItem.iStatus = monitorItem.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return monitorItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MonitorItem) {
            return ((MonitorItem) obj).tag.equals(tag);
        }
        return false;
    }

    /**
     * A null, empty or unknown type falls back to the video suffix.
     */
    public String getMediaTypeTxt() {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("VIDEO")) {
                return "个视频";
            } else if (type.equals("IMG")) {
                return "张图片";
            }
        }
        return "个视频";
    }

    /**
     * Reads the type from the monitor rather than the type field, and returns an empty string for
     * unknown types.
     */
    public String getMonitorTypeTxt() {
        String type = monitor.getMediaType();
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("VIDEO")) {
                return "远程录制";
            } else if (type.equals("IMG")) {
                return "远程拍照";
            }
        }
        return "";
    }

    /**
     * Returns false when there is no monitor, or when urls is null or empty. A single entry
     * missing either URL makes it false.
     */
    public boolean isReady() {
        if (monitor != null && monitor.urls != null && monitor.urls.size() > 0) {
            for (ApiResponse.UrlInfo urlInfo : monitor.urls) {
                if (!(!TextUtils.isEmpty(urlInfo.url)
                        && !TextUtils.isEmpty(urlInfo.thumbnailUrl)
                        )) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isValidLocation() {
        return monitor.isValidLocation();
    }

    @Override
    public int compareTo(MonitorItem o) {
        // The operands are reversed, so larger timestamps sort first. Because the timestamps are
        // compared as strings, this matches numeric order only when they have the same length.
        return o.monitor.timestamp.compareTo(monitor.timestamp);
    }

    @Override
    public int hashCode() {
        // A constant value keeps hashing consistent with the tag-based equals.
        return 1;
    }

    @Override
    public String toString() {
        return "MonitorItem{" +
                "monitor=" + monitor +
                ", address='" + address + '\'' +
                ", tag='" + tag + '\'' +
                ", file=" + file +
                ", iStatus=" + iStatus +
                '}';
    }
}
