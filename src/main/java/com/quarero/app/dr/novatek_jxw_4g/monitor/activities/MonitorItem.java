/*
 * Holds one remote capture record from the API together with the values the UI shows for it: a
 * formatted date, the media type, an address and the DownloadItems built from its URLs.
 * fromNetwork builds it from an API monitor. Identity is the monitor id kept in tag, which equals
 * compares, while compareTo orders items by the reverse of their timestamps' natural order.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;

import java.util.List;

public class MonitorItem implements Comparable<MonitorItem> {

    /**
     * Values for iStatus; fromNetwork only ever sets FETCHING or NORMAL.
     */
    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;

    public ApiResponse.Monitor monitor;
    public String address;
    public String tag;

    public DownloadItem file;
    public int iStatus = I_STATUS_FETCHING;

    public String date;
    public String type;
    public boolean newFlag;
    public List<DownloadItem> downloadList;

    public static MonitorItem fromNetwork(ApiResponse.Monitor monitor) {
        MonitorItem item = new MonitorItem();
        item.monitor = monitor;
        item.date = Utils.dateChinese(Utils.parseLong(monitor.timestamp));
        item.type = monitor.getMediaType();
        // The monitor id as text; equals compares items by this value.
        item.tag = String.valueOf(monitor.id);
        item.downloadList = DownloadItem.create(String.valueOf(monitor.id),
                monitor.timestamp, monitor.urls);
        // NORMAL only when every URL entry has both a url and a thumbnailUrl; otherwise FETCHING.
        item.iStatus = item.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return item;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps items with the same tag in the same bucket; every item shares it.
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MonitorItem) {
            return ((MonitorItem) obj).tag.equals(this.tag);
        }
        return false;
    }

    /**
     * Counter word for an item count: "IMG" gives the picture word, while "VIDEO", an empty type
     * and any other type give the video word.
     */
    public String getMediaTypeTxt() {
        return TextUtils.isEmpty(type) ? "个视频" : type.equals("VIDEO")
                ? "个视频" : type.equals("IMG")
                ? "张图片" : "个视频";
    }

    /**
     * Reads the type from the monitor again rather than from the type field; an unknown or empty
     * type gives an empty string.
     */
    public String getMonitorTypeTxt() {
        String type = this.monitor.getMediaType();

        if (TextUtils.isEmpty(type)) return "";

        if (type.equals("VIDEO")) {
            return "远程录制";
        } else if (type.equals("IMG")) {
            return "远程拍照";
        }
        return "";
    }

    /**
     * False for a missing monitor or an empty URL list; two entries where the second lacks a
     * thumbnailUrl also give false.
     */
    public boolean isReady() {
        if (monitor != null) {
            if (monitor.urls != null && monitor.urls.size() > 0) {
                for (ApiResponse.UrlInfo info : monitor.urls) {
                    if (TextUtils.isEmpty(info.url)
                            || TextUtils.isEmpty(info.thumbnailUrl)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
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
        // The arguments are reversed, so sorting puts the later timestamp first.
        return o.monitor.timestamp.compareTo(this.monitor.timestamp);
    }
}
