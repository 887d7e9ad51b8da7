/*
 * Downloads one DownloadItem's URL into a temporary ".tmp" file beside the target path, then
 * renames it to the target when the copy completes. If part of the ".tmp" file already exists, it
 * resumes with an HTTP Range request and appends to it. start enqueues an asynchronous OkHttp
 * call, and its callback updates the item and reports to the listener. stop cancels that call.
 * Every run that gets a callback ends with onStop, and the manager uses that signal to drop the
 * downloader. The listener must be set before start or stop is called, because both call it
 * without a null check.
 */
package com.quarero.app.main.sns.dao.network.downloader;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.apkupgrade.utils.download.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {

    private static final String FILE_NAME = "Downloader.java";
    private static final int CONNECT_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;
    /**
     * One client is shared by every Downloader, so all downloads use the same timeouts and
     * connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build();

    public interface DownloaderListener {
        /**
         * Report download start
         *
         * @param downloader this downloader
         */
        void onStart(Downloader downloader);

        /**
         * If an error occurs(may be the network failure), report it
         */
        void onError(Downloader downloader);

        /**
         * Report download progress
         */
        void onProgress(Downloader downloader);

        /**
         * Report download success
         */
        void onSuccess(Downloader downloader);

        /**
         * Report download stopped
         */
        void onStop(Downloader downloader);
    }

    private DownloaderListener listener;

    /**
     * Shared with the manager, which reads and changes its status to schedule work.
     */
    public DownloadItem item;
    private String remoteUrl; // Remote url
    private File cacheFile; // If the file exists, it mean the task is an partially downloaded task
    private File localFile; // After downloaded, the final file name
    /**
     * The running call; stop sets it to null, and isStopped treats null as stopped.
     */
    private Call call;

    public Downloader(DownloadItem item) {
        LogUtils.d(FILE_NAME, "Downloader->Download, item:" + item);
        if (item == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }

        this.item = item;
        this.remoteUrl = item.remote;
        // For item.local "a.mp4", partial data goes to "a.mp4.tmp" and only moves to "a.mp4" after
        // a full copy.
        this.cacheFile = new File(item.local + ".tmp");
        this.localFile = new File(item.local);
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with stop and isStopped, so a stop cannot run between building the call and
     * storing it in the call field.
     */
    public synchronized void start() {
        LogUtils.d(FILE_NAME, "Downloader->start, item:" + item);
        Request request;
        // The target already exists, so the network is skipped, the item becomes LOCAL and the
        // listener still gets onSuccess followed by onStop.
        if (localFile.exists()) {
            LogUtils.d(FILE_NAME, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return;
        } else {
            // Resumes from the cached byte count: a 1000-byte cache sends "Range: bytes=1000-".
            if (cacheFile.exists()) {
                LogUtils.d(FILE_NAME, "Downloader->start, url:" + remoteUrl
                        + ", cache:" + cacheFile + "Cache file found, try to use cache:" + cacheFile.getAbsolutePath()
                        + ", cacheLen:" + cacheFile.length());
                request = new Request.Builder()
                        .tag(remoteUrl)
                        .url(remoteUrl)
                        .addHeader("Referer", "*.downloads.example")
                        .addHeader("Range", "bytes=" + cacheFile.length() + "-")
                        .build();
            } else {
                LogUtils.d(FILE_NAME, "Downloader->start, url:" + remoteUrl
                        + ", cache:" + cacheFile + "Cache not found");
                request = new Request.Builder()
                        .tag(remoteUrl)
                        .url(remoteUrl)
                        .addHeader("Referer", "*.downloads.example")
                        .build();
            }
        }

        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d(FILE_NAME, "Downloader->onFailure,exception:" + e.getMessage());
                // A cancelled call was ended by stop, which already set the status and sent
                // onStop, so reporting again would duplicate them.
                if (call.isCanceled()) {
                    return; //user canceled, stop() already reported
                }
                item.status = DownloadItem.STATUS.ERROR;
                item.msg = "Download file failed(Connecting):" + e.getMessage();
                listener.onError(Downloader.this);
                listener.onStop(Downloader.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                FileOutputStream out = null;
                item.status = DownloadItem.STATUS.DOWNLOADING;
                listener.onStart(Downloader.this);

                try {
                    long cacheLen;
                    int code = response.code();
                    LogUtils.d(FILE_NAME, "Downloader->onResponse, code:" + code);
                    // A 200 means the server sent the whole file, ignoring any Range, so the cache
                    // is truncated and the offset becomes 0.
                    if (code == 200) {
                        cacheLen = 0;
                        out = new FileOutputStream(cacheFile, false);
                    } else if (code == 206) {
                        cacheLen = cacheFile.length();
                        out = new FileOutputStream(cacheFile, true);
                    } else {
                        // Download failed
                        item.msg = "Server response:" + code;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    MediaType mediaType = responseBody.contentType();
                    // A missing content type maps to the empty string, which fails the check
                    // below.
                    String mediaTypeType = mediaType == null ? "" : mediaType.type();
                    // Only the top-level types video, image and application are accepted, so for
                    // example text/html is rejected.
                    if (!mediaTypeType.equalsIgnoreCase("video")
                            && !mediaTypeType.equalsIgnoreCase("image")
                            && !mediaTypeType.equalsIgnoreCase("application")) {
                        item.msg = "Unknown media file type:" + mediaTypeType;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    // For a 1000-byte cache and a content length of 4000, the total is 5000.
                    final long totalLength = cacheLen + responseBody.contentLength();
                    in = responseBody.byteStream();

                    LogUtils.d(FILE_NAME, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + totalLength);
                    StreamCopyUtils.copy(in, out, new StreamCopyUtils.Listener() {
                        double lastPercent = 0;

                        @Override
                        public void onBytesCopied(long current) {
                            LogUtils.d(FILE_NAME, "Downloader->onBytesCopied, cacheLen:" + cacheLen
                                    + ", len:" + current + ", total:" + totalLength);
                            // Continuing that example, 500 copied bytes give current = 1500.
                            item.current = cacheLen + current;
                            item.size = totalLength;
                            // Progress is reported only while the call is still live, so a stopped
                            // download does not flip its status back to DOWNLOADING.
                            if (Downloader.this.call != null && !Downloader.this.call.isCanceled()) {
                                item.status = DownloadItem.STATUS.DOWNLOADING;
                                // Listeners are called only when the percentage rises by more than
                                // one point since the last report; for 1500 of 5000 that is 30%.
                                double percent = ((float) item.current) * 100 / totalLength;
                                if (percent - lastPercent > 1.0) {
                                    listener.onProgress(Downloader.this);
                                    lastPercent = percent;
                                }
                            }
                        }
                    });

                    // Do cache flip to target file
                    if (cacheFile.renameTo(localFile)) {
                        item.status = DownloadItem.STATUS.LOCAL;
                        listener.onSuccess(Downloader.this);
                    } else {
                        item.msg = "Rename Cache Error!";
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // stop clears call, so an IOException raised by cancellation is only logged,
                    // not reported as an error.
                    if (isStopped()) {
                        LogUtils.d(FILE_NAME, "Downloader->IOException,exception: User canceled!");
                    } else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        LogUtils.d(FILE_NAME, "Downloader->IOException,exception:" + e.getMessage());
                    }
                } finally {
                    Closeables.close(out);
                    Closeables.close(in);
                    // Runs on every path through onResponse, including early returns, so the
                    // manager always removes this downloader and frees its slot.
                    listener.onStop(Downloader.this);
                    LogUtils.d(FILE_NAME, "Downloader->finally---------------Done!");
                }
            }
        });
    }

    /**
     * Callable from any thread. It cancels the call if there is one and sends onStop itself, so
     * the callbacks stay quiet after cancellation.
     */
    public synchronized void stop() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
        // A completed download keeps LOCAL; anything else returns to REMOTE, so it can be added
        // again.
        if (item.status != DownloadItem.STATUS.LOCAL) {
            item.status = DownloadItem.STATUS.REMOTE;
        }
        listener.onStop(this);
    }

    public synchronized boolean isStopped() {
        return call == null;
    }
}
