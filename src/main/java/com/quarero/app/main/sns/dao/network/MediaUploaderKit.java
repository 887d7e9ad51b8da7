/*
 * Uploads a batch of media items one after another on a background thread, using UploadTask with
 * the same token for every item, and reports back on the calling thread. Each success writes the
 * returned key into the item and marks it REMOTE, so callers can read the remote paths from their
 * own list once onSuccesd arrives. Each normal end of the worker posts exactly one of onCanceled,
 * onError or onSuccesd, followed by onStop.
 */
package com.quarero.app.main.sns.dao.network;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.quarero.app.main.sns.dao.network.uploader.UploadItem;
import com.quarero.app.main.sns.dao.network.uploader.UploadTask;

import java.util.List;

public class MediaUploaderKit {
    /**
     * Uploads the items one at a time on a new thread and stops at the first failure. Every
     * listener callback is posted to a Handler made on the calling thread, so that thread needs a
     * Looper. The returned canceller is checked before each item.
     */
    public static UploadCanceller startUpload(String uploadToken, List<UploadItem> items, MediaUploaderKitCallback listener) {
        // Created before the thread starts, so it is bound to the caller's Looper rather than the
        // worker's.
        final Handler handler = new Handler();
        // Handed back before any upload begins. The caller may cancel it from any thread, and the
        // synchronized methods make the flag visible to the worker.
        final UploadCanceller canceller = new UploadCanceller();

        new Thread() {
            @Override
            public void run() {
                // Posted rather than called, so it may run after startUpload returns. Being queued
                // first, it still arrives before every other callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });

                // Cancellation is checked only between items, so an upload already in progress
                // runs to its end.
                for (final UploadItem item : items) {
                    if (canceller.isCancelled()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCanceled();
                                listener.onStop();
                            }
                        });
                        return;
                    }

                    UploadTask uploader = new UploadTask(item,uploadToken);
                    // Blocks the worker until this item finishes. A null response is treated as a
                    // failure below.
                    ResponseInfo rs = uploader.upload();


                    // An upload counts as done only when the response is OK and has a non-empty
                    // "key". Any other result ends the whole batch.
                    if (rs == null || !rs.isOK() || rs.response == null ||
                            TextUtils.isEmpty(rs.response.optString("key"))) {
                        Log.d("MediaUploaderKit.java","Upload Error, Response error: rs:" + rs + ", item:" + item);

                        // A cancel during the failed upload is reported as onCancel, not
                        // onItemFailed.
                        if (canceller.isCancelled()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCanceled();
                                    listener.onStop();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(item);
                                    listener.onStop();
                                }
                            });
                        }
                        return;
                    }

                    Log.d("MediaUploaderKit.java","Upload OK:" + item);

                    String key = rs.response.optString("key");
                    // The key becomes the item's remote path, and the item is marked REMOTE before
                    // the callback is posted.
                    item.remote = key;
                    item.status = UploadItem.UploadStatus.REMOTE;
                    // Posted after the key and status are set, so the listener sees the updated
                    // item. Items are reported in list order.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(item);
                        }
                    });
                }

                // Reached only when every item has uploaded. An empty list gives onStart, then
                // onSuccess and onFinished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccesd();
                        listener.onStop();
                    }
                });
            }
        }.start();

        return canceller;
    }

    /**
     * All methods run on the thread that called startUpload, because every call is posted to its
     * Handler.
     */
    public static interface MediaUploaderKitCallback {
        void onStart();

        void onCanceled();

        void onSuccesd();

        void onProgress(UploadItem item);

        void onError(UploadItem item);

        void onStop();
    }

    /**
     * Flag shared between the caller and the upload thread. Once set it stays set for that batch.
     */
    public static class UploadCanceller {
        private boolean cancelled = false;

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        public synchronized void cancel() {
            cancelled = true;
        }
    }
}
