/*
 * Downloads one URL into a file with OkHttp, resuming from the existing file length when the file
 * is already there. setup must run before start. start queues the request asynchronously and
 * returns at once. Results come through DownloaderListener on OkHttp's callback thread. stop
 * cancels the queued call, and isStopped reports whether a call is still held.
 */
package com.quarero.lib.dr.res.medialist.dao;

import android.text.TextUtils;
import android.util.Log;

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

    private final static int CONNECT_TIMEOUT = 60;
    private final static int READ_TIMEOUT = 60;
    private final static int WRITE_TIMEOUT = 60;

    /**
     * Connect, write and read timeouts are 60 seconds each.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            // 设置超时
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * Set by start and cleared by stop. isStopped treats null as stopped, which is also true
     * before the first start.
     */
    private Call call;
    private DownloaderListener listener;
    private String url;
    private File file;

    public Downloader() {
        Log.d(TAG, "Downloader->Download()");
    }

    /**
     * The fields are assigned before the check, so they stay set even when the arguments are
     * rejected.
     */
    public void setup(String url, File file, DownloaderListener listener) {
        Log.d(TAG, "Downloader->setup, url:" + url + ", file:" + file);
        this.url = url;
        this.file = file;
        this.listener = listener;
        if (TextUtils.isEmpty(url) || file == null || listener == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }
    }

    /**
     * The method always returns true, because any failure is reported later through the listener.
     * An existing file adds a Range header from its current length. For example, 1000 cached bytes
     * request "bytes=1000-".
     */
    public synchronized boolean start() {
        Log.d(TAG, "Downloader->start, url:" + url + ", file:" + file);

        Request request;
        if (file.exists()) {
            Log.d(TAG, "Downloader->start, url:" + url + ", file:" + file + "Cache file found, try to use cache:" + file.getAbsolutePath() +
                    ", cacheLen:" + file.length());
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .header("Range", "bytes=" + file.length() + "-")
                    .build();
        } else {
            Log.d(TAG, "Downloader->start, url:" + url + ", file:" + file + "Cache not found");
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .build();
        }

        call = client.newCall(request);
        // The listener is called in this order: onStart, then onProgress repeatedly, then
        // onSuccess or onError, and onStop last. A transport failure skips onStart and goes
        // straight to onError and then onStop.
        call.enqueue(new Callback() {
            // 这里是异步回调（不在主线程）
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Downloader->onFailure,exception:" + e.getMessage());
                listener.onError("下载错误：" + e.getMessage());
                listener.onStop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                listener.onStart();
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    int code = response.code(); //200正常 206断点续传 404文件不存在
                    Log.d(TAG, "Downloader->onResponse, code:" + code);
                    long cacheLen = 0;
                    // 200 means the server sent the whole file, so the file is overwritten. 206
                    // means it sent a partial range, so bytes are appended after the cached
                    // length.
                    if (code == 200) {
                        fos = new FileOutputStream(file, false);
                    } else if (code == 206) {
                        cacheLen = file.length();
                        fos = new FileOutputStream(file, true);
                    } else if (code == 404) {
                        listener.onError("下载错误：文件不存在");
                        // The return still runs the finally block, so the listener gets onStop
                        // after this error.
                        return;
                    } else {
                        listener.onError("设备返回错误：" + code);
                        return;
                    }

                    ResponseBody body = response.body();
                    long offset = cacheLen;
                    // Progress counts the cached bytes. For example, 1000 cached bytes plus a
                    // 500-byte body give a total of 1500, and the first report is 1000 plus the
                    // bytes copied.
                    long total = cacheLen + body.contentLength();
                    is = body.byteStream();

                    Log.d(TAG, "Downloader->contentLength, cacheLen:" + cacheLen +
                            ", total:" + total);
                    // copy
                    StreamCopyUtils.copy(is, fos, new StreamCopyUtils.Listener() {
                        @Override
                        public void onBytesCopied(long bytes) {
                            listener.onProgress(offset + bytes, total);
                        }
                    });

                    listener.onSuccess(url, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    String exp = e.getMessage();
                    if (TextUtils.isEmpty(exp)) {
                        listener.onError("下载错误，未知错误");
                    } else {
                        // An out-of-space error gets its own message. Other errors include the
                        // exception text and the URL.
                        if (exp.contains("No space")) {
                            listener.onError("下载错误：存储空间已满");
                        } else {
                            listener.onError("下载错误：" + exp + ", URL:" + url);
                        }
                    }
                    Log.d(TAG, "Downloader->IOException,exception:" + e.getMessage());
                } finally {
                    TimaUtils.closeIO(fos);
                    TimaUtils.closeIO(is);
                    listener.onStop();
                    Log.d(TAG, "Downloader->finally---------------Done!");
                }
            }
        });
        return true;
    }

    /**
     * Cancels only a live call, then clears it, so isStopped becomes true even if no call was
     * running.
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

    public interface DownloaderListener {
        void onStart();

        void onProgress(long progress, long total);

        void onSuccess(String url, File file);

        void onStop();

        void onError(String error);
    }
}
