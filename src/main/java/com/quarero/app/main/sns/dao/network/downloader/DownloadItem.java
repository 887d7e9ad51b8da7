/*
 * Mutable record of one download: the downloader writes its status, progress and error message,
 * and the manager and its listeners read it. create fills in the identity, paths and starting
 * status only.
 */
package com.quarero.app.main.sns.dao.network.downloader;

public class DownloadItem {

    public enum STATUS {REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL}

    public String tag;
    public STATUS status;
    public String remote;
    public String local;
    /**
     * Expected total bytes, set while copying to the resumed cache length plus the response's
     * content length; current counts bytes on disk, including that cache.
     */
    public long size;
    public long current;
    public String msg; // For error

    public static DownloadItem create(String tag, String url, String local, STATUS status) {
        DownloadItem item = new DownloadItem();
        item.tag = tag;
        item.remote = url;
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
}
