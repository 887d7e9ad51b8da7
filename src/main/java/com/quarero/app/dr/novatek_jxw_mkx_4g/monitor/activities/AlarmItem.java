/*
 * Holds one alarm for the monitor screens. fromNetwork builds it from an API alarm, adding a
 * formatted date, media type, id tag and the per-file download items. isReady decides whether
 * every media URL and thumbnail has arrived, and that sets the initial iStatus. Items are equal
 * when their tags match, and they sort by timestamp string with larger values first.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;

import java.util.List;

public class AlarmItem implements Comparable<AlarmItem> {
    public ApiResponse.Alarm alarm;

    public String date;

    public String address;

    public String type;

    public String tag;

    public List<DownloadItem> downloadList;

    public DownloadItem file;

    public boolean newFlag;

    /**
     * Starts as I_STATUS_FETCHING (-1); fromNetwork switches it to I_STATUS_NORMAL only when
     * isReady returns true.
     */
    public int iStatus = I_STATUS_FETCHING;


    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;

    public static AlarmItem fromNetwork(ApiResponse.Alarm alarm) {
        AlarmItem item = new AlarmItem();
        item.alarm = alarm;
        item.date = Utils.dateChinese(Utils.parseLong(alarm.timestamp));
        item.type = alarm.getMediaType();
        item.tag = String.valueOf(alarm.id);
        // The alarm id as text is used both as the tag and as the key given, with the timestamp
        // and URLs, to build the download list.
        item.downloadList = DownloadItem.create(String.valueOf(alarm.id), alarm.timestamp, alarm.urls);
        item.iStatus = item.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlarmItem) {
            return ((AlarmItem) obj).tag.equals(tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash puts every item in one bucket, so hashed collections fall back entirely
        // on equals, which compares tags.
        return 1;
    }


    public String getMediaTypeTxt() {
        // A null, empty, "VIDEO" or unknown type gives the video unit word; only "IMG" gives the
        // picture word.
        return (TextUtils.isEmpty(type) || type.equals("VIDEO"))
                ? "个视频" : (type.equals("IMG") ? "张图片" : "个视频");
    }

    public boolean isReady() {
        boolean ready = false;

        // With no alarm, no URL list or an empty list the item is not ready. Otherwise a single
        // entry missing its url or thumbnailUrl is enough to make it not ready.
        if (this.alarm != null && this.alarm.urls != null && this.alarm.urls.size() > 0) {
            ready = true;

            for (ApiResponse.UrlInfo info : this.alarm.urls) {
                if (TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.thumbnailUrl)) {
                    ready = false;
                    break;
                }
            }

        }
        return ready;
    }

    public boolean isValidLocation() {
        return alarm.isValidLocation();
    }

    @Override
    public String toString() {
        return "AlarmItem{" +
                "alarm=" + alarm +
                ", address='" + address + '\'' +
                ", tag='" + tag + '\'' +
                ", file=" + file +
                ", iStatus=" + iStatus +
                '}';
    }

    @Override
    public int compareTo(AlarmItem obj) {
        // Compares the argument's timestamp string to this one's, reversing natural order, so a
        // sort puts larger timestamps first; e.g. "1700" comes before "1600".
        return obj.alarm.timestamp.compareTo(this.alarm.timestamp);
    }
}
