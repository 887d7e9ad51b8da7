/*
 * Holds the state of one downloadable media file: its remote URL, the local path it is saved to,
 * byte counts, a message and a STATUS that the downloader and manager change as the file moves
 * between REMOTE, PENDING, DOWNLOADING, ERROR and LOCAL. The list factory turns API URL entries
 * into items and marks each one LOCAL when its local file already exists, so files already on disk
 * need no download.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.downloader;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadItem {
    public static enum STATUS {
        REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL
    }

    private static final String SEPARATOR = "_tima_";
    public String tag;
    public String subId;
    public STATUS status;
    public String remote;
    public String local;
    public String thumbnail;
    public long size;
    public long current;
    public long displaySize;
    public String msg;

    /**
     * Joins a folder prefix chosen by type with the timestamp, SEPARATOR and file name. For
     * example, type VIDEO, timestamp T1 and name a.mp4 give VIDEO_PATH + "T1" + SEPARATOR +
     * "a.mp4". An empty type returns an empty path, and any type other than VIDEO or IMG gets no
     * prefix.
     */
    private static String buildLocalPath(String type, String timestamp, String name) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        String prefix = "";
        switch (type) {
            case "VIDEO":
                prefix = Integration.VIDEO_PATH;
                break;
            case "IMG":
                prefix = Integration.PHOTO_PAHT;
                break;
        }
        return prefix + timestamp + SEPARATOR + name;
    }

    public static DownloadItem create(String tag, String remote, String local, STATUS status) {
        DownloadItem item = new DownloadItem();
        item.tag = tag;
        item.remote = remote;
        item.local = local;
        item.status = status;
        return item;
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remote + '\'' +
                ", local='" + local + '\'' +
                ", size=" + size +
                ", current=" + current +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Every item in the result takes the given type as its tag, so items built from one call share
     * a tag. A null list gives an empty list.
     */
    public static List<DownloadItem> create(String type, String timestamp, List<ApiResponse.UrlInfo> data) {
        ArrayList<DownloadItem> result = new ArrayList<>();
        if (data != null) {
            for (ApiResponse.UrlInfo info : data) {
                DownloadItem item = new DownloadItem();
                item.tag = type;
                item.subId = String.valueOf(info.id);
                item.remote = info.url;
                item.displaySize = info.size;
                item.local = buildLocalPath(info.type, timestamp, Utils.nameFromUrl(item.remote));
                item.thumbnail = info.thumbnailUrl;
                // The status depends only on whether a file exists at the computed local path when
                // the item is created.
                item.status = new File(item.local).exists() ? STATUS.LOCAL : STATUS.REMOTE;
                result.add(item);
            }
        }
        return result;
    }
}
