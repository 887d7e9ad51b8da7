/*
 * Downloads one item's remote URL through a shared OkHttp client into a ".tmp" file next to the
 * local path, then renames that file into place. start() sends an asynchronous request and adds a
 * Range header to resume from the temp file's length. The callback writes or appends depending on
 * a 200 or 206 reply, updates item.current, size and status while copying, and reports each change
 * through DownloaderListener. stop() cancels the call and clears it, and isStopped() reads that to
 * tell a user cancel from a real I/O failure. A listener must be set before start() or stop(),
 * since both call it directly.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.apkupgrade.utils.download.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {

    private static final int CONNECT_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;
    /**
     * One client serves every downloader, with 60-second connect, write and read timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build();

    private static final String FILE_TAG = "Downloader.java";

    private String url;

    public DownloadItem item;

    private File targetFile;
    /**
     * Partial data lives here; its length is the resume offset, and it only becomes targetFile
     * after a complete copy.
     */
    private File cacheFile;

    /**
     * Set by start() and cleared only by stop(), so finishing normally leaves it non-null; access
     * goes through synchronized methods.
     */
    private Call call;

    private DownloaderListener listener;

    public Downloader(DownloadItem downloadItem) {
        LogUtils.d(FILE_TAG, "Downloader->Download, item:" + downloadItem);
        if (downloadItem == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        } else {
            this.item = downloadItem;
            url = item.remote;
            cacheFile = new File(item.local + ".tmp");
            targetFile = new File(item.local);
        }
    }

    public synchronized boolean isStopped() {
        return call == null;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        LogUtils.d(FILE_TAG, "Downloader->start, item:" + item);

        // The file is already on disk, so success and stop are reported without any network
        // request, and the manager removes this downloader.
        if (targetFile.exists()) {
            LogUtils.d(FILE_TAG, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return;
        }

        Request request;

        // For example, a 1000-byte temp file sends "Range: bytes=1000-"; a 206 reply is appended,
        // while a 200 reply means the range was ignored and the file is rewritten.
        if (cacheFile.exists()) {
            LogUtils.d(FILE_TAG, "Downloader->start, url:" + url + ", cache:" + cacheFile + "Cache file found, try to use cache:" + cacheFile.getAbsolutePath() + ", cacheLen:" + cacheFile.length());
            long cacheLen = cacheFile.length();
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .header("Range", "bytes=" + cacheLen + "-")
                    .build();
        } else {
            LogUtils.d(FILE_TAG, "Downloader->start, url:" + url + ", cache:" + cacheFile + "Cache not found");
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .build();
        }
        call = CLIENT.newCall(request);

        // The callbacks run on an OkHttp thread, not on the caller of start().
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d(FILE_TAG, "Downloader->onFailure,exception:" + e.getMessage());
                // A call cancelled by stop() has already had onStop reported there, so nothing
                // more is sent.
                if (call.isCanceled()) {
                    return;
                }
                item.status = DownloadItem.STATUS.ERROR;
                item.msg = "Download file failed(Connecting):" + e.getMessage();
                listener.onError(Downloader.this);
                listener.onStop(Downloader.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onStart fires before the status code is checked, so rejected replies also
                // briefly show DOWNLOADING.
                item.status = DownloadItem.STATUS.DOWNLOADING;
                listener.onStart(Downloader.this);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    long cacheLen = 0;
                    int code = response.code();
                    LogUtils.d(FILE_TAG, "Downloader->onResponse, code:" + code);

                    if (code == 200) {
                        outputStream = new FileOutputStream(cacheFile, false);
                    } else if (code == 206) {
                        cacheLen = cacheFile.length();
                        outputStream = new FileOutputStream(cacheFile, true);
                    } else {
                        item.msg = "Server response:" + code;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }
                    ResponseBody body = response.body();
                    // Only the top-level type is compared, so "video/mp4" gives "video"; a missing
                    // content type becomes "" and is rejected.
                    String contentType = body.contentType() == null ? "" : body.contentType().type();
                    if (!contentType.equalsIgnoreCase("video") && !contentType.equalsIgnoreCase("image") && !contentType.equalsIgnoreCase("application")) {
                        item.msg = "Unknown media file type:" + contentType;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }
                    // For a 206 reply the body length covers only the remaining bytes; for
                    // example, 1000 cached plus a 4000-byte body gives a total of 5000.
                    long total = body.contentLength() + cacheLen;
                    inputStream = body.byteStream();
                    LogUtils.d(FILE_TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);
                    // Copies that the anonymous listener below can capture.
                    long finalCacheLen = cacheLen;
                    long finalTotal = total;
                    StreamCopyUtils.copy(inputStream, outputStream, new StreamCopyUtils.Listener() {
                        public double lastPercent = 0;

                        @Override
                        public void onBytesCopied(long len) {
                            LogUtils.d(FILE_TAG, "Downloader->onBytesCopied, cacheLen:" + finalCacheLen + ", len:" + len + ", total:" + finalTotal);
                            item.current = finalCacheLen + len;
                            item.size = finalTotal;
                            // After stop() clears the call, byte counts keep updating, but no
                            // progress events are sent.
                            if (Downloader.this.call != null && !Downloader.this.call.isCanceled()) {
                                item.status = DownloadItem.STATUS.DOWNLOADING;
                                // With a total of 5000 and current at 1100, percent is 22; an
                                // event fires only when percent is more than one point past the
                                // last reported value, which caps events at roughly 100.
                                double percent = item.current * 100.F / finalTotal;
                                if (percent - lastPercent > 1) {
                                    listener.onProgress(Downloader.this);
                                    lastPercent = percent;
                                }
                            }
                        }
                    });
                    // The rename happens only after the whole body has been copied; if it fails,
                    // the temp file keeps the data.
                    if (cacheFile.renameTo(targetFile)) {
                        item.status = DownloadItem.STATUS.LOCAL;
                        listener.onSuccess(Downloader.this);
                    } else {
                        item.msg = "Rename Cache Error!";
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // stop() has already cleared the call, so an exception caused by cancelling is
                    // logged rather than reported as ERROR.
                    if (isStopped()) {
                        LogUtils.d(FILE_TAG, "Downloader->IOException,exception: User canceled!");
                    } else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        LogUtils.d(FILE_TAG, "Downloader->IOException,exception:" + e.getMessage());
                    }
                } finally {
                    // This runs after the early returns too, so onStop always reaches the manager
                    // and the downloader is removed.
                    Closeables.close(outputStream);
                    Closeables.close(inputStream);
                    listener.onStop(Downloader.this);
                    LogUtils.d(FILE_TAG, "Downloader->finally---------------Done!");
                }

            }
        });
    }

    /**
     * Resetting a non-LOCAL status to REMOTE lets the item be added again; onStop is reported even
     * if the call had already finished.
     */
    public synchronized void stop() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
        if (item.status != DownloadItem.STATUS.LOCAL) {
            item.status = DownloadItem.STATUS.REMOTE;
        }
        listener.onStop(this);
    }

    public interface DownloaderListener {

        void onProgress(Downloader downloader);

        void onStart(Downloader downloader);

        void onStop(Downloader downloader);

        void onSuccess(Downloader downloader);

        void onError(Downloader downloader);
    }
}
