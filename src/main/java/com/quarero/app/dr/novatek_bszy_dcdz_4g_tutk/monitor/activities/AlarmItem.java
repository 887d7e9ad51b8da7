/*
 * Wraps one alarm from the network response for display and download. fromNetwork derives the date
 * text, media type, id tag and download list from the response, and sets the status from whether
 * every media URL is complete. Two items are equal when their tags, the alarm ids, match. Sorting
 * puts the larger timestamp string first.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;

import java.util.List;

public class AlarmItem implements Comparable<AlarmItem> {

    /**
     * Item status values. New items start as fetching until isReady passes.
     */
    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;


    public ApiResponse.Alarm alarm;
    public String date;
    public String address;
    public String type;
    public String tag;
    public DownloadItem file;

    public List<DownloadItem> downloadList;

    public int iStatus = I_STATUS_FETCHING;

    public boolean newFlag;

    /**
     * Fills every field except address, file and newFlag, which stay unset.
     */
    public static AlarmItem fromNetwork(ApiResponse.Alarm alarm) {
        AlarmItem alarmItem = new AlarmItem();
        alarmItem.alarm = alarm;
        alarmItem.date = Utils.dateChinese(Utils.parseLong(alarm.timestamp));
        alarmItem.type = alarm.getMediaType();
        alarmItem.tag = String.valueOf(alarm.id);
        alarmItem.downloadList = DownloadItem.create(String.valueOf(alarm.id), alarm.timestamp, alarm.urls);
        // Starts as normal only when every media entry has both URLs; otherwise it stays fetching.
        alarmItem.iStatus = alarmItem.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return alarmItem;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject instanceof AlarmItem) {
            // Equality depends only on the tag, so two wrappers of the same alarm id are equal
            // even when their other fields differ.
            return ((AlarmItem) otherObject).tag.equals(this.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with the tag-based equals, because equal items always share it.
        return 1;
    }

    /**
     * Returns the Chinese count suffix for the media kind. An empty or unknown type falls back to
     * the video suffix.
     */
    public String getMediaTypeTxt() {
        if (!TextUtils.isEmpty(this.type)) {
            if (type.equals("VIDEO")) {
                return "个视频";
            } else if (type.equals("IMG")) {
                return "张图片";
            }
        }
        return "个视频";
    }

    /**
     * Needs at least one URL entry, and every entry needs a non-empty url and thumbnailUrl. For
     * example, with two entries where the second lacks a thumbnail, the result is false; an empty
     * list also gives false.
     */
    public boolean isReady() {
        if (alarm != null && alarm.urls != null && alarm.urls.size() > 0) {
            boolean ready = false;
            for (ApiResponse.UrlInfo urlInfo : alarm.urls) {
                if (TextUtils.isEmpty(urlInfo.url) || TextUtils.isEmpty(urlInfo.thumbnailUrl)) {
                    return false;
                } else {
                    ready = true;
                }
            }
            return ready;
        }
        return false;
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

    /**
     * Compares in reverse, another against this, so sorting orders items by timestamp string from
     * largest to smallest.
     */
    @Override
    public int compareTo(AlarmItem another) {
        return another.alarm.timestamp.compareTo(this.alarm.timestamp);
    }
}
