/*
 * Shows media thumbnails in the image views of a MediaListFragment list, loading them on a static
 * worker pool and handing each result to a Handler that sets the view. init must run first: while
 * the executor is null, which is also the case after clean, the add methods return without loading
 * anything. Each request stamps its URI into the view's tag. That tag is checked before and after
 * the slow work, so a view rebound to another item never gets a stale picture. addGlide tries
 * Glide's cache, then the LRU cache, then a background load through doAddGlide with an FFmpeg
 * frame fallback. addFlide asks Flide for a path and displays that path with Glide.
 */
package com.quarero.app.common.dr.medialist.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.quarero.app.common.dr.R;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ffmpeg.Flide;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class GlideHelper {

    /**
     * Carries everything one thumbnail load needs across threads. Building it also resets the view
     * and claims it for this URI, so the constructor must run on the thread that owns the view.
     */
    public static class ThumbnailLoadRequest {
        public MediaListFragment fragment;
        public ImageView preview;
        public String uri;
        public MediaItem mediaItem;

        public ThumbnailLoadRequest(MediaListFragment mediaListFragment, ImageView imageView, String uri) {
            fragment = mediaListFragment;
            // Shows the placeholder at once, so a recycled view does not keep showing the previous
            // item's picture while this load is pending.
            imageView.setImageResource(R.mipmap.default_pic);
            // The tag marks which URI the view currently wants. A newer request on the same view
            // overwrites it, so background work started for an older URI fails checkPreviewTag and
            // drops its result.
            imageView.setTag(R.id.preview_tag, uri);
            preview = imageView;
            this.uri = uri;
        }

        public ThumbnailLoadRequest(MediaListFragment mediaListFragment, ImageView imageView, String uri, MediaItem mediaItem) {
            fragment = mediaListFragment;
            imageView.setImageResource(R.mipmap.default_pic);
            imageView.setTag(R.id.preview_tag, uri);
            preview = imageView;
            this.uri = uri;
            // Only this constructor sets mediaItem. doAddGlide reads posForThumbLoading and url
            // from it, so requests that reach that path are built here.
            this.mediaItem = mediaItem;
        }
    }

    /**
     * Null before init and after clean; addFlide, addGlide and doAddGlide all do nothing while it
     * is null.
     */
    private static ExecutorService executor;
    /**
     * Holds frames grabbed by FFmpeg, keyed by URI; addGlide reads it when Glide's own cache has
     * nothing.
     */
    private static ImageLruCache lruCache;
    private static final byte[] lock = new byte[0];
    /**
     * Number of doAddGlide tasks queued or running. For example, two queued tasks give 2 and
     * isGlideLoading is true; it drops to 0 once both have finished.
     */
    private static int loadingCount;

    public static ImageLruCache getLruCache() {
        return lruCache;
    }

    public static synchronized void addFlide(MediaListFragment mediaListFragment, ImageView imageView, String uri, Handler handler) {
        synchronized (GlideHelper.class) {
            addFlide(new ThumbnailLoadRequest(mediaListFragment, imageView, uri), handler);
        }
    }

    public static synchronized void addGlide(MediaListFragment mediaListFragment, ImageView imageView, String uri, MediaItem mediaItem, Handler handler) {
        synchronized (GlideHelper.class) {
            addGlide(new ThumbnailLoadRequest(mediaListFragment, imageView, uri, mediaItem), handler);
        }
    }

    public static boolean checkPreviewTag(ImageView imageView, String uri) {
        return hasMatchingTag(imageView, uri);
    }

    public static void markLoading(boolean loading) {
        updateLoadingCount(loading);
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; later add calls are no-ops
     * until init runs again.
     */
    public static synchronized void clean() {
        ExecutorService executorService = executor;
        if (executorService != null) {
            executorService.shutdownNow();
            executor = null;
        }
    }

    private static void updateLoadingCount(boolean loading) {
        synchronized (GlideHelper.class) {
            if (loading) {
                loadingCount++;
            } else {
                loadingCount--;
            }
        }
    }

    /**
     * The count is raised before the task is queued, so isGlideLoading already reports true while
     * the task waits for a free thread.
     */
    public static synchronized void doAddGlide(final ThumbnailLoadRequest thumbnailLoadRequest, final Handler handler) {
        if (executor != null) {
            updateLoadingCount(true);
            executor.execute(new Runnable() {
                public void run() {
                    Bitmap bitmap = null;
                    // Four skip checks run in order: the view still wants this URI, the fragment
                    // is attached, the fragment is visible, and the item is on screen. Each skip
                    // lowers the count once, matching the raise in doAddGlide.
                    if (!GlideHelper.checkPreviewTag(thumbnailLoadRequest.preview, thumbnailLoadRequest.uri)) {
                        GlideHelper.markLoading(false);
                    } else if (!thumbnailLoadRequest.fragment.isAdded()) {
                        GlideHelper.markLoading(false);
                    } else if (!thumbnailLoadRequest.fragment.isVisiable()) {
                        GlideHelper.markLoading(false);
                    } else if (!thumbnailLoadRequest.fragment.itemShowing(thumbnailLoadRequest.mediaItem.posForThumbLoading)) {
                        GlideHelper.markLoading(false);
                    } else {
                        try {
                            // Blocks this worker thread for up to 30 seconds. Integer.MIN_VALUE in
                            // both dimensions is Glide's marker for original size. A timeout
                            // throws like any other load error and leads to the same FFmpeg
                            // fallback below.
                            bitmap = Glide.with(thumbnailLoadRequest.fragment).asBitmap().load(thumbnailLoadRequest.uri).diskCacheStrategy(DiskCacheStrategy.DATA).into(Integer.MIN_VALUE, Integer.MIN_VALUE).get(30, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Fall back to grabbing the first frame with FFmpeg, unless the device is very slow
                            if (!(thumbnailLoadRequest.mediaItem == null || TextUtils.isEmpty(thumbnailLoadRequest.mediaItem.url) || DrHelper.get() == null || DrHelper.get().oliN201VeryVerySlow())) {
                                FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                                try {
                                    fFmpegMediaMetadataRetriever.setDataSource(thumbnailLoadRequest.mediaItem.url);
                                    fFmpegMediaMetadataRetriever.extractMetadata("album");
                                    fFmpegMediaMetadataRetriever.extractMetadata("artist");
                                    // Takes a frame at time 0 and stores it in the LRU cache under
                                    // the URI, so a later addGlide for the same URI is served from
                                    // onLoadFailed without decoding again.
                                    bitmap = fFmpegMediaMetadataRetriever.getFrameAtTime(0, 3);
                                    if (bitmap != null) {
                                        GlideHelper.getLruCache().addBitmap(thumbnailLoadRequest.uri, bitmap);
                                    }
                                } catch (IllegalArgumentException e2) {
                                    e2.printStackTrace();
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                } finally {
                                    // Runs on success and on failure, so the retriever is released
                                    // whatever happens.
                                    fFmpegMediaMetadataRetriever.release();
                                }
                            }
                        }
                        // Checked again because the view may have been rebound during a load of up
                        // to 30 seconds; on a mismatch the bitmap is simply dropped.
                        if (GlideHelper.checkPreviewTag(thumbnailLoadRequest.preview, thumbnailLoadRequest.uri)) {
                            final Bitmap bitmap2 = bitmap;
                            // The view is updated on the handler's thread. isAdded is tested again
                            // there because the fragment can detach between the post and its run.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (thumbnailLoadRequest.fragment.isAdded()) {
                                        Bitmap bitmap = bitmap2;
                                        if (bitmap != null) {
                                            thumbnailLoadRequest.preview.setImageBitmap(bitmap);
                                        } else {
                                            // A null bitmap means Glide failed and the fallback
                                            // was skipped or also failed.
                                            thumbnailLoadRequest.preview.setImageResource(R.mipmap.default_pic_failed);
                                        }
                                    }
                                }
                            });
                        }
                        // The sleep keeps this worker busy and the count raised for 500 ms, so the
                        // next queued thumbnail waits and isGlideLoading stays true meanwhile.
                        if (DrHelper.get() != null && DrHelper.get().oliN201VeryVerySlow()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after both a loaded and a failed thumbnail, so the else branch
                        // lowers the count exactly once.
                        GlideHelper.markLoading(false);
                    }
                }
            });
        }
    }

    private static void resetLoadingCount() {
        synchronized (GlideHelper.class) {
            loadingCount = 0;
        }
    }

    /**
     * Returns false for a missing or non-String tag. uri is dereferenced, so it must not be null.
     */
    private static boolean hasMatchingTag(ImageView imageView, String uri) {
        Object tag = imageView.getTag(R.id.preview_tag);
        if (tag == null || !(tag instanceof String)) {
            return false;
        }
        return uri.equals(tag);
    }

    /**
     * threadCount must be at least 1, because newFixedThreadPool rejects zero or negative sizes. Also
     * replaces the LRU cache and sets the loading count to zero.
     */
    public static synchronized void init(int threadCount) {
        synchronized (GlideHelper.class) {
            // For example, init(1) gives one worker that loads thumbnails strictly in request
            // order, while init(4) lets four loads run at once.
            if (threadCount == 1) {
                executor = Executors.newSingleThreadExecutor();
            } else {
                executor = Executors.newFixedThreadPool(threadCount);
            }
            lruCache = new ImageLruCache();
            resetLoadingCount();
        }
    }

    /**
     * Reflects only doAddGlide tasks; addFlide never changes loadingCount.
     */
    public static boolean isGlideLoading() {
        return loadingCount > 0;
    }

    /**
     * Unlike doAddGlide, this path never touches loadingCount and does not check the item's
     * on-screen position.
     */
    public static synchronized void addFlide(final ThumbnailLoadRequest thumbnailLoadRequest, final Handler handler) {
        synchronized (GlideHelper.class) {
            if (executor == null) {
                return;
            }
            // The cache check runs on the calling thread. A non-null result is displayed straight
            // away through Glide, with no worker task and no tag check.
            final String buildAndCheckCache = Flide.with(thumbnailLoadRequest.fragment).load(thumbnailLoadRequest.uri).buildAndCheckCache();
            if (buildAndCheckCache != null) {
                Glide.with(thumbnailLoadRequest.fragment).load(buildAndCheckCache).error(R.mipmap.default_pic_failed).into(thumbnailLoadRequest.preview);
                return;
            }
            executor.execute(new Runnable() {
                public void run() {
                    if (!GlideHelper.checkPreviewTag(thumbnailLoadRequest.preview, thumbnailLoadRequest.uri)) {
                        return;
                    }
                    if (!thumbnailLoadRequest.fragment.isAdded()) {
                        return;
                    }
                    if (!thumbnailLoadRequest.fragment.isVisiable()) {
                        return;
                    }
                    // Blocks the worker until Flide returns a path, or null on failure.
                    final String thumbnailPath = Flide.with(thumbnailLoadRequest.fragment).load(thumbnailLoadRequest.uri).get();
                    // Rechecked because the view may have been rebound while Flide was working.
                    if (GlideHelper.checkPreviewTag(thumbnailLoadRequest.preview, thumbnailLoadRequest.uri)) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (thumbnailLoadRequest.fragment.isAdded()) {
                                    if (thumbnailPath != null) {
                                        Glide.with(thumbnailLoadRequest.fragment).load(thumbnailPath).error(R.mipmap.default_pic_failed).into(thumbnailLoadRequest.preview);
                                    } else {
                                        thumbnailLoadRequest.preview.setImageResource(R.mipmap.default_pic_failed);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Glide's onlyRetrieveFromCache makes a cache miss arrive as onLoadFailed instead of a network
     * or file load. That callback then tries the LRU cache and, only when that also misses, queues
     * doAddGlide.
     */
    public static synchronized void addGlide(final ThumbnailLoadRequest thumbnailLoadRequest, final Handler handler) {
        synchronized (GlideHelper.class) {
            if (executor == null) {
                LogUtils.d("线程池为null,不再执行列表缩略图加载.");
                return;
            }
            // Try Glide's cache first; on a miss use the LRU cache, then load in the background
            Glide.with(thumbnailLoadRequest.fragment).asBitmap().load(thumbnailLoadRequest.uri).onlyRetrieveFromCache(true).placeholder(R.mipmap.default_pic).into(new ImageViewTarget<Bitmap>(thumbnailLoadRequest.preview) {
                public void onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable Drawable drawable) {
                    Bitmap bitmap = GlideHelper.getLruCache().getBitmap(thumbnailLoadRequest.uri);
                    if (bitmap != null) {
                        thumbnailLoadRequest.preview.setImageBitmap(bitmap);
                    } else {
                        GlideHelper.doAddGlide(thumbnailLoadRequest, handler);
                    }
                }

                // Called on a Glide cache hit; the bitmap goes straight into the view.
                public void setResource(Bitmap bitmap) {
                    thumbnailLoadRequest.preview.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * A fetcher whose loadData always reports failure with "Cache only!". cancel and cleanup have
     * nothing to do because no stream is ever opened.
     */
    public static class MyDataFetcher implements DataFetcher<InputStream> {
        public void cancel() {
        }

        public void cleanup() {
        }

        @NonNull
        @NotNull
        public Class<InputStream> getDataClass() {
            return null;
        }

        @NonNull
        @NotNull
        public DataSource getDataSource() {
            return null;
        }

        public void loadData(@NonNull @NotNull Priority priority, @NonNull @NotNull DataCallback<? super InputStream> dataCallback) {
            dataCallback.onLoadFailed(new Exception("Cache only!"));
        }
    }
}
