/*
 * Wraps one alarm from the API as a displayable item. fromNetwork derives the display date, media
 * type, tag and one download item per URL, and marks the item ready or still fetching depending on
 * whether every URL is complete. Equality rests on tag alone, and sorting puts newer timestamps
 * first.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;

import java.util.List;

public class AlarmItem implements Comparable<AlarmItem>{
    /**
     * Status codes for iStatus; fromNetwork assigns only FETCHING or NORMAL, and the download
     * codes are set elsewhere.
     */
    public static final int I_STATUS_FETCHING = -1;
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;
    public String date;
    public String address;
    public String type;
    public ApiResponse.Alarm alarm;
    /**
     * The alarm id as a string and the only field equals compares.
     */
    public String tag;
    public DownloadItem file;
    public boolean newFlag;
    public int iStatus = I_STATUS_FETCHING;
    public List<DownloadItem> downloadList;

    public static AlarmItem fromNetwork(ApiResponse.Alarm alarm) {
        AlarmItem item = new AlarmItem();
        item.alarm = alarm;
        item.date = Utils.dateChinese(Utils.parseLong(alarm.timestamp));
        item.type = alarm.getMediaType();
        item.tag = String.valueOf(alarm.id);
        item.downloadList = DownloadItem.create(String.valueOf(alarm.id), alarm.timestamp, alarm.urls);
        // An alarm whose URLs are not all complete is marked as still fetching.
        item.iStatus = item.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AlarmItem && ((AlarmItem) obj).tag.equals(tag);
    }

    public String getMediaTypeTxt() {
        // "VIDEO" gives the video unit and "IMG" the picture unit; an empty, null or other type
        // falls back to the video unit.
        return TextUtils.isEmpty(type) ? "个视频" : (type.equals("VIDEO") ? "个视频" : type.equals("IMG") ? "张图片" : "个视频");
    }

    public boolean isReady() {
        // True only when there is at least one URL and every entry has both a media URL and a
        // thumbnail URL; a single incomplete entry makes it false.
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

    public boolean isValidLocation(){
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
    public int hashCode() {
        // A constant keeps hashCode consistent with the tag-only equals, so items that are equal
        // always hash alike.
        return 1;
    }

    @Override
    public int compareTo(AlarmItem o) {
        // The argument order is swapped to sort newest first. Timestamps are compared as strings,
        // which matches numeric order only at equal length: "1700000100" sorts before
        // "1700000000".
        return o.alarm.timestamp.compareTo(alarm.timestamp);
    }
}
