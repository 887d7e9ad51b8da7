/*
 * Downloads one URL into a file with OkHttp and resumes when the file already exists. setup must
 * come before start. start enqueues an asynchronous call, so every listener method runs on an
 * OkHttp callback thread. A network failure gives onError then onStop. A response gives onStart,
 * then progress and onSuccess or onError, and always onStop last.
 */
package com.quarero.lib.dr.res.medialist.dao;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.util.TimaUtils;
import com.quarero.lib.dr.res.utils.StreamCopyUtils;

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
    private static final String TAG = "Downloader";
    private static final int CONNECT_TIMEOUT_SEC = 60;
    private static final int WRITE_TIMEOUT_SEC = 60;
    private static final int READ_TIMEOUT_SEC = 60;
    private File file;
    /**
     * Each Downloader owns its own client with 60-second connect, write and read timeouts.
     */
    private final OkHttpClient client;
    private Call call;
    private String url;
    private DownloaderListener listener;

    public Downloader() {
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .build();
        LogUtils.d(TAG, "Downloader->Download()");
    }

    /**
     * The fields are assigned before validation, so a setup call that throws still overwrites the
     * earlier url, file and listener.
     */
    public void setup(final String url, final File file, final DownloaderListener listener) {
        LogUtils.d(TAG, "Downloader->setup, url:" + url + ", file:" + file);
        this.url = url;
        this.file = file;
        this.listener = listener;
        if (TextUtils.isEmpty(url) || file == null || listener == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }
    }

    /**
     * Synchronized with stop, so the call field is never swapped while stop is cancelling it.
     * Returns true once the request is enqueued, not when the download has finished.
     */
    public synchronized boolean start() {
        LogUtils.d(TAG, "Downloader->start, url:" + url + ", file:" + file);
        final Request.Builder builder = new Request.Builder()
                .tag(url)
                .url(url);
        Request request;
        if (file.exists()) {
            LogUtils.d(TAG, "Downloader->start, url:" + url + ", file:" + file + "Cache file found, try to use cache:" + file.getAbsolutePath()
                    + ", cacheLen:" + file.length());
            // Example: an existing 1000-byte file sends "Range: bytes=1000-", asking the server
            // for everything after the bytes already on disk.
            request = builder.header("Range", "bytes=" + file.length() + "-").build();
        } else {
            LogUtils.d(TAG, "Downloader->start, url:" + url + ", file:" + file + "Cache not found");
            request = builder.build();
        }
        // The call is kept so that stop can cancel it. It stays non-null after the download
        // finishes, so isStopped remains false until stop is called.
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp also reports a call cancelled by stop here as an IOException, so a user
                // stop produces onError followed by onStop.
                e.printStackTrace();
                LogUtils.d(TAG, "Downloader->onFailure,exception:" + e.getMessage());
                listener.onError("下载错误：" + e.getMessage());
                listener.onStop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                listener.onStart();
                FileOutputStream fos = null;
                InputStream input = null;
                try {
                    final int code = response.code();
                    LogUtils.d(TAG, "Downloader->onResponse, code:" + code);
                    long cacheLen = 0;
                    boolean append;
                    // A 200 reply means the server sent the whole file, so the existing file is
                    // overwritten. A 206 reply carries only the requested range, so the data is
                    // appended. Any other code returns early, but the finally block still calls
                    // onStop after onStart.
                    if (code == 200) {
                        append = false;
                    } else if (code == 206) {
                        append = true;
                        cacheLen = file.length();
                    } else if (code == 404) {
                        listener.onError("下载错误：文件不存在");
                        return;
                    } else {
                        listener.onError("设备返回错误：" + code);
                        return;
                    }
                    fos = new FileOutputStream(file, append);
                    ResponseBody body = response.body();
                    // The total adds the bytes already on disk. Example: a 1000-byte file and a
                    // contentLength of 4000 give a total of 5000.
                    final long total = body.contentLength() + cacheLen;
                    input = body.byteStream();
                    // A final copy is needed so the anonymous listener below can capture the
                    // value.
                    final long finalCacheLen = cacheLen;
                    LogUtils.d(TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);

                    StreamCopyUtils.copy(input, fos, new StreamCopyUtils.Listener() {
                        @Override
                        public void onBytesCopied(long bytes) {
                            // Adds the cached length so progress counts from the start of the
                            // whole file. Example: with 1000 bytes cached, a report of 500 copied
                            // bytes becomes onProgress(1500, total).
                            listener.onProgress(finalCacheLen + bytes, total);
                        }
                    });

                    listener.onSuccess(url, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        listener.onError("下载错误，未知错误");
                    } else if (msg.contains("No space")) {
                        listener.onError("下载错误：存储空间已满");
                    } else {
                        listener.onError("下载错误：" + msg + ", URL:" + url);
                    }
                    LogUtils.d(TAG, "Downloader->IOException,exception:" + e.getMessage());
                } finally {
                    TimaUtils.closeIO(fos);
                    TimaUtils.closeIO(input);
                    listener.onStop();
                    LogUtils.d(TAG, "Downloader->finally---------------Done!");
                }
            }
        });
        return true;
    }

    /**
     * After this, isStopped returns true even if no call had been started.
     */
    public synchronized void stop() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
    }

    public synchronized boolean isStopped() {
        return call == null;
    }

    /**
     * Receives the download events. All methods are called on the OkHttp callback thread, so a UI
     * caller must switch threads itself.
     */
    public interface DownloaderListener {
        void onSuccess(String url, File file);

        void onError(String msg);

        void onProgress(long downloaded, long total);

        void onStart();

        void onStop();
    }
}
