/*
 * Holds the state of one file transfer in mutable public fields that the downloader and manager
 * read and write: remote URL, local path, byte counts, status and message. Items are built either
 * one at a time or in a batch from API url entries. For batch items, the local path is derived
 * from the entry's media type, a timestamp and the file name taken from the URL, and any item
 * whose local file already exists starts as LOCAL.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务
 */
public class DownloadItem {

    /**
     * Joins the timestamp and file name in a local name; for example, timestamp "123" and name
     * "a.mp4" of a VIDEO entry give VIDEO_PATH + "123_tima_a.mp4".
     */
    private static final String TAG_SEPARATOR = "_tima_";

    public String tag;
    public STATUS status;
    public String remote;
    public String local;
    /**
     * Total expected bytes and bytes written so far; both are set only while copying and include
     * bytes resumed from an earlier partial file.
     */
    public long size;
    public long current;
    public String msg;
    /**
     * Size reported by the API entry, kept apart from size, which stays 0 until a download runs.
     */
    public long displaySize;
    public String thumbnail;
    public String subId;

    public static DownloadItem create(String tag, String remote, String local, STATUS status) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.tag = tag;
        downloadItem.remote = remote;
        downloadItem.local = local;
        downloadItem.status = status;
        return downloadItem;
    }

    /**
     * A null list yields an empty list, and every item gets the same group tag, so tag alone does
     * not single out one item.
     */
    public static List<DownloadItem> create(String group, String timestamp, List<ApiResponse.UrlInfo> urlInfoList) {
        List<DownloadItem> downloadItemList = new ArrayList<>();
        if (urlInfoList != null) {
            for (ApiResponse.UrlInfo urlInfo : urlInfoList) {
                DownloadItem item = new DownloadItem();
                item.tag = group;
                item.subId = String.valueOf(urlInfo.id);
                item.remote = urlInfo.url;
                item.displaySize = urlInfo.size;
                item.local = buildLocalPath(urlInfo.type, timestamp, Utils.nameFromUrl(item.remote));
                item.thumbnail = urlInfo.thumbnailUrl;
                File localFile = new File(item.local);
                // Existence is checked once, at creation; later deletion of the file does not
                // change the status.
                item.status = localFile.exists() ? STATUS.LOCAL : STATUS.REMOTE;
                downloadItemList.add(item);
            }
        }
        return downloadItemList;
    }

    /**
     * An empty type yields an empty path, and a type other than IMG or VIDEO leaves the directory
     * prefix empty.
     */
    private static String buildLocalPath(String type, String timestamp, String remote) {
        if (!TextUtils.isEmpty(type)) {
            String path = "";
            switch (type) {
                case "IMG":
                    path = Integration.PHOTO_PAHT;
                    break;
                case "VIDEO":
                    path = Integration.VIDEO_PATH;
                    break;
            }
            return path + timestamp + TAG_SEPARATOR + remote;
        }
        return "";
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
     * Normal flow is REMOTE, then PENDING on add, then DOWNLOADING, then LOCAL or ERROR; stopping
     * resets anything not LOCAL back to REMOTE.
     */
    public enum STATUS {
        REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL
    }
}
