/*
 * Wraps one ApiResponse.Monitor record for the monitor list and the detail screen. fromNetwork
 * derives a display date, media type, a tag from the id and the download items, then sets iStatus
 * to NORMAL when every URL entry is complete, or FETCHING otherwise. Items are equal by tag and
 * sort newest-first by timestamp.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;

import java.util.List;

public class MonitorItem implements Comparable<MonitorItem> {
    /**
     * Display states stored in iStatus; only FETCHING and NORMAL are assigned in this class.
     */
    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;

    public ApiResponse.Monitor monitor;
    public String date;
    public String type;
    public String address;
    public String tag;
    public boolean newFlag;
    public List<DownloadItem> downloadList;
    public DownloadItem file;
    /**
     * Starts as FETCHING until fromNetwork or other code sets a state.
     */
    public int iStatus = I_STATUS_FETCHING;

    /**
     * Dereferences monitor straight away, so a null record is not accepted.
     */
    public static MonitorItem fromNetwork(ApiResponse.Monitor monitor) {
        MonitorItem item = new MonitorItem();
        item.monitor = monitor;
        item.date = Utils.dateChinese(Utils.parseLong(monitor.timestamp));
        item.type = monitor.getMediaType();
        item.tag = String.valueOf(monitor.id);
        item.downloadList = DownloadItem.create(String.valueOf(monitor.id), monitor.timestamp, monitor.urls);
        item.iStatus = item.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MonitorItem) {
            // Compares by tag alone, which fromNetwork takes from the monitor id, so two wrappers
            // of the same record are equal.
            return ((MonitorItem) obj).tag.equals(tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every item, which stays consistent with tag-based equals.
        return 1;
    }
    /**
     * Only "IMG" gives the photo suffix; "VIDEO", any other type, null or empty all give the video
     * suffix.
     */
    public String getMediaTypeTxt(){
        if (!TextUtils.isEmpty(type)) {
            if (!type.equals("VIDEO")) {

                if (type.equals("IMG")) {
                    return "张图片";

                }
            }
        }
           return "个视频";

    }

    /**
     * Reads the type from the monitor record rather than the type field; an unknown or empty type
     * gives an empty string.
     */
    public String getMonitorTypeTxt() {
        String remoteType = monitor.getMediaType();
        if (!TextUtils.isEmpty(remoteType)) {
            if (remoteType.equals("VIDEO")) {
                return "远程录制";
            } else if (remoteType.equals("IMG")) {
                return "远程拍照";
            }
        }
        return "";
    }

    /**
     * True only when urls is non-empty and every entry has both url and thumbnailUrl set; for
     * example, entries [complete, missing thumbnail, complete] give false, because once false the
     * later entries cannot turn it back.
     */
    public boolean isReady() {
        boolean isReady = false;
        if (monitor != null && monitor.urls != null && monitor.urls.size() > 0) {
            isReady = true;
            for (ApiResponse.UrlInfo urlInfo : monitor.urls) {
                if (isReady == true) {
                    if (!TextUtils.isEmpty(urlInfo.url) && !TextUtils.isEmpty(urlInfo.thumbnailUrl)) {
                        isReady = true;
                    } else {
                        isReady = false;
                    }
                }
            }
        }
        return isReady;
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
        // Compares o against this rather than the reverse, so sorting puts later timestamps first.
        return o.monitor.timestamp.compareTo(monitor.timestamp);
    }
}
