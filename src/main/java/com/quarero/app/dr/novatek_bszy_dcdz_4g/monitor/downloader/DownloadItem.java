/*
 * Describes one downloadable file: its remote URL, local destination path, sizes, progress
 * counters, message and a status. Items are built either from explicit fields or from a list of
 * URL info records. In the second case the local path is derived from the record's type, and an
 * item starts as LOCAL when that file already exists on disk, otherwise as REMOTE.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DownloadItem {
    // Joins the prefix and the file name inside the generated local file name.
    private static final String SEPARATOR = "_tima_";
    // Size reported by the URL info record; size and current are not set by either factory here.
    public long displaySize;
    public String local;
    public String tag;
    public String thumbnail;
    public String subId;
    public long current;
    public String msg;
    public String remote;
    public long size;
    public STATUS status;

    /*
     * 构建本地下载路径
     */
    private static String buildLocalPath(String type, String uuid, String url) {
        // Stays empty when type is null or empty, so such items get "" as their local path.
        String path = "";
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "VIDEO":
                    path = Integration.VIDEO_PATH;
                    break;

                case "IMG":
                    path = Integration.PHOTO_PAHT;
                    break;
            }

            // The name is prefixed with the directory only for VIDEO or IMG; any other non-empty
            // type yields just uuid + SEPARATOR + url. Example: type "VIDEO", uuid "p1", url
            // "a.mp4" gives VIDEO_PATH + "p1_tima_a.mp4".
            return path + uuid + SEPARATOR + url;
        }

        return path;
    }

    /*
     * 根据给定的字段创建一个DownloadItem
     */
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

    /*
     * 通过下载Url信息创建一个DownloadItem
     */

    public static List<DownloadItem> create(String uuid, String panel, List<ApiResponse.UrlInfo> urls) {
        List<DownloadItem> downloads = new ArrayList<>();
        // A null list yields an empty list rather than null.
        if (urls != null) {
            for (ApiResponse.UrlInfo info : urls) {
                DownloadItem item = new DownloadItem();
                item.tag = uuid;
                item.subId = String.valueOf(info.id);
                String url = item.remote = info.url;
                item.displaySize = info.size;
                // The panel value is passed as the prefix argument, so the file name is keyed by
                // panel, not by the uuid stored in tag.
                item.local = buildLocalPath(info.type, panel, Utils.nameFromUrl(url));
                item.thumbnail = info.thumbnailUrl;
                File local = new File(item.local);
                // The existence check decides the starting status.
                item.status = (local.exists() ? STATUS.LOCAL : STATUS.REMOTE);
                downloads.add(item);
            }
        }
        return downloads;
    }

    public enum STATUS {
        REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL
    }
}
