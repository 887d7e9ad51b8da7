/*
 * Wraps one alarm from the server with display data: a Chinese date string, the media type, a tag
 * made from the alarm id and the list of downloadable files. fromNetwork builds it and sets
 * iStatus to NORMAL only when every media URL entry has both a file and a thumbnail address, else
 * FETCHING. Items are equal by tag and sort by descending timestamp string.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;

import java.util.List;

public class AlarmItem implements Comparable<AlarmItem> {

    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;

    /**
     * Holds one of the I_STATUS constants, starting at FETCHING.
     */
    public int iStatus = I_STATUS_FETCHING;
    public ApiResponse.Alarm alarm;
    public String address;
    public String date;
    public String type;
    public String tag;
    public DownloadItem file;

    public boolean isValidLocation() {
        return alarm.isValidLocation();
    }

    public boolean isReady() {
        // A null alarm, a null or empty URL list, or any entry missing its url or thumbnail makes
        // the item not ready.
        if (alarm != null && alarm.urls != null && alarm.urls.size() > 0) {
            for (ApiResponse.UrlInfo info : alarm.urls) {
                if (TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.thumbnailUrl)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean newFlag;
    public List<DownloadItem> downloadList;//照片或视频

    public static AlarmItem fromNetwork(ApiResponse.Alarm alarm) {
        AlarmItem item = new AlarmItem();
        item.alarm = alarm;
        item.date = Utils.dateChinese(Utils.parseLong(alarm.timestamp));
        item.type = alarm.getMediaType();
        item.tag = String.valueOf(alarm.id);
        // The download list is built from the alarm id, its raw timestamp and its URL entries.
        item.downloadList = DownloadItem.create(String.valueOf(alarm.id), alarm.timestamp, alarm.urls);

        item.iStatus = item.isReady() ? I_STATUS_NORMAL : AlarmItem.I_STATUS_FETCHING;

        return item;
    }

    public String getMediaTypeTxt() {
        // Only "IMG" gives the picture suffix; empty, "VIDEO" and any other type give the video
        // suffix.
        return TextUtils.isEmpty(type) ? "个视频" : (type.equals("VIDEO") ? "个视频" : (type.equals("IMG") ? "张图片" : "个视频"));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlarmItem) {
            return ((AlarmItem) obj).tag.equals(tag);
        }
        return false;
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
    public int hashCode() {
        // A constant hash stays consistent with the tag-based equals, since equal items always
        // hash alike.
        return 1;
    }

    @Override
    public int compareTo(AlarmItem o) {
        // Compares the argument's timestamp to this one's, which reverses the string order so
        // larger timestamps sort first; "200" comes before "100".
        return o.alarm.timestamp.compareTo(alarm.timestamp);
    }
}
