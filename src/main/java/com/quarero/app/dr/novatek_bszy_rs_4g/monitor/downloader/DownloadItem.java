/*
 * Describes one downloadable media file and builds these records from server URL lists. The list
 * factory derives each item's local path from its media type, booking value and URL file name. It
 * keeps that path only if it resolves inside the folder for that type, and marks the item LOCAL
 * when the file already exists, otherwise REMOTE. While a transfer runs, the download classes
 * change status, size, current and msg directly on these public fields.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader;

import android.text.TextUtils;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadItem {
    /**
     * Lifecycle states: REMOTE means not on the device, PENDING means queued, DOWNLOADING means a
     * transfer is in progress, ERROR means it failed with msg set, and LOCAL means the file is
     * present.
     */
    public enum STATUS {
        REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL
    }

    private static final String SEPARATOR = "_tima_";

    public String  tag;
    public String subId;
    public STATUS  status;
    public String  remote;
    public String thumbnail;
    public String  local;
    /**
     * Set during a transfer to the expected total in bytes, while displaySize keeps the size given
     * by the server list entry.
     */
    public long size;
    public long displaySize;
    public long current;
    public String msg;

    /**
     * For folder P, booking value B and file name N, the candidate is P + B + "_tima_" + N; it is
     * returned only when it passes isInsideFolder, otherwise "" is returned, as it is for an empty
     * type.
     */
    private static String buildLocalPath(String type, String bookedAt, String urlName) {
        String local = "";
        if (!TextUtils.isEmpty(type)) {
        	// Types other than IMG and VIDEO leave path empty, so the containment check is made
        	// against the process working directory.
        	String path = "";
            switch (type) {
                case "IMG":
                	path = Integration.PHOTO_PAHT;
                    break;
                case "VIDEO":
                	path = Integration.VIDEO_PATH;
                    break;
            }
            String candidate = path + bookedAt + SEPARATOR + urlName;
            if (isInsideFolder(path, candidate)) {
                local = candidate;
            }
        }
        return local;
    }

    /**
     * The base folder is the parent of path + SEPARATOR, which is the folder path names when path
     * ends in a separator. The candidate must canonicalise to somewhere under that folder, so a
     * name whose ".." segments resolve outside it is rejected. An IOException also rejects it.
     */
    private static boolean isInsideFolder(String path, String candidate) {
        try {
            File baseDir = new File(path + SEPARATOR).getAbsoluteFile().getParentFile();
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as ".../photo2/x" from passing a prefix
            // test against ".../photo".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(candidate).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public static DownloadItem create(String tag, String remote, String local, STATUS status) {
        DownloadItem item = new DownloadItem();
        item.tag = tag;
        item.remote =remote;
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

    public static List<DownloadItem> create(String tag, String bookedAt, List<ApiResponse.UrlInfo> urls) {
        List<DownloadItem> items = new ArrayList<>();
        if (urls != null) {
            for (ApiResponse.UrlInfo url : urls) {
                DownloadItem item = new DownloadItem();
                item.tag = tag;
                item.subId = String.valueOf(url.id);
                item.remote = url.url;
                item.displaySize = url.size;
                String urlName = Utils.nameFromUrl(item.remote);
                item.local =  buildLocalPath(url.type, bookedAt, urlName);
                item.thumbnail = url.thumbnailUrl;
                // The initial state comes only from whether the derived file already exists, so
                // files downloaded earlier show as LOCAL without a transfer.
                item.status = (new File(item.local).exists()) ? STATUS.LOCAL : STATUS.REMOTE;
                items.add(item);
            }
        }
        return items;
    }
}
