/*
 * Uploads one UploadItem through the Qiniu SDK, using the item's local path as the file and its
 * name as the key. start() runs asynchronously and reports through an UploaderListener, writing
 * progress, the returned key and the final status back into the item. startSync() blocks and
 * updates neither the item nor a listener. stop() sets a flag that the SDK polls as its
 * cancellation signal, and every instance shares one UploadManager built once with fixed chunking
 * and timeouts.
 */
package com.quarero.app.main.login.net.entity;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class Uploader {
    /**
     * Shared by all uploaders; files above 1 MiB are sent in 256 KiB chunks, with 60-second
     * connect and response timeouts.
     */
    private static UploadManager uploadManager;
    private UploaderListener listener;
    public UploadItem item;
    private String qiniuToken;
    private boolean stopped;

    static {
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)       // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(60)         // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                .build();
        uploadManager = new UploadManager(config);

    }

    /**
     * Must be called before start(), which invokes the listener without a null check.
     */
    public void setUploaderListener(UploaderListener listener) {
        this.listener = listener;
    }

    public Uploader(UploadItem item, String qiniuToken) {
        this.item = item;
        this.qiniuToken = qiniuToken;
        this.stopped = false;
    }

    /**
     * Blocking upload on the calling thread; the caller reads success and the key from the
     * returned ResponseInfo, since the item is not updated here.
     */
    public ResponseInfo startSync () {
        Log.d("MyInfoActivity", "item.local, item.name:" + item.local + "," +
                item.name);
        return uploadManager.syncPut(item.local, item.name, this.qiniuToken, null);
    }

    public synchronized void start () {
        listener.onStart(this);

        Log.d("MyInfoActivity", "item.local, item.name:" + item.local + "," +
                item.name);
        uploadManager.put(item.local, item.name, this.qiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                        // On any failure, cancellation included, the item returns to LOCAL;
                        // onError is skipped for a cancelled upload, and onStop follows every
                        // outcome.
                        if (rinfo.isOK()) {
                            item.remote = response.optString("key");
                            item.status = UploadItem.STATUS.REMOTE;
                            listener.onSuccess(Uploader.this);
                        } else {
                            item.status = UploadItem.STATUS.LOCAL;
                            if (!rinfo.isCancelled()) {
                                listener.onError(Uploader.this);
                            }
                        }
                        listener.onStop(Uploader.this);
                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        item.percent = percent;
                        listener.onProgress(Uploader.this);
                    }
                },
                new UpCancellationSignal(){
                    // Polled by the SDK; returning true once stop() has run aborts the upload,
                    // which then completes as cancelled.
                    public boolean isCancelled(){
                        return stopped;
                    }
                }));
    }

    public synchronized void stop() {
        stopped = true;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public interface UploaderListener {
        void onStart(Uploader uploader);
        void onStop(Uploader uploader);
        void onProgress(Uploader uploader);
        void onSuccess(Uploader uploader);
        void onError(Uploader uploader);
    }
}
