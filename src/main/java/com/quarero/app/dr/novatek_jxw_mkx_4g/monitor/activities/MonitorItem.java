/*
 * Holds one remote monitor record prepared for display: fromNetwork copies the API record's date,
 * type, id and URLs into display fields and download items, and marks it as fetching until every
 * URL and thumbnail is present. Equality depends only on tag, and sorting puts later timestamps
 * first.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;

import java.util.List;

/**
 * Description: 列表Item
 */
public class MonitorItem implements Comparable<MonitorItem> {

    /**
     * Values for iStatus. fromNetwork uses only FETCHING and NORMAL.
     */
    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;

    /**
     * tag and the download items are both keyed by the monitor id as a string, and the timestamp
     * string is parsed once into the Chinese date text.
     */
    public static MonitorItem fromNetwork(ApiResponse.Monitor monitor) {
        MonitorItem monitorItem = new MonitorItem();
        monitorItem.monitor = monitor;
        monitorItem.date = Utils.dateChinese(Utils.parseLong(monitor.timestamp));
        monitorItem.type = monitor.getMediaType();
        monitorItem.tag = String.valueOf(monitor.id);
        monitorItem.downloadList = DownloadItem.create(String.valueOf(monitor.id), monitor.timestamp, monitor.urls);
        // A record whose URLs are not all complete starts as FETCHING; otherwise it is NORMAL.
        monitorItem.iStatus = monitorItem.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return monitorItem;
    }

    public ApiResponse.Monitor monitor;
    public String date;
    public String type;
    public String address;
    public String tag;
    public int iStatus = I_STATUS_FETCHING;
    public boolean newFlag;

    public DownloadItem file;
    public List<DownloadItem> downloadList;

    public MonitorItem() {

    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their tags match, whatever their other fields hold.
        if (o instanceof MonitorItem) {
            MonitorItem other = (MonitorItem) o;
            return other.tag.equals(tag);
        }
        return false;
    }


    /**
     * Defaults to the video unit, so an empty type or any type other than "IMG" reads as video;
     * only "IMG" gives the picture unit.
     */
    public String getMediaTypeTxt() {
        String mediaTypeTxt = "个视频";
        if (!TextUtils.isEmpty(type)) {
            if (!type.equals("VIDEO")) {
                if (type.equals("IMG")) {
                    mediaTypeTxt = "张图片";
                }
            }
        }
        return mediaTypeTxt;
    }

    /**
     * Reads the type from the monitor record rather than from the type field. Any type other than
     * VIDEO or IMG gives an empty string.
     */
    public String getMonitorTypeTxt() {
        String Monitortype = monitor.getMediaType();
        if (!TextUtils.isEmpty(Monitortype)) {
            if (Monitortype.equals("VIDEO")) {
                return "远程录制";
            } else if (Monitortype.equals("IMG")) {
                return "远程拍照";
            }
        }
        return "";
    }

    /**
     * False when there are no URLs at all, or when any entry lacks either its media URL or its
     * thumbnail URL.
     */
    public boolean isReady() {
        boolean overall = monitor != null && monitor.urls != null && monitor.urls.size() > 0;
        if (overall) {
            for (ApiResponse.UrlInfo info : monitor.urls) {
                if (TextUtils.isEmpty(info.url)
                        || TextUtils.isEmpty(info.thumbnailUrl)) {
                    return false;
                }
            }
        }
        return overall;
    }

    public boolean isValidLocation() {
        return monitor.isValidLocation();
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

    @Override
    public int compareTo(MonitorItem o) {
        // The operands are swapped, so sorting puts the larger timestamp string first. Comparing
        // strings orders them character by character.
        return o.monitor.timestamp.compareTo(monitor.timestamp);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the tag-based equals.
        return 1;
    }
}
