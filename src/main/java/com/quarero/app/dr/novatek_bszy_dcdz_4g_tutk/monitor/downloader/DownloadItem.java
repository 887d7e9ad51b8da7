/*
 * Holds the state of one downloadable file and builds items from API URL lists. The list factory
 * builds each item's local path from the media type, a timestamp and the URL's file name. It marks
 * the item LOCAL when that file already exists, otherwise REMOTE. Downloader and DownloaderManager
 * then update status, size, current and msg as a download goes on.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadItem {

    /**
     * REMOTE means the file is not on disk. The manager sets PENDING when queued and DOWNLOADING
     * when started. The downloader sets ERROR after a failure and LOCAL once the file sits at the
     * local path.
     */
    public enum STATUS {
        REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL
    }

    /**
     * Joins the timestamp and the file name inside a local path.
     */
    private static final String SEPARATOR = "_tima_";

    /**
     * VIDEO and IMG get their directory as a prefix; any other non-empty type gets no prefix, and
     * a null or empty type yields an empty string. Example: type VIDEO, ts 123 and filename a.mp4
     * give VIDEO_PATH followed by 123_tima_a.mp4.
     */
    private static String buildLocalPath(String type, String ts, String filename) {
        String path = "";
        if(!TextUtils.isEmpty(type)) {
            switch (type) {
                case "VIDEO":
                    path = Integration.VIDEO_PATH;
                    break;
                case "IMG":
                    path = Integration.PHOTO_PAHT;
                    break;
            }
            path += ts + SEPARATOR + filename;
        }
        return path;
    }

    public static DownloadItem create(String tag, String remote, String local, STATUS status) {
        DownloadItem item = new DownloadItem();
        item.tag = tag;
        item.remote = remote;
        item.local = local;
        item.status = status;
        return item;
    }

    /**
     * Returns an empty list for null urls; all items share the given tag and differ by subId, the
     * info id as text.
     */
    public static List<DownloadItem> create(String tag, String ts, List<ApiResponse.UrlInfo> urls) {
        List<DownloadItem> list = new ArrayList<>();
        if(urls != null) {
            for (ApiResponse.UrlInfo info : urls) {
                DownloadItem item = new DownloadItem();
                item.tag = tag;
                item.subId = String.valueOf(info.id);
                item.remote = info.url;
                item.displaySize = info.size;
                item.local = buildLocalPath(info.type, ts, Utils.nameFromUrl(item.remote));
                item.thumbnail = info.thumbnailUrl;
                // A file already saved under the derived path shows as LOCAL, so it is not
                // downloaded again.
                item.status = new File(item.local).exists() ? STATUS.LOCAL : STATUS.REMOTE;
                list.add(item);
            }
        }
       return list;
    }

    /**
     * Item tag for user use
     */
    public String tag;

    /**
     * Item subId for user use
     */
    public String subId;

    /**
     * File url
     */
    public String remote;


    /**
     * Local path for incoming file
     */
    public String local;

    /**
     * Thumbnail for display
     */
    public String thumbnail;

    /**
     * Download file size(bytes)
     */
    public long size;

    /**
     * Display file size
     */
    public long displaySize;

    /**
     * Current downloaded bytes
     */
    public long current;

    /**
     * Tag for download state
     */
    public STATUS status;

    /**
     * Message describing the last error
     */
    public String msg;

    /**
     * Leaves out subId, thumbnail and displaySize.
     */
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
}
