/*
 * Downloads one remote file into a temporary file next to its destination and renames that file
 * into place once the copy ends. start skips the network when the final file already exists;
 * otherwise it sends an asynchronous request and adds a Range header to resume from the temporary
 * file's length. The callbacks update the shared item's status, byte counts and message, then
 * notify the listener. cancel clears the call reference, which is what isCancelled checks, so a
 * failure after cancellation reports no error. A listener must be set before start, because every
 * branch calls it without a null check.
 */
package com.quarero.app.main.sns.dao.net.download;

import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;

import com.quarero.app.main.sns.dao.media.download.StreamCopier;
import com.quarero.app.main.sns.dao.net.download.DownloadItem.DownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {
    /**
     * One client is shared by all instances, with 60-second connect, write and read timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Updated from OkHttp's callback thread while a download runs.
     */
    public DownloadItem item;
    /**
     * Set by start and set to null by cancel; isCancelled treats null as cancelled, which includes
     * before start.
     */
    private Call call;
    private String url;
    private File cacheFile;
    private File localFile;
    private DownloadListener listener;


    public Downloader(DownloadItem item) {
        Log.d("Downloader.java","Downloader->Download, item:" + item);

        if (item == null) {
            throw new IllegalArgumentException("Download information is not complete.");
        }

        this.item = item;
        this.url = item.remoteUrl;
        // For a localPath of "a.mp4" the cache is "a.mp4.tmp", and its length is the offset to
        // resume from.
        this.cacheFile = new File(item.localPath + ".tmp");
        this.localFile = new File(item.localPath);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        Log.d("Downloader.java", "Downloader->start, item:" + item);

        // An existing final file ends the download at once on the caller's thread: status LOCAL,
        // then onComplete and onFinish, with no onStart.
        if (localFile.exists()) {
            Log.d("Downloader.java", "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.DownloadStatus.LOCAL;
            listener.onComplete(this);
            listener.onFinish(this);
        } else {
            Request request = null;
            // For a 1000-byte cache file the header becomes "bytes=1000-".
            if (cacheFile.exists()) {
                Log.d("Downloader.java","Downloader->start, url:" + url + ", cache:" + cacheFile + "Cache file found, try to use cache:" + cacheFile.getAbsolutePath() + ", cacheLen:" + cacheFile.length());

                // Resume after the bytes already in the cache file
                request = new Request.Builder()
                        .tag(url)
                        .url(url)
                        .addHeader("Referer", "*.media-host.example")
                        .addHeader("Range", "bytes=" + cacheFile.length() + "-")
                        .build();
            } else {
                Log.d("Downloader.java","Downloader->start, url:" + url + ", cache:" + cacheFile + "Cache not found");

                request = new Request.Builder()
                        .tag(url)
                        .url(url)
                        .addHeader("Referer", "*.media-host.example")
                        .build();
            }

            // The call is stored before enqueue so that cancel can reach it.
            call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.d("Downloader.java", "Downloader->onFailure,exception:" + e.getMessage());
                    // cancel has already sent onFinish and reset the status, so both are skipped
                    // here.
                    if (isCancelled()) {
                        return; // cancel() already reported it
                    }

                    item.status = DownloadStatus.ERROR;
                    item.message = "Download file failed(Connecting):" + e.getMessage();
                    listener.onError(Downloader.this);
                    listener.onFinish(Downloader.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream in = null;
                    // onStart fires before the response code is checked, so an error response
                    // still gets onStart before onError.
                    item.status = DownloadStatus.DOWNLOADING;
                    listener.onStart(Downloader.this);
                    OutputStream out = null;
                    try {
                        int code = response.code();
                        long totalLen = 0;
                        long cacheLen = 0;
                        Log.d("Downloader.java", "Downloader->onResponse, code:" + code);

                        // A 200 response carries the whole file, so the cache is truncated and
                        // both offsets stay zero. A 206 response means the server honoured the
                        // Range header, so bytes are appended and the total starts at the cached
                        // length. For example, a 1000-byte cache plus a 4000-byte body gives a
                        // total of 5000.
                        if (code == HttpURLConnection.HTTP_OK) {
                            totalLen = 0;
                            cacheLen = 0;
                            out = new FileOutputStream(cacheFile, false);
                        } else if (code == HttpURLConnection.HTTP_PARTIAL) {
                            totalLen = cacheFile.length();
                            cacheLen = totalLen;
                            out = new FileOutputStream(cacheFile, true);
                        } else {
                            // Returning here still runs the finally block, which closes streams
                            // and sends onFinish.
                            item.message = "Server response:" + code;
                            item.status = DownloadStatus.ERROR;
                            listener.onError(Downloader.this);
                            return;
                        }

                        ResponseBody body = response.body();

                        // Only the top-level types video, image and application are accepted; a
                        // missing content type becomes "" and fails this check.
                        String mediaType = body.contentType() == null ? "" : body.contentType().type();
                        if (!mediaType.equalsIgnoreCase("video") && !mediaType.equalsIgnoreCase("image") && !mediaType.equalsIgnoreCase("application")) {
                            item.message = "Unknown media file type:" + mediaType;
                            item.status = DownloadStatus.ERROR;
                            listener.onError(Downloader.this);
                            return;
                        }

                        totalLen += body.contentLength();
                        in = body.byteStream();

                        final long finalCacheLen=cacheLen;
                        final long total = totalLen;
                        Log.d("Downloader.java", "Downloader->contentLength, cacheLen:" + finalCacheLen + ", total:" + total);

                        StreamCopier.copy(in, out, new StreamCopier.ProgressListener() {
                            double lastPercent = 0;
                            @Override
                            public void onBytesCopied(long len) {
                                Log.d("Downloader.java", "Downloader->onBytesCopied, cacheLen:" + finalCacheLen + ", len:" +len + ", total:" +total);
                                // len counts bytes from this response only, so the cached prefix
                                // is added: 1000 cached plus 2500 copied gives 3500.
                                item.currentBytes = finalCacheLen + len;
                                item.totalSize = total;

                                // After cancel the byte counts still update, but the status and
                                // progress callbacks stop.
                                if (Downloader.this.call == null || Downloader.this.call.isCanceled()) {
                                    return;
                                }

                                item.status = DownloadItem.DownloadStatus.DOWNLOADING;
                                // With 3500 of 5000 bytes the percent is 70.0. Progress is sent
                                // only when the value exceeds the last one sent by more than 1:
                                // 70.0 after 68.5 is sent, 69.2 after 68.5 is not.
                                double percent = 100f * item.currentBytes / total;

                                // Report progress only once it has advanced by more than one percent
                                if (percent - lastPercent > 1) {
                                    listener.onProgress(Downloader.this);
                                    lastPercent = percent;
                                }
                            }
                        });

                        // The rename happens only after the whole body is copied; if it fails, the
                        // .tmp file stays for a later resume.
                        if (cacheFile.renameTo(localFile)) {
                            item.status = DownloadItem.DownloadStatus.LOCAL;
                            listener.onComplete(Downloader.this);
                        } else {
                            item.message = "Rename Cache Error!";
                            item.status = DownloadItem.DownloadStatus.ERROR;
                            listener.onError(Downloader.this);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();

                        // Cancelling the call makes the body read throw, which is expected here
                        // and is not reported as an error.
                        if (isCancelled()) {
                            Log.d("Downloader.java", "Downloader->IOException,exception: User canceled!");
                        } else {
                            item.message = e.getMessage();
                            item.status = DownloadStatus.ERROR;
                            listener.onError(Downloader.this);

                            Log.d("Downloader.java", "Downloader->IOException,exception:" + e.getMessage());
                        }
                    } finally {
                        // onFinish is sent on every response path, including after a cancellation;
                        // in that case cancel has already sent one.
                        CloseUtils.closeIOQuietly(out);
                        CloseUtils.closeIOQuietly(in);

                        listener.onFinish(Downloader.this);
                        Log.d("Downloader.java", "Downloader->finally---------------Done!");
                    }
                }
            });
        }
    }

    /**
     * Cancelling a finished download leaves LOCAL unchanged; any other state goes back to REMOTE.
     * onFinish is sent on the caller's thread.
     */
    public synchronized void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
        if (item.status != DownloadStatus.LOCAL) {
            item.status = DownloadStatus.REMOTE;
        }

        listener.onFinish(this);
    }

    public synchronized boolean isCancelled() {
        return call == null;
    }

    /**
     * Expected order is onStart, any onProgress calls, onComplete or onError, then onFinish.
     */
    public static interface DownloadListener {
        void onStart(Downloader downloader);

        void onProgress(Downloader downloader);

        void onError(Downloader downloader);

        void onComplete(Downloader downloader);

        void onFinish(Downloader downloader);
    }

}
