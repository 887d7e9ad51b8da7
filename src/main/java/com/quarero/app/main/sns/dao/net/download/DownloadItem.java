/*
 * Holds one download's addresses, byte counts, status and error text as public fields, and joins
 * them all into one line in toString for logging.
 */
package com.quarero.app.main.sns.dao.net.download;

/**
 * Mutable state for one download. Downloader writes status, sizes and message from the OkHttp
 * callback thread.
 */
public class DownloadItem {
    public String remoteUrl;
    public String localPath;
    public long totalSize;
    /**
     * Counts bytes already in the .tmp cache plus those written from the current response, e.g.
     * 4096 cached and 1000 copied gives 5096.
     */
    public long currentBytes;
    public String tag;
    public DownloadStatus status;
    public String message;

    @Override
    public String toString() {
        return "DownloadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remoteUrl + '\'' +
                ", local='" + localPath + '\'' +
                ", size=" + totalSize +
                ", current=" + currentBytes +
                ", msg='" + message + '\'' +
                '}';
    }

    public static enum DownloadStatus {
        REMOTE, PENDING, DOWNLOADING, ERROR, LOCAL
    }
}
