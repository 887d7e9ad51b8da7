/*
 * Downloads one DownloadItem's remote URL to its local path through one shared OkHttp client,
 * writing into a ".tmp" sibling first and renaming it once the body has been copied. start()
 * either reports an already existing file at once or enqueues a request, adding a Range header
 * when a partial cache exists. The async callback appends to or truncates the cache depending on a
 * 206 or 200 reply, updates item.current and item.size while copying, and reports the outcome
 * through the listener. stop() cancels the call and clears myCall, which isStopped() and the copy
 * callback read to tell a cancellation from a failure. The listener must be set before start() or
 * stop(), since both call it without a null check.
 */
package com.quarero.lib.apkupgrade.utils.download;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.dao.network.downloader.DownloadItem;
import com.quarero.app.main.sns.dao.network.downloader.StreamCopyUtils;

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
    // connect timeout in seconds
    private final static int CONNECT_TIMEOUT = 60;
    // read timeout in seconds
    private final static int READ_TIMEOUT = 60;
    // write timeout in seconds
    private final static int WRITE_TIMEOUT = 60;

    //日志标签
    private final static String TAG = "Downloader.java";

    /**
     * Public and mutated from the OkHttp worker thread: status, msg, current and size change while
     * a download runs.
     */
    public DownloadItem item;

    /**
     * Set by start() and cleared only by stop(), so isStopped() is true before start() and after
     * stop().
     */
    private Call myCall;
    private String url;
    private File file;
    /**
     * Holds partial data between attempts; its length is the resume offset sent in the Range
     * header.
     */
    private File cache;

    private DownloaderListener listener;

    /**
     * Shared by every Downloader instance, with 60-second connect, write and read timeouts.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build();


    /**
     * 应用下载工具类构造
     * @param item 任务
     */
    public Downloader(DownloadItem item) {
        LogUtils.d(TAG, "Downloader->Download, item:" + item);
        if (item == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }

        this.item = item;
        this.url = item.remote;
        // A null item.local gives the path "null.tmp" here, and then new File(null) below throws
        // NullPointerException.
        this.cache = new File(item.local + ".tmp");
        this.file = new File(item.local);
    }

    /**
     * Stays false after a download finishes on its own, because only stop() clears myCall.
     */
    public synchronized boolean isStopped() {
        return this.myCall == null;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    /**
     * 启动下载
     */
    public synchronized void start() {
        LogUtils.d(TAG, "Downloader->start, item:" + item);
        // already
        if (file.exists()) {
            LogUtils.d(TAG, "Downloader->start, item already exists:" + item);
            // An existing final file short-circuits: success and stop are reported on the caller's
            // thread and no request is made.
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return;
        }

        Request request;
        // resume from cache if present
        if (cache.exists()) {
            LogUtils.d(TAG, "Downloader->start, url:" + url + ", cache:" + cache + "Cache file found, try to use cache:" + cache.getAbsolutePath() + ", cacheLen:" + cache.length());
            // "bytes=N-" asks for everything from offset N, e.g. a 1,048,576-byte cache sends
            // "bytes=1048576-".
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .addHeader("Range", "bytes=" + cache.length() + "-")
                    .build();
        } else {
            LogUtils.d(TAG, "Downloader->start, url:" + url + ", cache:" + cache + "Cache not found");
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .build();
        }

        // start
        myCall = httpClient.newCall(request);
        // The callbacks run on an OkHttp worker thread, outside this object's lock.
        myCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d(TAG, "Downloader->onFailure,exception:" + e.getMessage());
                // stop() cancels the call and has already reported onStop, so returning here
                // avoids a second error report.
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
                item.status = DownloadItem.STATUS.DOWNLOADING;
                // onStart is reported for any response, before the status code is checked.
                listener.onStart(Downloader.this);

                FileOutputStream fos = null;
                InputStream is = null;
                long cacheLen = 0;
                try {
                    int code = response.code();
                    LogUtils.d(TAG, "Downloader->onResponse, code:" + code);
                    switch (code) {
                        // 206 means the server honoured the Range, so bytes append and counting
                        // starts at the cache length; 200 means a full body, so the cache is
                        // truncated and counting starts at 0.
                        case 206:
                            cacheLen = cache.length();
                            fos = new FileOutputStream(cache, true);
                            break;
                        case 200:
                            cacheLen = 0L;
                            fos = new FileOutputStream(cache, false);
                            break;
                        // Returning inside the try still runs finally, which reports onStop.
                        default:
                            item.msg = "Server response:" + code;
                            item.status = DownloadItem.STATUS.ERROR;
                            listener.onError(Downloader.this);
                            return;
                    }

                    ResponseBody body = response.body();
                    String type = body.contentType() == null ? "" : body.contentType().type();
                    // Only the top-level types video, image and application pass, e.g.
                    // "application/vnd.android.package-archive"; a missing Content-Type becomes ""
                    // and is rejected.
                    if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("image") || type.equalsIgnoreCase("application")) {
                        // ignore
                    } else {
                        item.msg = "Unknown media file type:" + type;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    final long cachedLength = cacheLen;
                    // For a 206 the body length is only the remainder: a 1,000-byte cache plus
                    // 4,000 body bytes gives total 5,000; an unknown length (-1) makes total one
                    // less than cacheLen.
                    final long total = cacheLen + body.contentLength();
                    is = body.byteStream();
                    LogUtils.d(TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);
                    StreamCopyUtils.copy(is, fos, new StreamCopyUtils.Listener() {
                        double last = 0;

                        @Override
                        public void onBytesCopied(long len) {
                            LogUtils.d(TAG, "Downloader->onBytesCopied, cacheLen:" + cachedLength + ", len:" + len + ", total:" + total);
                            item.current = cachedLength + len;
                            item.size = total;
                            // check cancel
                            if (null == myCall || myCall.isCanceled()) {
                                return;
                            }
                            item.status = DownloadItem.STATUS.DOWNLOADING;
                            // With total 5,000 and current 2,600, percent is 52.0; onProgress
                            // fires only when percent has risen by more than 1 since the last
                            // report.
                            double percent = item.current * 100.0f / total;
                            if (percent - last > 1) {
                                listener.onProgress(Downloader.this);
                                last = percent;
                            }
                        }
                    });

                    // If the rename fails, the .tmp file stays in place and a later start() sends
                    // it as the resume offset.
                    if (cache.renameTo(file)) {
                        item.status = DownloadItem.STATUS.LOCAL;
                        listener.onSuccess(Downloader.this);
                    } else {
                        item.msg = "Rename Cache Error!";
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException after stop() comes from the cancelled call breaking the
                    // stream, so it is only logged.
                    if (isStopped()) {
                        LogUtils.d(TAG, "Downloader->IOException,exception: User canceled!");
                    } else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        LogUtils.d(TAG, "Downloader->IOException,exception:" + e.getMessage());
                    }
                } finally {
                    // fos and is may still be null here on the early returns for a bad code or
                    // type; onStop is reported on every path that reached onResponse.
                    Closeables.close(fos);
                    Closeables.close(is);
                    listener.onStop(Downloader.this);
                    LogUtils.d(TAG, "Downloader->finally---------------Done!");
                }
            }
        });
    }

    /**
     * 停止下载任务
     */
    public synchronized void stop() {
        if (null != myCall && !myCall.isCanceled()) {
            myCall.cancel();
        }
        myCall = null;
        // A finished download keeps LOCAL; any other state goes back to REMOTE. onStop is reported
        // even if start() was never called.
        if (item.status != DownloadItem.STATUS.LOCAL) {
            item.status = DownloadItem.STATUS.REMOTE;
        }
        listener.onStop(this);
    }

    /**
     * Callbacks from onResponse and onFailure run on an OkHttp worker thread; those from start()'s
     * existing-file case and from stop() run on the caller's thread.
     */
    public interface DownloaderListener {

        /**
         * 开始回调
         *
         * @param dl 当前下载任务
         */
        void onStart(Downloader dl);

        /**
         * 停止回调
         *
         * @param dl 当前下载任务
         */
        void onStop(Downloader dl);

        /**
         * 错误回调
         *
         * @param dl 当前下载任务
         */
        void onError(Downloader dl);

        /**
         * 成功回调
         *
         * @param dl 当前下载任务
         */
        void onSuccess(Downloader dl);

        /**
         * 下载回调
         *
         * @param dl 当前下载任务
         */
        void onProgress(Downloader dl);
    }
}
