/*
 * Downloads one DownloadItem's remote URL to its local path through a shared OkHttp client with
 * 60-second timeouts, and resumes from a ".tmp" partial file when one exists. start() builds the
 * request, adding a Range header when partial data is present, and enqueues it. The OkHttp
 * callback thread then writes the body into the partial file, updates item.current, size, status
 * and msg, and reports each step through the DownloaderListener. The call field is shared by both
 * sides: stop() cancels and nulls it, and the callback checks it to tell a user stop from a real
 * failure. A listener must be set before start(), because every path calls it without a null
 * check.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.apkupgrade.utils.download.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {

    private static final String LOG_TAG= "Downloader.java";

    private static final int CONNECT_TIMEOUT_SECONDS = 60;
    private static final int WRITE_TIMEOUT_SECONDS = 60;
    private static final int READ_TIMEOUT_SECONDS = 60;
    /**
     * CLIENT is static, so every Downloader shares one connection pool and the same timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    public interface DownloaderListener {

        /**
         * 开始下载的回调
         */
        void onStart(Downloader flagDownloader);

        /**
         * 停止下载回调
         */
        void onStop(Downloader flagDownloader);

        /**
         * 下载成功的回调
         *
         */
        void onSuccess(Downloader flagDownloader);

        /**
         * 下载进度的回调
         */
        void onProgress(Downloader flagDownloader);

        /**
         * 下载异常的回调
         */
        void onError(Downloader flagDownloader);
    }


    public DownloadItem item;
    private String url;
    private DownloaderListener listener;
    /**
     * This field is non-null from start() until stop(), and isStopped() treats null as stopped, so
     * a Downloader that was never started also counts as stopped.
     */
    private Call call;

    /**
     * Partial data is kept in item.local plus ".tmp" and is renamed to targetFile only after the
     * whole body is copied, so an existing targetFile means the download finished.
     */
    private File cacheFile;
    private File targetFile;

    /**
     * Only a null item is rejected; remote and local are read once here, so changing the item
     * later does not move this download.
     */
    public Downloader(DownloadItem item) {
        LogUtils.d(LOG_TAG, "Downloader->Download, item:" + item);
        if(item == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }
        this.item = item;
        this.url = item.remote;
        cacheFile = new File(item.local + ".tmp");
        targetFile = new File(item.local);
    }

    public synchronized boolean isStopped() {
        return call == null;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        LogUtils.d(LOG_TAG, "Downloader->start, item:" + item);

        // A finished target skips the network: status becomes LOCAL, then onSuccess and onStop are
        // called, and no request is sent.
        if(targetFile.exists()) {
            LogUtils.d(LOG_TAG, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return; //already downloaded
        }

        Request request;
        // To resume, the request asks only for the bytes after the partial data; a 4096-byte cache
        // file gives the header "Range: bytes=4096-".
        if(cacheFile.exists()) {
            LogUtils.d(LOG_TAG, "Downloader->start, " +
                    "url:" + url + ", cache:" + cacheFile + "Cache file found, try to use cache:" + cacheFile.getAbsolutePath() + ", cacheLen:" + cacheFile.length());
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .header("Range", "bytes=" + cacheFile.length() + "-")
                    .build();
        } else {
            LogUtils.d(LOG_TAG, "Downloader->start, " +
                    "url:" + url + ", cache:" + cacheFile + "Cache not found");
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .build();
        }
        // The call is assigned before enqueue, so stop() can cancel it as soon as start() returns.
        call = CLIENT.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                exception.printStackTrace();

                LogUtils.d(LOG_TAG, "Downloader->onFailure," +
                        "exception:" + exception.getMessage());

                // A failure caused by cancel() is dropped, because stop() has already set the
                // status and called onStop.
                if (call.isCanceled()) {
                    return; //user canceled, stop() already reported
                }

                item.status = DownloadItem.STATUS.ERROR;
                item.msg = "Download file failed(Connecting):" + exception.getMessage();
                listener.onError(Downloader.this);
                listener.onStop(Downloader.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onStart fires for every response, including error status codes that are rejected
                // below.
                item.status = DownloadItem.STATUS.DOWNLOADING;
                listener.onStart(Downloader.this);

                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    long cacheLen = 0L;
                    int code = response.code();

                    LogUtils.d(LOG_TAG, "Downloader->onResponse," +
                            "code:" + code);

                    // A 206 means the server honoured the Range header, so new bytes are appended
                    // and counting starts at the cache length. A 200 means the full body is
                    // coming, so the cache file is truncated and counting starts at 0. Any other
                    // code reports an error, and the finally block still closes the streams and
                    // calls onStop.
                    switch (code) {
                        case 206:
                            cacheLen = cacheFile.length();
                            fos = new FileOutputStream(cacheFile, true);
                            break;
                        case 200:
                            fos = new FileOutputStream(cacheFile, false);
                            break;
                        default:
                            item.msg = "Server response:" + code;
                            item.status = DownloadItem.STATUS.ERROR;
                            listener.onError(Downloader.this);
                            return;
                    }

                    ResponseBody body = response.body();
                    // Only the top-level media type is tested: "video/mp2t" and
                    // "application/octet-stream" pass, "text/html" fails, and a missing
                    // Content-Type gives an empty string, which also fails.
                    String type = body.contentType() == null ? "" : body.contentType().type();
                    if(
                            type.equalsIgnoreCase("video") ||
                                    type.equalsIgnoreCase("image") ||
                                    type.equalsIgnoreCase("application")) {
                        // For a 206 the body holds only the rest of the file, so total adds the
                        // cached bytes: 4000 cached bytes plus a 6000-byte body gives 10000.
                        long total = cacheLen + body.contentLength();
                        is = body.byteStream();
                        final long cachedLength = cacheLen;

                        LogUtils.d(LOG_TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);

                        StreamCopyUtils.copy(is, fos, new StreamCopyUtils.Listener() {
                            @Override
                            public void onBytesCopied(long len) {
                                LogUtils.d(LOG_TAG, "Downloader->onBytesCopied, cacheLen:" + cachedLength + ", len:" + len+ ", total:" + total);
                                item.current = cachedLength + len;
                                item.size = total;
                                // The live call is read through getCall, so once stop() nulls or
                                // cancels it, status and progress updates stop even if the copy
                                // keeps running.
                                if(getCall(Downloader.this) != null && !getCall(Downloader.this).isCanceled()) {
                                    item.status = DownloadItem.STATUS.DOWNLOADING;
                                    double progress = item.current * 100.0F / total;
                                    // onProgress fires only when progress has risen by more than
                                    // one percentage point since the last report. With total 1000,
                                    // len 15 gives 1.5 and reports; len 25 then gives 2.5, a rise
                                    // of exactly 1.0, so it does not report.
                                    if (progress - lastProgress > 1.0) {
                                        listener.onProgress(Downloader.this);
                                        lastProgress = progress;
                                    }
                                }
                            }

                            // lastProgress belongs to this listener object, so it starts at 0 for
                            // each response.
                            private double lastProgress = 0.0;
                        });
                        // The rename runs only after the copy returns; if the rename fails, the
                        // data stays in the cache file and an error is reported.
                        if (getCacheFile(Downloader.this).renameTo(getTargetFile(Downloader.this))) {
                            item.status = DownloadItem.STATUS.LOCAL;
                            listener.onSuccess(Downloader.this);
                        } else {
                            item.msg = "Rename Cache Error!";
                            item.status = DownloadItem.STATUS.ERROR;
                            listener.onError(Downloader.this);
                        }

                    } else {
                        item.msg = "Unknown media file type:" + type;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException after stop() is taken as the user's cancel and is only
                    // logged, because stop() has already set the status.
                    if(isStopped()) {
                        LogUtils.d(LOG_TAG, "Downloader->IOException," +
                                "exception: User canceled!");
                        //user canceled, do nothing
                    } else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        LogUtils.d(LOG_TAG, "Downloader->IOException," +
                                "exception:" + e.getMessage());
                    }
                } finally {
                    // Every path out of onResponse closes the streams and sends onStop, including
                    // the early return for an unexpected status code.
                    Closeables.close(fos);
                    Closeables.close(is);
                    listener.onStop(Downloader.this);
                    LogUtils.d(LOG_TAG, "Downloader->finally---------------Done!");
                }
            }
        });
    }

    /**
     * Status goes back to REMOTE so the item reads as not downloaded, but a LOCAL item keeps its
     * state; the partial .tmp file is left on disk for a later resume.
     */
    public synchronized void stop() {
        if (this.call != null && !this.call.isCanceled()) {
            this.call.cancel();
        }
        this.call = null;

        if(item.status != DownloadItem.STATUS.LOCAL) {
            item.status = DownloadItem.STATUS.REMOTE;
        }
        listener.onStop(Downloader.this);
    }

    /**
     * These static accessors let code that holds only a Downloader reference, such as the
     * anonymous callbacks above, read its fields.
     */
    public static DownloaderListener getListener(Downloader downloader) {
        return downloader.listener;
    }

    public static File getCacheFile(Downloader downloader) {
        return downloader.cacheFile;
    }

    public static Call getCall(Downloader downloader) {
        return downloader.call;
    }

    public static File getTargetFile(Downloader downloader) {
        return downloader.targetFile;
    }

}
