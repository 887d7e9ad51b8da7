/*
 * Downloads one DownloadItem over HTTP into a ".tmp" file next to its local path, then renames
 * that file to the final path on success. start enqueues an asynchronous OkHttp call; when a
 * partial temp file exists, it asks for the remaining bytes with a Range header so the download
 * resumes. stop cancels the call. Progress and the outcome are written into the shared item and
 * reported through the listener, and each run ends with onStop, whether it succeeds, fails or is
 * stopped. The call field is set by start and cleared by stop, and it tells whether the downloader
 * is active.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.downloader;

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
    /**
     * Network outcomes arrive on OkHttp's callback threads. When start finds the file already
     * present, or when stop is called, the callbacks run on the caller's thread instead.
     */
    public interface DownloaderListener {
        void onStart(Downloader downloader);
        void onProgress(Downloader downloader);
        void onSuccess(Downloader downloader);
        void onError(Downloader downloader);
        void onStop(Downloader downloader);
    }

    public DownloadItem item;
    private String url;
    private File cacheFile;
    private File targetFile;
    private DownloaderListener listener;
    private static final String LOG_TAG = "Downloader.java";
    /**
     * Set by start and cleared only by stop. A null value is what isStopped reports as stopped.
     */
    private Call call;
    private static final int CONNECT_TIMEOUT_SECONDS = 60;
    private static final int WRITE_TIMEOUT_SECONDS = 60;
    private static final int READ_TIMEOUT_SECONDS = 60;

    /**
     * All downloaders share one client, so they use its connection pool and dispatcher. Each
     * timeout is 60 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    public Downloader(DownloadItem i) {
        LogUtils.d(LOG_TAG, "Downloader->Download, item:" + i);
        if (i == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }
        item = i;
        url = item.remote;
        // The temp file sits next to the target with a .tmp suffix, so a leftover from an earlier
        // stopped run is found again and resumed.
        cacheFile = new File(i.local + ".tmp");
        targetFile = new File(i.local);
    }

    public synchronized boolean isStopped() {
        return call == null;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before this is called, because it is called here and in the
     * callbacks without a null check. If the target already exists, success and stop are reported
     * at once on the calling thread and no request is made.
     */
    public synchronized void start() {
        LogUtils.d(LOG_TAG, "Downloader->start, item:" + item);
        if (targetFile.exists()) {
            LogUtils.d(LOG_TAG, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return;
        }

        Request request;
        // Resuming asks for bytes from the current temp length onward. For example, a 4096-byte
        // temp file sends Range bytes=4096-.
        if (cacheFile.exists()) {
            // can resume
            LogUtils.d(LOG_TAG, "Downloader->start, url:" + url + ", cache:" + cacheFile + "Cache file found, try to use cache:" + cacheFile.getAbsolutePath() + ", cacheLen:" + cacheFile.length());
            request = new Request.Builder()
                    .tag(url)
                    .url(url).addHeader("Referer", "*.91carnet.com")
                    .header("Range", "bytes=" + cacheFile.length() + "-")
                    .build();
        } else {
            LogUtils.d(LOG_TAG, "Downloader->start, url:" + url + ", cache:" + cacheFile + "Cache not found");
            request = new Request.Builder()
                    .tag(url)
                    .url(url).addHeader("Referer", "*.91carnet.com")
                    .build();
        }

        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d(LOG_TAG, "Downloader->onFailure,exception:" + e.getMessage());
                // A canceled call means stop() has already reset the status and reported onStop,
                // so nothing more is reported here.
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
                listener.onStart(Downloader.this);
                long cacheLen = 0;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    int code = response.code();
                    LogUtils.d(LOG_TAG, "Downloader->onResponse, code:" + code);
                    // A 200 means the server ignored the range, so the temp file is overwritten
                    // from the start and cacheLen stays 0. A 206 appends after the existing bytes
                    // and counts them. Any other code is an error, and the finally block still
                    // reports onStop.
                    if (code == 200) {
                        // just like not be having cache file
                        out = new FileOutputStream(cacheFile, false);
                    } else if (code == 206) {
                        // range is supported, well done
                        cacheLen = cacheFile.length();
                        out = new FileOutputStream(cacheFile, true);
                    } else {
                        item.msg = "Server response:" + code;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    ResponseBody body = response.body();
                    // Only the top-level types video, image and application pass. A missing
                    // content type becomes an empty string and is rejected.
                    String mediaType = body.contentType() == null ? "" : body.contentType().type();
                    if (!mediaType.equalsIgnoreCase("video") &&
                            !mediaType.equalsIgnoreCase("image") &&
                            !mediaType.equalsIgnoreCase("application")) {
                        item.msg = "Unknown media file type:" + mediaType;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    final long cachedLen = cacheLen;
                    // The total covers the whole file. For example, a 206 with 4096 cached bytes
                    // and a body of 10000 bytes gives a total of 14096.
                    final long total = body.contentLength() + cacheLen;
                    in = body.byteStream();

                    LogUtils.d(LOG_TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);

                    StreamCopyUtils.copy(in, out, new StreamCopyUtils.Listener() {
                        double lastPercent = 0;

                        @Override
                        public void onBytesCopied(long len) {
                            LogUtils.d(LOG_TAG, "Downloader->onBytesCopied, cacheLen:" + cachedLen + ", len:" + len + ", total:" + total);
                            // len counts only the bytes written in this run, so the cached length
                            // is added to get the position within the whole file.
                            item.current = cachedLen + len;
                            item.size = total;
                            // After stop, the counters still update, but the status and progress
                            // reports are left alone, so the REMOTE status set by stop is not
                            // overwritten.
                            if (Downloader.this.call == null || Downloader.this.call.isCanceled()) {
                                return;
                            }
                            item.status = DownloadItem.STATUS.DOWNLOADING;

                            double percent = item.current * 100.0f / total;
                            // Progress is reported only after it rises by more than one percentage
                            // point since the last report. With a total of 10000 and no cache, the
                            // first report comes once more than 100 bytes are written, and the
                            // next after more than another 100 bytes past that point.
                            if (percent - lastPercent > 1) {
                                listener.onProgress(Downloader.this);
                                lastPercent = percent;
                            }
                        }
                    });

                    // The rename happens only after the whole body has been copied. If it fails,
                    // the temp file stays in place.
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
                    // An IOException after stop() is treated as the result of the cancel and is
                    // not reported as an error.
                    if (isStopped()) {
                        LogUtils.d(LOG_TAG, "Downloader->IOException,exception: User canceled!");
                        return;
                    }
                    item.msg = e.getMessage();
                    item.status = DownloadItem.STATUS.ERROR;
                    listener.onError(Downloader.this);
                    LogUtils.d(LOG_TAG, "Downloader->IOException,exception:" + e.getMessage());
                } finally {
                    // This block runs on every path out of the try, including the early returns,
                    // so the listener gets onStop for every response.
                    Closeables.close(out);
                    Closeables.close(in);
                    listener.onStop(Downloader.this);
                    LogUtils.d(LOG_TAG, "Downloader->finally---------------Done!");
                }
            }
        });
    }

    /**
     * Clears call even when it was already canceled or null, so isStopped becomes true. A LOCAL
     * item keeps its status, and any other item goes back to REMOTE. onStop is reported here
     * directly, not from the network callback.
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

}
