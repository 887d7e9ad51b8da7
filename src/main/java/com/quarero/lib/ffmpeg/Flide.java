/*
 * Grabs one frame from a video or image with FFmpeg, saves it as a JPEG in the app cache, and
 * shows it through Glide. A caller starts with a with() factory, must call load or
 * loadWithFileMd5, may set size, time, placeholder, error and listener, then ends with get, into
 * or buildAndCheckCache. Each of these builds the cache path from source key, size and frame time,
 * and reuses a non-empty file instead of running FFmpeg. into tags the ImageView with its task, so
 * a result is applied only while the view still holds that task.
 */
package com.quarero.lib.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.carnet.util.Md5Util;
import com.quarero.lib.main.common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Flide {
    private static final String CACHE_DIR_NAME = "/flide_cache/";
    private AliveObject aliveObject;
    private boolean keyByFileMd5;
    private int width;
    private int height;
    /**
     * Zero or less means no seek, so the first frame is taken.
     */
    private long frameTimeMs;
    private int placeHolderResId = 0;
    private int errorResId = 0;
    private String cachePath;
    private String logTag = "Flide";
    /**
     * Created in into on the calling thread, so async results are posted back to that thread's
     * Looper.
     */
    private Handler handler;
    private ImageView imageView;
    /**
     * Created by load; every later step reads its path, so load must come first.
     */
    private FlideFFmpeg ffmpegTask;
    private Listener listener;

    private Flide(AliveObject aliveObject) {
        this.aliveObject = aliveObject;
    }

    /**
     * 确保图片路径
     */
    private static String ensureCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File folder = new File(context.getCacheDir().getAbsolutePath() + CACHE_DIR_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Deletes only plain files directly inside the cache folder, creating the folder if missing;
     * subfolders are left alone.
     */
    public static void cleanDiskCache(Context context) {
        String path = ensureCacheDir(context);
        if (path != null) {
            File dir = new File(path);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    public static Flide with(Context context) {
        AliveObject aliveObject = new AliveObject(context);
        return new Flide(aliveObject);
    }

    public static Flide with(Activity context) {
        AliveObject aliveObject = new AliveObject(context);
        return new Flide(aliveObject);
    }

    public static Flide with(Fragment context) {
        AliveObject aliveObject = new AliveObject(context);
        return new Flide(aliveObject);
    }

    public static Flide with(android.app.Fragment fragment) {
        AliveObject aliveObject = new AliveObject(fragment);
        return new Flide(aliveObject);
    }

    /**
     * 清除tag信息
     */
    public static void clear(ImageView imageView) {
        // Kills the FFmpeg run an earlier into started for this view, so a reused view does not
        // keep work for its old source running.
        FlideFFmpeg task = getTag(imageView);
        if (task != null) {
            task.kill();
        }
        setTag(imageView, null);
    }

    public static void setTag(ImageView iv, FlideFFmpeg task) {
        if (iv != null) {
            iv.setTag(R.id.flide_id, task);
        }
    }

    public static FlideFFmpeg getTag(ImageView iv) {
        Object tag = iv.getTag(R.id.flide_id);
        if (tag instanceof FlideFFmpeg) {
            return (FlideFFmpeg) tag;
        }
        return null;
    }

    /**
     * FlideFFmpeg does not override equals, so this is an identity check: true only while the view
     * still holds this request's task.
     */
    public boolean isTagMatch(ImageView iv) {
        if (iv != null) {
            Object tag = iv.getTag(R.id.flide_id);
            if (tag != null) {
                return tag.equals(ffmpegTask);
            }
        }
        return false;
    }

    public Flide load(String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = url;
            // Remote URLs keep their full text, query included, as FFmpeg input; local ones are
            // reduced to the path part.
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                path = uri.getPath();
            }
            String widthParam;
            // Query values override width, height and frame time in ms.
            widthParam = uri.getQueryParameter("w");
            String heightParam;
            heightParam = uri.getQueryParameter("h");
            String timeParam;
            timeParam = uri.getQueryParameter("time");

            if (!TextUtils.isEmpty(widthParam)) {
                width = Integer.parseInt(widthParam);
            }
            if (!TextUtils.isEmpty(heightParam)) {
                height = Integer.parseInt(heightParam);
            }
            if (!TextUtils.isEmpty(timeParam)) {
                frameTimeMs = Long.parseLong(timeParam);
            }
            // Reached only if nothing threw; on a parse error the task keeps the original url,
            // while fields parsed before the error keep their new values.
            url = path;
        } catch (Exception e) {
            Log.d(logTag, "load error:" + e.getMessage());
        }
        ffmpegTask = new FlideFFmpeg(aliveObject, url);
        return this;
    }

    /**
     * Like load, but the cache is keyed by the file's content MD5 instead of its path.
     */
    public Flide loadWithFileMd5(String url) {
        load(url);
        keyByFileMd5 = true;
        return this;
    }

    public Flide listener(Listener l) {
        listener = l;
        return this;
    }

    public Flide placeHolder(int placeId) {
        placeHolderResId = placeId;
        return this;
    }

    public Flide error(int errorId) {
        errorResId = errorId;
        return this;
    }

    /**
     * 清除缓存
     */
    public boolean cleanCache() {
        // cachePath must already be built by get, into or buildAndCheckCache; a missing file
        // counts as success.
        File file = new File(cachePath);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    public Flide time(long timeInMillis) {
        frameTimeMs = timeInMillis;
        return this;
    }

    public Flide size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 初始化cache path构建
     */
    private void buildCachePath() {
        // Example: /sdcard/a.mp4 with size 0x0 and time 1500 gives key /sdcard/a.mp4_0_0_1500,
        // whose MD5 plus .jpg is the file name; any change of size or time gives a new file.
        String key = keyByFileMd5 ? FileUtils.getFileMD5ToString(ffmpegTask.path) : ffmpegTask.path;
        String cacheName = key + "_" + width + "_" + height + "_" + frameTimeMs;
        // When the host is gone cachePath keeps its previous value, null on first use, and get and
        // into then stop early.
        if (aliveObject.isAlive()) {
            cachePath = ensureCacheDir(aliveObject.context) + File.separator + Md5Util.stringToMD5(cacheName) + ".jpg";
        }
        Log.d(logTag, "buildCachePath->cache:" + cachePath);
    }

    /**
     * 获取本地图片，如果本地图片不存在，则从远程缓存
     *
     * @return 如果本地不存在，则为空
     */
    public String get() {
        // Blocks the calling thread until FFmpeg finishes when the frame is not cached yet.
        buildCachePath();
        String result = null;
        if (cachePath != null) {
            if (isCacheValid()) {
                result = cachePath;
            } else {
                // A success return is not enough; the output file is checked again before its path
                // is returned.
                if (runFFmpeg(true)) {
                    if (isCacheValid()) {
                        result = cachePath;
                    }
                }
            }
        }
        return result;
    }

    public boolean into(ImageView iv) {
        buildCachePath();
        boolean taskStarted = false;

        do {
            if (cachePath == null) {
                // No path means the host was not alive, so the error image is shown and nothing
                // runs.
                iv.setImageResource(errorResId);
                break;
            }
            handler = new Handler();
            imageView = iv;
            // Must precede setTag: clear kills and removes whatever task the view held before.
            clear(imageView);

            setTag(imageView, ffmpegTask);
            if (isCacheValid()) {
                handleSuccess(true);
            } else {
                iv.setImageResource(placeHolderResId);
                // Returns at once; the outcome comes back through postSuccess or postError.
                runFFmpeg(false);
            }
            taskStarted = true;
        } while (false);

        return taskStarted;
    }

    /**
     * Reports an already cached frame only; it never starts FFmpeg and returns null on a miss.
     */
    public String buildAndCheckCache() {
        buildCachePath();
        String result = null;
        do {
            if (isCacheValid()) {
                result = cachePath;
            }
        } while (false);
        return result;
    }

    /**
     * check local cache file exist
     */
    private boolean isCacheValid() {
        boolean result = false;
        if (cachePath != null) {
            File file = new File(cachePath);
            // An empty file counts as missing, so it is regenerated.
            if (file.exists() && file.length() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param sync 是否同步执行，同步执行采用回调的方式同步返回结果
     * @return 如果同步模式下，返回执行结果，true or false
     */
    private boolean runFFmpeg(final boolean sync) {
        // One-element array so the anonymous callbacks can write the result and also serve as the
        // monitor for wait and notify.
        final Boolean[] results = new Boolean[1];
        // Async mode presets true, so the wait loop is skipped and true is returned at once; in
        // sync mode null means still running.
        results[0] = sync ? null : true;
        final String[] commands = buildCommand(ffmpegTask.path, cachePath);
        ffmpegTask.taskId = FFMpegKit.execute(commands, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.d(logTag, "onStart CMD:" + Arrays.toString(commands));
            }

            @Override
            public void onProgress(String msg) {
                Log.d(logTag, "ffmpeg onProgress:" + msg);
            }

            @Override
            public void onSuccess(String msg) {
                Log.d(logTag, "ffmpeg onSuccess!");
                if (sync) {
                    results[0] = true;
                } else {
                    postSuccess();
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d(logTag, "ffmpeg onFailure!");
                if (sync) {
                    results[0] = false;
                } else {
                    postError(msg);
                }
            }

            @Override
            public void onFinish() {
                // Resetting to -1 makes a later kill a no-op once the run is over.
                ffmpegTask.taskId = -1;
                Log.d(logTag, "onFinish CMD:" + Arrays.toString(commands));
                // Wakes the waiting caller; onSuccess or onFailure has already stored the result
                // by now.
                if (sync) {
                    synchronized (results) {
                        results.notifyAll();
                    }
                }
            }
        });
        try {
            // The 1-second timeout re-checks the result even if the notify came before the wait
            // began; if starting FFmpeg threw, onFailure already set false, so the loop is not
            // entered.
            while (results[0] == null) {
                synchronized (results) {
                    results.wait(1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An interrupt leaves the result null, which is reported as false.
        return results[0] == null ? false : results[0];
    }

    /**
     * 构建ffmpeg命令行参数
     *
     * @param inputPath  输入地址，图片路径或视频路径
     * @param outputPath 输出地址，图片路径
     */
    private String[] buildCommand(String inputPath, String outputPath) {
        List<String> cmd = new ArrayList();
        if (frameTimeMs > 0) {
            cmd.add("-ss");
            // Placed before -i so the input is seeked; 1500 ms becomes "1.5" seconds.
            cmd.add("" + frameTimeMs / 1000f);
        }
        // Inputs ending in .ts are forced to the MPEG-TS demuxer.
        if (inputPath.toLowerCase().endsWith(".ts")) {
            cmd.add("-f");
            cmd.add("mpegts");
        }
        cmd.add("-i");
        cmd.add(inputPath);
        cmd.add("-vframes");
        cmd.add("1");
        cmd.add("-vf");
        if (width <= 0 && height <= 0) {
            // Default is width 320 with -1 letting FFmpeg keep the aspect ratio; otherwise both
            // values pass as given, so 200 and 100 give scale=200:100.
            cmd.add("scale=320:-1");
        } else {
            cmd.add("scale=" + width + ":" + height);
        }
        cmd.add(outputPath);
        cmd.add("-y");
        String[] result = new String[cmd.size()];
        cmd.toArray(result);
        Log.d(logTag, "CMD:" + Arrays.toString(result));
        return result;
    }

    private void post(Runnable action) {
        handler.post(action);
    }

    private void handleError(String error) {
        // A view reused for another request keeps its new image, but the listener still hears of
        // the error.
        if (isTagMatch(imageView)) {
            imageView.setTag(R.id.flide_id, null);
            imageView.setImageResource(errorResId);
            Log.d(logTag, "onError:" + ffmpegTask);
        } else {
            Log.d(logTag, "onError but Tag not matched:" + ffmpegTask);
        }
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void postError(final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                // When the host is gone, neither the view nor the listener is touched.
                if (aliveObject.isAlive()) {
                    handleError(error);
                }
            }
        });
    }

    private void postSuccess() {
        post(new Runnable() {
            @Override
            public void run() {
                if (aliveObject.isAlive()) {
                    handleSuccess(false);
                }
            }
        });
    }

    /**
     * sync is true for a cache hit in into and false for a fresh FFmpeg result, and reaches the
     * listener as fromCache.
     */
    private void handleSuccess(boolean sync) {

        File file = new File(cachePath);
        if (isTagMatch(imageView)) {
            setTag(imageView, null);
            if (file.exists()) {
                try {
                    Log.d(logTag, "onSuccess:" + ffmpegTask);
                    // Glide's disk cache is skipped because the frame file already sits in the
                    // Flide cache folder.
                    Glide.with(aliveObject.context)
                            .load(cachePath).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(errorResId)
                            .dontAnimate()
                            .into(imageView
                            );
                } catch (Exception e) {
                    Log.d(logTag, "onSuccess bug Glide error:" + ffmpegTask);
                    e.printStackTrace();
                    imageView.setImageResource(errorResId);
                }
            } else {
                Log.d(logTag, "onSuccess but cache file not exists:" + cachePath);
                imageView.setImageResource(errorResId);
            }
        } else {
            Log.d(logTag, "onSuccess but Tag not matched:" + ffmpegTask);
        }

        // The listener hears success even when the view was reused or the file is missing.
        if (listener != null) {
            listener.onSuccess(cachePath, sync);
        }
    }

    public static class Listener {
        public void onSuccess(String filePath, boolean fromCache) {

        }

        public void onError(String error) {

        }
    }

    public static class FlideFFmpeg {
        String path;
        /**
         * Execution id from FFMpegKit; -1 once the run has finished or if it failed to start.
         */
        long taskId;

        public FlideFFmpeg(AliveObject aliveObject, String path) {
            this.path = path;
        }

        public void kill() {
            // Cancels only while an execution id is held.
            if (taskId != -1) {
                FFmpeg.cancel(taskId);
            }
        }

        @Override
        public String toString() {
            return "FlideFFmpeg, tag:" + path;
        }
    }
}
