/*
 * Downloads one DownloadItem over HTTP with a shared OkHttp client, writing to a ".tmp" file
 * beside the target and renaming it once the copy finishes. start() enqueues an asynchronous call
 * and asks to resume from the temp file's length when that file exists. The callback appends to
 * the temp file or overwrites it, depending on the status code, checks the media type, and copies
 * the body while updating item.current and item.size. It reports each step through
 * DownloaderListener. stop() cancels the call and clears it, and the callback reads a cleared call
 * as a user cancel. setDownloaderListener must be called before start(), because every path
 * reports to the listener without a null check.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader;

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
    private static final String LOG_TAG = "Downloader.java";
    private static final int CONNECT_TIMEOUT = 60;//秒
    private static final int WRITE_TIMEOUT = 60;//秒
    private static final int READ_TIMEOUT = 60;//秒

    /**
     * A single client serves every downloader, so connections and dispatcher threads are pooled;
     * each timeout is 60 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)//设置连接超时时间
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)//设置写入超时时间
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)//设置读取数据超时时间
            .build();

    private String url;
    private File targetFile;
    private File tempFile;
    public DownloadItem item;

    /**
     * Non-null only from the moment start() makes a request until stop() runs; isStopped and the
     * progress callback both read it.
     */
    private Call call;
    private DownloaderListener listener;

    /**
     * 构造下载管理器
     *
     * @param item 要下载的条目。
     */
    public Downloader(DownloadItem item) {
        LogUtils.d(LOG_TAG, "Downloader->Download, item:" + item);
        if (item != null) {
            this.item = item;
            this.url = item.remote;
            // Both files derive from item.local, so the temp file sits next to the target under
            // the same name plus ".tmp".
            this.tempFile = new File(item.local + ".tmp");
            this.targetFile = new File(item.local);

        } else {
            throw new IllegalArgumentException("Download information is not complete.");
        }
    }

    /**
     * true if this downloader has already stopped.
     */
    public synchronized boolean isStopped() {
        return call == null;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    /**
     * Start the download asynchronously.
     */
    public synchronized void start() {
        LogUtils.d(LOG_TAG, "Downloader->start, item:" + item);

        // A finished target means no network call is made: the item is reported as a success and
        // then stopped, and call stays null, so isStopped() returns true.
        if (targetFile.exists()) { // done
            LogUtils.d(LOG_TAG, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(Downloader.this);
            listener.onStop(Downloader.this);
            return;
        }

        Request.Builder builder = new Request.Builder().tag(url).url(url)
				.addHeader("Referer","*.vendor.example");
        Request request = null;
        // Resumes by asking for the bytes after the cached ones: with 1,000,000 bytes in the temp
        // file the header is "bytes=1000000-".
        if (tempFile.exists()) {
            LogUtils.d(LOG_TAG, "Downloader->start, url:" + url + ", cache:" + tempFile + "Cache file found, try to use cache:" + tempFile.getAbsolutePath() + ", cacheLen:" + tempFile.length());
            request = builder
                    .header("Range", "bytes=" + tempFile.length() + "-") // Resume from the cached length
                    .build();
        } else {
            LogUtils.d(LOG_TAG, "Downloader->start, url:" + url + ", cache:" + tempFile + "Cache not found");
            request = builder.build();
        }

        call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d(LOG_TAG, "Downloader->onFailure,exception:" + e.getMessage());
                // A call cancelled by stop() has already had its status reset and onStop reported,
                // so nothing more is sent.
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
                long cacheLen = 0;
                InputStream is = null;
                FileOutputStream fos = null;
                item.status = DownloadItem.STATUS.DOWNLOADING;
                listener.onStart(Downloader.this);
                try {
                    LogUtils.d(LOG_TAG, "Downloader->onResponse, code:" + response.code());
                    // 200 means the server sent the whole file, so the temp file is truncated. 206
                    // means it honoured the range, so the body is appended and the cached length
                    // is counted. Any other code is an error, and the finally block still sends
                    // onStop.
                    switch (response.code()) {
                        case 200:
                            fos = new FileOutputStream(tempFile, false);
                            break;
                        case 206: // 大于0且服务端支持断点续传,断点续传回来时获取状态码为206
                            cacheLen = tempFile.length();
                            fos = new FileOutputStream(tempFile, true);
                            break;
                        default:
                            item.msg = "Server response:" + response.code();
                            item.status = DownloadItem.STATUS.ERROR;
                            listener.onError(Downloader.this);
                            return;
                    }

                    ResponseBody body = response.body();
                    MediaType mediaType = body.contentType();
                    // Only the top-level types video, image and application are accepted; a
                    // response with no Content-Type is rejected.
                    if(mediaType == null || !mediaType.type().equalsIgnoreCase("video") && !mediaType.type().equalsIgnoreCase("image")
							&& !mediaType.type().equalsIgnoreCase("application")){
						item.msg = "Unknown media file type:" + (mediaType == null ? "" : mediaType.type());
						item.status = DownloadItem.STATUS.ERROR;
						listener.onError(Downloader.this);
						return;
					}

                    // Total is the remaining body length plus the cached bytes: 1,000,000 cached
                    // and a 3,000,000-byte body give 4,000,000.
                    final long total = body.contentLength() + cacheLen;
                    final long cachedLength = cacheLen;
                    is = body.byteStream();
                    LogUtils.d(LOG_TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);
                    StreamCopyUtils.copy(is, fos, new StreamCopyUtils.Listener() {
                        double lastPercent = 0;

                        @Override
                        public void onBytesCopied(long count) {
                            LogUtils.d(LOG_TAG, "Downloader->onBytesCopied, cacheLen:" + cachedLength + ", len:" + count + ", total:" + total);
                            // count is cumulative for this response only, so current continues
                            // from the cache: with 1,000,000 cached, the first 65,536-byte write
                            // gives 1,065,536.
                            item.current = cachedLength + count;
                            item.size = total;
                            // After stop() the byte counts still update, but no status change or
                            // progress event is sent.
                            if (Downloader.this.call == null || Downloader.this.call.isCanceled()) {//被手动取消
                                return;
                            }
                            item.status = DownloadItem.STATUS.DOWNLOADING;
                            double percent = item.current * 100.0F / total;
                            //更新进度条
                            if (percent - lastPercent > 1) {//降频
                                listener.onProgress(Downloader.this);
                                lastPercent = percent;
                            }
                        }
                    });
                    //重命名
                    if (tempFile.renameTo(targetFile)) {
                        item.status = DownloadItem.STATUS.LOCAL;
                        listener.onSuccess(Downloader.this);
                    } else {
                        item.msg = "Rename Cache Error!";
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // stop() clears call, so an IOException from the cancelled stream counts as a
                    // cancel rather than an error, and the temp file is left in place for a later
                    // Range resume.
                    if (Downloader.this.isStopped()) {
                    	LogUtils.d(LOG_TAG, "Downloader->IOException,exception: User canceled!");
						// User canceled.
                    } else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        LogUtils.d(LOG_TAG, "Downloader->IOException,exception:" + e.getMessage());
                    }
                } finally {
                    // Runs for every outcome of onResponse, including the early returns, so the
                    // listener always receives onStop after onStart.
                    Closeables.close(fos);
                    Closeables.close(is);
                    listener.onStop(Downloader.this);
                    LogUtils.d(LOG_TAG, "Downloader->finally---------------Done!");
                }
            }
        });
    }

    /**
     * Stop the download, synchronously.
     */
    public synchronized void stop() {
        // Works synchronously: the status returns to REMOTE unless it is already LOCAL, and onStop
        // fires on the caller's thread before stop() returns.
        if (call != null) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
        call = null;
        if (item.status != DownloadItem.STATUS.LOCAL) {//确保状态被更新
            item.status = DownloadItem.STATUS.REMOTE;
        }
        listener.onStop(Downloader.this);
    }

    public interface DownloaderListener {
        void onStart(Downloader downloader);

        void onSuccess(Downloader downloader);

        void onError(Downloader downloader);

        void onProgress(Downloader downloader);

        void onStop(Downloader downloader);
    }
}
