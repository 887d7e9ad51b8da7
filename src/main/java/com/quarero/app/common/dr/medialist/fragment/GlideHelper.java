/*
 * Loads thumbnails into list ImageViews. The display path first asks Glide through a loader whose
 * fetcher always throws, so only a cached bitmap can appear. A cache miss fails the request, and
 * the image is then fetched on the shared executor and posted back through the handler. The
 * displayCached path checks the Flide cache instead, and otherwise resolves a local path on the
 * executor that Glide then loads. Every request stamps its url into the view's tag, which is
 * checked before and after background work so that results for a reused view are dropped.
 * setThreadCount must run first; after shutdownExecutor every entry point returns without loading.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.quarero.app.common.dr.R;
import com.quarero.lib.ffmpeg.Flide;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GlideHelper {

    private static ExecutorService executor;// 视频帧提取任务执行器
    private static final byte[] lock = new byte[0];

    /**
     * Synchronized on the class together with the other static entry points. Each call installs a
     * new pool.
     */
    public synchronized static void setThreadCount(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    // 一次加载请求：所在fragment、目标ImageView与地址
    static class ImageRequest {
        MediaListFragment fragment;
        ImageView view;
        String url;

        /**
         * Side effects come first: the view shows the default thumbnail, and its tag is set to
         * this url. A later request for the same view replaces the tag, which makes this request
         * stale.
         */
        public ImageRequest(MediaListFragment fragment, ImageView view, String url) {
            this.fragment = fragment;
            view.setImageResource(R.drawable.media_list_thumbnail_default);
            view.setTag(R.id.media_list_thumbnail_tag, url);
            this.view = view;
            this.url = url;
        }
    }

    /**
     * 优先使用内存/磁盘缓存加载
     */
    public synchronized static void display(final MediaListFragment fragment, ImageView view, final String url,
                                            final Handler handler) {
        loadWithGlide(new ImageRequest(fragment, view, url), handler);
    }

    /**
     * 检查ImageView的tag是否仍对应该地址
     */
    private static boolean isTagCurrent(ImageView view, String url) {
        // A missing tag, or one that is not a String, counts as stale.
        Object tag = view.getTag(R.id.media_list_thumbnail_tag);
        if (tag == null || !(tag instanceof String)) {
            Log.d("GlideHelper", "Data out of data:" + url);
            return false;
        }

        return url.equals(tag);
    }

    /**
     * getId returns the url, which Glide uses as the cache key. loadData always throws, so a
     * request through this loader succeeds only from Glide's caches.
     */
    public static StreamModelLoader<String> cacheOnlyLoader = new StreamModelLoader<String>() {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(String url, int width, int height) {
            return createFetcher(url, width, height);
        }

        public DataFetcher<InputStream> createFetcher(final String url, int width, int height) {
            return new DataFetcher<InputStream>() {

                @Override
                public String getId() {
                    return url;
                }

                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    return fetchStream(priority);
                }

                public InputStream fetchStream(Priority priority) throws Exception {
                    // Throwing here sends Glide to onLoadFailed, which starts the background load.
                    throw new Exception("Cache only!");
                    // 不支持主动获取
                }

                // No stream is ever opened, so there is nothing to release or cancel.
                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }
            };
        }
    };

    public synchronized static void loadWithGlide(final ImageRequest request, final Handler handler) {
        // With no executor, even the cache-only Glide attempt is skipped.
        if (executor == null) {
            Log.d("GlideHelper", "exector is gone");
            return;
        }

        Glide.with(request.fragment)
                .using(cacheOnlyLoader)
                .load(request.url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.media_list_thumbnail_default)
                .into(new ImageViewTarget<Bitmap>(request.view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        setBitmap(resource);
                    }

                    protected void setBitmap(Bitmap bitmap) {
                        Log.d("GlideHelper", "setResource");
                        request.view.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.d("GlideHelper", "onLoadFailed:" + e.getMessage());
                        loadInBackground(request, handler);
                    }
                });
    }

    public synchronized static void loadInBackground(final ImageRequest request, final Handler handler) {
        if (executor == null) {
            Log.d("GlideHelper", "exector is gone");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The tag is checked before doing the expensive work.
                if (!isTagCurrent(request.view, request.url)) {// 排队期间tag可能已变
                    return;
                }
                ImageRequest param = request;
                if (!param.fragment.isAdded()) {// 解决某些情况下tag没变但fragment不存在的情况
                    Log.d("GlideHelper", "Fragmet is gone");
                    return;
                }
                // Work is skipped when the fragment's isGroupVisible returns false.
                if (!param.fragment.isGroupVisible()) {
                    Log.d("GlideHelper", "Fragmet is hide");
                    return;
                }
                Bitmap loaded;
                try {
                    // A blocking load on the worker thread, waiting at most 30 seconds. A timeout
                    // or any error leaves null, which shows the empty-segment image.
                    loaded = Glide.with(param.fragment).load(param.url).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get(30, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    loaded = null;
                }

                // Checked again, because the view may have been given a new url during the
                // blocking load.
                if (!isTagCurrent(request.view, request.url)) {
                    return;
                }
                final Bitmap loadedBitmap = loaded;
                // The view is updated through the handler, because views must be changed on the
                // thread that owns them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached between posting and running.
                        if (request.fragment.isAdded()) {
                            if (loadedBitmap != null) {
                                request.view.setImageBitmap(loadedBitmap);
                            } else {
                                request.view.setImageResource(R.drawable.media_list_segment_empty);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 优先使用Flide缓存加载，无缓存时在后台获取
     */
    public synchronized static void displayCached(final MediaListFragment fragment, ImageView view, final String url,
                                                  final Handler handler) {
        loadWithFlideCache(new ImageRequest(fragment, view, url), handler);
    }

    /**
     * The Flide cache check runs synchronously on the caller's thread and yields a path, or null
     * on a miss.
     */
    public synchronized static void loadWithFlideCache(final ImageRequest request, final Handler handler) {
        if (executor == null) {
            Log.d("GlideHelper", "exector is gone");
            return;
        }

        String data = Flide.with(request.fragment)
                .load(request.url)
                .buildAndCheckCache();
        if (data != null) {
            Glide.with(request.fragment).load(data).error(R.drawable.media_list_segment_empty).into(
                    request.view);
        } else {
            // Cache miss: the source is resolved on the executor, with the same stale-tag and
            // fragment checks as loadInBackground.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isTagCurrent(request.view, request.url)) {// 排队期间tag可能已变
                        return;
                    }
                    ImageRequest param = request;
                    if (!param.fragment.isAdded()) {// 解决某些情况下tag没变但fragment不存在的情况
                        Log.d("GlideHelper", "Fragmet is gone");
                        return;
                    }
                    if (!param.fragment.isGroupVisible()) {
                        Log.d("GlideHelper", "Fragmet is hide");
                        return;
                    }
                    // A blocking call. A null path shows the empty-segment image on the UI thread.
                    final String path = Flide.with(param.fragment)
                            .load(param.url)
                            .get();

                    if (!isTagCurrent(request.view, request.url)) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.fragment.isAdded()) {
                                if (path != null) {
                                    Glide.with(request.fragment).load(path).error(R.drawable.media_list_segment_empty)
                                            .into(request.view);
                                } else {
                                    request.view.setImageResource(R.drawable.media_list_segment_empty);
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * shutdownNow interrupts tasks that are running and drops queued ones. Nulling the field makes
     * every load method return early until setThreadCount runs again.
     */
    public synchronized static void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }
}
