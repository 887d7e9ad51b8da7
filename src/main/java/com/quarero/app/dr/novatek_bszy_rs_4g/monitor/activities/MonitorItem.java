/*
 * Wraps one ApiResponse.Monitor record for the monitor screens. fromNetwork derives the display
 * date, media type, tag and download list, and marks the item as fetching unless every URL entry
 * has both a url and a thumbnail. Identity rests on tag: equals compares tags, hashCode is
 * constant, and compareTo orders records by timestamp with the greater first. The text helpers map
 * the "VIDEO" and "IMG" types to labels.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;

import java.util.List;

/**
 * 远程文件实体类
 */
public class MonitorItem implements Comparable<MonitorItem> {

    /**
     * Status codes for iStatus; fromNetwork itself sets only NORMAL or FETCHING.
     */
    public static final int I_STATUS_NORMAL = 0;
    public static final int I_STATUS_DOWNLOAD_WAITING = 1;
    public static final int I_STATUS_DOWNLOADING = 2;
    public static final int I_STATUS_DOWNLOADED = 3;
    public static final int I_STATUS_FETCHING = -1;

    /**
     * 原始对象
     */
    public ApiResponse.Monitor monitor;
    /**
     * 日期
     */
    public String date;
    /**
     * 定位信息
     */
    public String address;
    /**
     * 类型
     */
    public String type;
    /**
     * 是否是新的
     */
    public boolean newFlag;
    /**
     * 标签，用于比对
     */
    public String tag;
    /**
     * 下载文件
     */
    public DownloadItem file;
    /**
     * 下载列表
     */
    public List<DownloadItem> downloadList;
    /**
     * 当前状态
     */
    public int iStatus = I_STATUS_FETCHING;

    /**
     * monitor is assigned first because isReady, called at the end, reads monitor.urls.
     */
    public static MonitorItem fromNetwork(ApiResponse.Monitor item) {
        MonitorItem monitorItem = new MonitorItem();
        monitorItem.monitor = item;
        monitorItem.date = Utils.dateChinese(Utils.parseLong(item.timestamp));
        monitorItem.type = item.getMediaType();
        monitorItem.tag = String.valueOf(item.id);
        monitorItem.downloadList = DownloadItem.create(String.valueOf(item.id), item.timestamp, item.urls);
        //默认是正在准备中
        monitorItem.iStatus = monitorItem.isReady() ? I_STATUS_NORMAL : I_STATUS_FETCHING;
        return monitorItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MonitorItem) {
            // Two items are equal exactly when their tags, the record id as text, are equal.
            return ((MonitorItem) obj).tag.equals(tag);
        }
        return false;
    }

    /**
     * "VIDEO" and any unknown, null or empty type give the video count suffix; only "IMG" gives
     * the picture suffix.
     */
    public String getMediaTypeTxt() {
        String title = "个视频";
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("VIDEO")) {
                title = "个视频";
            } else if (type.equals("IMG")) {
                title = "张图片";
            }
        }
        return title;
    }

    /**
     * Reads the type from the raw monitor rather than the type field; an unrecognised or empty
     * type gives an empty string.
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
     * False when the monitor or its URL list is missing or empty, or when any entry lacks a url or
     * a thumbnail; for three entries where the second has no thumbnail, the loop stops there and
     * returns false.
     */
    public boolean isReady() {
        boolean ready = true;
        if (monitor != null && monitor.urls != null && monitor.urls.size() > 0) {
            for (ApiResponse.UrlInfo item : monitor.urls) {
                if (TextUtils.isEmpty(item.url) || TextUtils.isEmpty(item.thumbnailUrl)) {
                    ready = false;
                    break;
                }
            }
        } else {
            //monitor为空，或者url列表为空
            ready = false;
        }
        return ready;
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
    public int compareTo(@NonNull MonitorItem o) {
        // The arguments are reversed, so the record whose timestamp compares greater sorts first.
        return o.monitor.timestamp.compareTo(monitor.timestamp);
    }


    @Override
    public int hashCode() {
        // A constant hash is always consistent with the tag-based equals; all items share one
        // bucket, so hash collections decide membership through equals.
        return 1;
    }
}
