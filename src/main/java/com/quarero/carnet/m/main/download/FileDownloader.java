/*
 * Streams one HTTP response body into a file on a new thread and reports each stage to a listener.
 * download() only stores the URL, file and listener; start() does the work, so download() must be
 * called first. stop() sets a volatile flag that the copy loop checks between reads.
 */
package com.quarero.carnet.m.main.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file on its own thread: onStart, onProgress as bytes arrive, then onSuccess, or
 * onError (HTTP or I/O failure), or onStop when stopped first. Callbacks come on that thread.
 */
public class FileDownloader {
    /**
     * One client shared by every downloader.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private String url;
    private File target;
    private DownloadListener listener;
    /**
     * Volatile so the worker thread sees a stop() made on another thread; nothing resets it, so a
     * stopped instance stops again if restarted.
     */
    private volatile boolean stopped;

    public interface DownloadListener {
        void onStart();

        void onProgress(long current, long total);

        void onError(String errorMessage);

        void onSuccess(String filename, File file);

        void onStop();
    }

    public void download(String url, File target, DownloadListener listener) {
        this.url = url;
        this.target = target;
        this.listener = listener;
    }

    public void start() {
        // Each call starts a fresh thread; two calls run two copies into the same target.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        listener.onError("HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length; see the progress total
                    // below.
                    long total = response.body().contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    // The mkdirs result is ignored; if the folder can't be made, opening the
                    // stream throws and onError follows.
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // Checked only between reads, so a stop after the last chunk still
                            // ends in onSuccess.
                            if (stopped) {
                                listener.onStop();
                                return;
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            // With an unknown length, total equals current, for example 8192 of
                            // 8192, so a progress bar reads full on every chunk.
                            listener.onProgress(current, total > 0 ? total : current);
                        }
                    }
                    listener.onSuccess(target.getName(), target);
                } catch (Exception e) {
                    // valueOf turns a null message into the text "null".
                    listener.onError(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }
}
