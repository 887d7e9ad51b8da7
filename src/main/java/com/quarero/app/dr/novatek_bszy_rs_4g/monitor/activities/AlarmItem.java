/*
 * Holds one network alarm together with its per-file download list and display fields, and defines
 * identity and order for alarm lists. fromNetwork fills the date, type, tag and download list from
 * the response. It marks the item NORMAL when every media entry has both a file URL and a
 * thumbnail URL, and FETCHING otherwise. Equality goes by tag alone, and sorting puts larger
 * timestamp strings first.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;

import java.util.List;

public class AlarmItem implements Comparable<AlarmItem> {
    public ApiResponse.Alarm alarm;
    public List<DownloadItem> downloadList;
    public String date;
    public String address;
    public String type;
    public String tag;
    public boolean newFlag;
    public DownloadItem file;

    /**
     * Of these states, fromNetwork sets only FETCHING or NORMAL.
     */
    public final static int I_STATUS_FETCHING = -1;
    public final static int I_STATUS_NORMAL = 0;
    public final static int I_STATUS_DOWNLOAD_WAITING = 1;
    public final static int I_STATUS_DOWNLOADING = 2;
    public final static int I_STATUS_DOWNLOADED = 3;

    public int iStatus = I_STATUS_FETCHING;

    public static AlarmItem fromNetwork(ApiResponse.Alarm alarm) {
        AlarmItem item = new AlarmItem();
        item.alarm = alarm;
        item.date = Utils.dateChinese(Utils.parseLong(alarm.timestamp));
        item.type = alarm.getMediaType();
        // The tag is the alarm id as a string, and it is the only field that equals compares.
        item.tag = String.valueOf(alarm.id);
        item.downloadList = DownloadItem.create(String.valueOf(alarm.id), alarm.timestamp, alarm.urls);
        item.iStatus = item.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return item;
    }

    @Override
    public boolean equals(final Object object) {
        final boolean isEqual;
        if (object instanceof AlarmItem) {
            final AlarmItem other = (AlarmItem) object;
            isEqual = other.tag.equals(this.tag);
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * A constant hash keeps hashing consistent with tag-based equality, since equal items always
     * hash alike.
     */
    @Override
    public int hashCode() {
        return 1;
    }

    /**
     * A null, empty, "VIDEO" or unrecognised type gives the video unit word; only "IMG" gives the
     * picture unit word.
     */
    public String getMediaTypeTxt() {
        if (TextUtils.isEmpty(type) || type.equals("VIDEO")) {
            return "个视频";
        }
        if (type.equals("IMG")) {
            return "张图片";
        }
        return "个视频";
    }

    /**
     * True only when the URL list is non-empty and every entry has both a URL and a thumbnail URL.
     * The first incomplete entry returns false, and a null or empty list stays false.
     */
    public boolean isReady() {
        boolean ready = false;
        if (alarm != null && alarm.urls != null && alarm.urls.size() > 0) {
            for (ApiResponse.UrlInfo info : alarm.urls) {
                if (!TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.thumbnailUrl)) {
                    ready = true;
                } else {
                    return false;
                }
            }
        }
        return ready;
    }

    public boolean isValidLocation() {
        // Needs alarm to be non-null; the check itself is left to the alarm object.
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
    public int compareTo(AlarmItem o) {
        return o.alarm.timestamp.compareTo(this.alarm.timestamp);
    }

}
