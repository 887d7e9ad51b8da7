/*
 * Gives the media list one access point for cached item lists, remote and local file listing, and
 * batch delete, lock, unlock and download of MediaItems. One instance is made by init and read
 * through getInstance. Caches live in a private SharedPreferences file, and device calls go
 * through DrHelper. Each batch method reports pre-action at once, then starts a thread that
 * handles items in order, posts a step for each, and ends with failed or succeed followed by done,
 * all through FilesActionListener. The returned Cancelable lets the caller stop a batch between
 * items.
 */
package com.quarero.lib.dr.res.medialist.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MediaDataAccess {
    private static final String LOG_TAG = "MediaDataAccess";

    /**
     * Callback base for batch operations, whose on* hooks are empty until overridden. Each private
     * post* method runs its hook through uiHandler when one is set; otherwise it calls the hook
     * directly on the calling thread, which for steps and results is the batch worker thread.
     */
    public static class FilesActionListener {

        public Handler uiHandler;

        public FilesActionListener(Handler uiHandler) {
            this.uiHandler = uiHandler;
        }

        /**
         * Called on the caller's thread before the worker starts, so with no handler onPreAction
         * runs inside the batch method itself.
         */
        private void postPreAction(final List<MediaItem> items, final Cancelable cancelable) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPreAction(items, cancelable);
                    }
                });
            } else {
                onPreAction(items, cancelable);
            }
        }

        /**
         * Gets the whole batch and the Cancelable whose flag stops the loop before the next item.
         */
        public void onPreAction(List<MediaItem> items, Cancelable cancel) {
        }

        private void postStep(final MediaItem item, List<MediaItem> items) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStep(item, items);
                    }
                });
            } else {
                onStep(item, items);
            }
        }

        public void onStep(MediaItem item, List<MediaItem> items) {
        }

        /**
         * Download progress for the current item, forwarded from the downloader's onProgress only
         * while it is not stopped.
         */
        private void postSubStep(final long progress, final long max) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSubStep(progress, max);
                    }
                });
            } else {
                onSubStep(progress, max);
            }
        }

        public void onSubStep(long progress, long max) {
        }

        private void postActionFailed(final List<MediaItem> failedItems, final List<MediaItem> items, final String errorInfo) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActionFailed(failedItems, items, errorInfo);
                    }
                });
            } else {
                onActionFailed(failedItems, items, errorInfo);
            }
        }

        /**
         * failItems holds the items whose call returned -1 or whose download failed; items here is
         * the list that succeeded, not the whole batch.
         */
        public void onActionFailed(List<MediaItem> failItems, List<MediaItem> items, String errorInfo) {
        }

        private void postActionSucceed(final List<MediaItem> items) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActionSucceed(items);
                    }
                });
            } else {
                onActionSucceed(items);
            }
        }

        public void onActionSucceed(List<MediaItem> items) {
        }

        /**
         * Posted last in every batch, after either failed or succeed.
         */
        private void postActionDone() {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActionDone();
                    }
                });
            } else {
                onActionDone();
            }
        }

        public void onActionDone() {
        }
    }

    /**
     * Name of the private SharedPreferences file that holds every entry written by saveCache.
     */
    private static final String CACHE_PREFS_NAME = "media_data_cache";
    private static final long TIMEOUT_MS = 15000L;

    private Context context;
    private Gson gson;

    /**
     * Null until init and again after release, so callers of getInstance must handle null.
     */
    private static MediaDataAccess instance;

    private MediaDataAccess(Context context) {
        this.context = context;
        gson = new GsonBuilder().create();
    }

    /**
     * Replaces any earlier instance, dropping its Context and Gson.
     */
    public static MediaDataAccess init(Context context) {
    	instance=null;
        instance = new MediaDataAccess(context);
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public static MediaDataAccess getInstance() {
        return instance;
    }

    /**
     * Stores the list as Gson JSON under key, which loadItemsCache reads back.
     */
    public void saveItemsCache(String key, List<MediaItem> items) {
        String json = gson.toJson(items);
        saveCache(key, json);
    }

    public void cleanItemsCache(String key) {
        cleanCache(key);
    }

    /**
     * Returns null, not an empty list, when the key is missing or holds an empty string. Otherwise
     * Gson rebuilds the list from a TypeToken, because List<MediaItem> loses its element type at
     * runtime.
     */
    public List<MediaItem> loadItemsCache(String key) {
        List<MediaItem> items = null;
        String json = loadCache(key);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<MediaItem>>() {
            }.getType();
            items = gson.fromJson(json, type);
        }
        return items;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveCache(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the write.
        sp.edit().putString(key, value).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void cleanCache(String key) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public String loadCache(String key) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
        // The null default marks a missing key.
        return sp.getString(key, null);
    }

    public void loadRemoteFiles(int fileType, LoadFilesActionListener listener) {
        DrHelper.get().loadRemoteFiles(fileType, listener);
    }

    // Loads the first batch, then appends the second batch before reporting to the listener.
    public void loadRemoteFiles(final int fileType, final int posType, final int offset, final int count, final LoadFilesActionListener listener) {
        // Collects items from both requests. The one-element arrays let the anonymous listener
        // change flags captured from this method.
        final List<MediaItem> appendItems = new ArrayList<>();
        final boolean[] hasError = new boolean[]{false};
        final boolean[] hasStreamError = new boolean[]{false};

        // First request, passing 0 and posType. Its results are only collected here, and the outer
        // listener hears only its pre-action.
        DrHelper.get().loadRemoteFiles(fileType, 0, posType, count, new LoadFilesActionListener(listener.getUiHandler()) {
            @Override
            public void onPreAction() {
                listener.onPreAction();
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    appendItems.addAll(items);
                }
            }

            @Override
            public void onActionFailed(String errorMsg) {
                hasError[0] = true;
                // A message starting with this prefix marks a broken stream, which ends the chain
                // without the second request.
                if (errorMsg != null && errorMsg.startsWith("unexpected end of stream")) {
                    hasStreamError[0] = true;
                }
            }

            @Override
            public void onActionDone() {
                // Example: the first request fails with "unexpected end of stream: x". The outer
                // listener gets onActionFailed and the second request never starts. Any other
                // error only sets hasError, and the chain goes on.
                if (hasStreamError[0]) {
                    listener.onActionFailed("unexpected end of stream");
                } else {
                    loadRemoteFilesAppend(appendItems, hasError[0], fileType, offset, count, listener);
                }
            }
        });
    }

    /**
     * Second request, passing 1 and offset. On success it reports the first and second items
     * together. A stream error reports failure. Any other error reports failure only if the first
     * request also failed; otherwise the first batch alone is reported as success. Example: the
     * first gives 5 items and the second fails with a timeout, so onActionSucceed gets those 5.
     */
    private void loadRemoteFilesAppend(final List<MediaItem> appendItems, final boolean isFirstFail, int fileType, int offset, int count, final LoadFilesActionListener listener) {
        DrHelper.get().loadRemoteFiles(fileType, 1, offset, count, new LoadFilesActionListener(listener.getUiHandler()) {
            @Override
            public void onPreAction() {

            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    appendItems.addAll(items);
                }
                listener.onActionSucceed(appendItems);
            }

            @Override
            public void onActionFailed(String errorMsg) {
                if (errorMsg != null && errorMsg.startsWith("unexpected end of stream")) {
                    listener.onActionFailed("unexpected end of stream");
                } else {
                    if (isFirstFail) {
                        listener.onActionFailed(errorMsg);
                    } else {
                        listener.onActionSucceed(appendItems);
                    }
                }
            }

            @Override
            public void onActionDone() {
                // The outer listener's done comes only once this second request ends.
                listener.onActionDone();
            }
        });
    }

    /**
     * A null MediaConfig fails at once, with no pre-action and no done. Otherwise the configured
     * path and a vendor folder under Config.ROOTDIR are both scanned on the calling thread, and
     * the combined list is reported.
     */
    public void loadLocalFiles(boolean isVideo, LoadFilesActionListener listener) {
        MediaConfig mediaConfig = MediaConfig.getInstance();
        if (mediaConfig == null) {
            listener._onActionFailed("MediaConfig is gone!");
            return;
        }
        listener._onPreAction();
        String basePath = isVideo ? mediaConfig.getVideoPath() : mediaConfig.getPhotoPath();
        Log.d("MediaDataAccess", "MediaDataAccess->loadLocalFiles: basePath:" + basePath);
        // Example: chip "AI8X" for videos gives ROOTDIR + "dr/MSTAR/videos/".
        String localDirPath = Config.ROOTDIR + "dr/" + chipToVendor(DRApplication.icChip()) + "/" + (isVideo ? "videos/" : "photos/");

        List<MediaItem> items = new ArrayList<>();
        scanLocalDirs(items, basePath, localDirPath);
        listener._onActionSucceed(items);
        listener._onActionDone();
    }

    /**
     * Maps a chip code to the folder name used in the local path. Several codes share one name,
     * and null or unlisted codes give "UNKNOWN".
     */
    private static String chipToVendor(String chip) {
        if (chip != null) {
            switch (chip) {
                case "NT9X":
                case "NTFF":
                    return "NOVA";
                case "ABAX":
                case "ABFF":
                    return "AMBA";
                case "GM8X":
                    return "GRAIN";
                case "HI3X":
                    return "HISI";
                case "OTUS":
                    return "OTUS";
                case "QZV6":
                    return "XiaoJing";
                case "AC5X":
                    return "AC5X";
                case "AI8X":
                    return "MSTAR";
            }
        }
        return "UNKNOWN";
    }

    private void scanLocalDirs(List<MediaItem> items, String... localDirs) {
        for (String localDir : localDirs) {
            File imgPath = new File(localDir);
            // Skips .tmp files, the suffix downloadFile uses for partial downloads before renaming
            // them.
            File[] filesList = imgPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.endsWith(".tmp");
                }
            });
            // listFiles gives null when the directory is missing or unreadable, so such a
            // directory adds nothing.
            if (filesList != null) {
                for (File file : filesList) {
                    // Files for which fromLocal returns null are left out.
                    MediaItem item = MediaItem.fromLocal(file);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
    }

    /**
     * Deletes each item either locally by its url or on the device through DrHelper, using the
     * shared batch flow.
     */
    public Cancelable deleteFiles(final int fileType, boolean isLocal, final List<MediaItem> items, final MediaDataAccess.FilesActionListener l) {
        final Cancelable cancelable = new Cancelable();
        l.postPreAction(items, cancelable);

        new Thread() {
            @Override
            public void run() {
                final int select = items.size();
                final List<MediaItem> done = new ArrayList<>();
                final List<MediaItem> fail = new ArrayList<>();
                for (int i = 0; i < select; i++) {
                    MediaItem item = items.get(i);
                    // Checked before each item, so the item in progress still finishes after
                    // cancel.
                    if (cancelable.canceled) {
                        break;
                    } else {
                        l.postStep(item, items);
                        int ret;
                        if (isLocal) {
                            ret = deleteLocalFile(item.url);
                        } else {
                            String url = item.remotePath;

                            // On Novatek devices a remote path with a space is replaced by the
                            // item url with its spaces encoded and "?del=1" appended. In every
                            // other case remotePath is sent unchanged.
                            if (DrHelper.get().isNovatek() && item.remotePath.contains(" ")) {
                                url = TimaUtil.encodeSpace(item.url);
                                url += "?del=1";
                            }
                            ret = deleteFile(url, fileType);
                        }
                        // A return other than -1 or 1 puts the item in neither list, yet the batch
                        // still fails below.
                        if (ret == -1) {
                            fail.add(item);
                        } else if (ret == 1) {
                            done.add(item);
                        }
                    }
                }
                // Worked case: with 3 items where the second returns -1, done has 2 and fail has
                // 1, so onActionFailed gets fail=[second] and done as items. An empty batch has
                // done 0 equal to size 0, so it succeeds.
                if (cancelable.canceled || done.size() != items.size()) {
                    l.postActionFailed(fail, done, null);
                } else {
                    l.postActionSucceed(done);
                }
                l.postActionDone();
            }
        }.start();
        return cancelable;
    }

    /**
     * @return -1 fail, 1 success
     */
    public int deleteFile(String filePath, int fileType) {
        return DrHelper.get().deleteFile(filePath, fileType);
    }

    /**
     * @return -1 fail, 1 success
     */
    public int deleteLocalFile(String filePath) {
        // A null path or a file that does not exist counts as success; only a failed delete
        // returns -1.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                if (!file.delete()) {
                    return -1;
                }
            }
        }
        return 1;
    }

    /**
     * Same flow as deleteFiles, locking each item by its name.
     */
    public Cancelable lockFiles(final List<MediaItem> items, final MediaDataAccess.FilesActionListener l) {
        final Cancelable cancelable = new Cancelable();
        l.postPreAction(items, cancelable);

        new Thread() {
            @Override
            public void run() {
                final int select = items.size();
                final List<MediaItem> done = new ArrayList<>();
                final List<MediaItem> fail = new ArrayList<>();
                for (int i = 0; i < select; i++) {
                    MediaItem item = items.get(i);
                    if (cancelable.canceled) {
                        break;
                    } else {
                        l.postStep(item, items);
                        int ret = lockFile(item.name);
                        if (ret == -1) {
                            fail.add(item);
                        } else if (ret == 1) {
                            done.add(item);
                        }
                    }
                }
                if (cancelable.canceled || done.size() != items.size()) {
                    l.postActionFailed(fail, done, null);
                } else {
                    l.postActionSucceed(done);
                }
                l.postActionDone();
            }
        }.start();
        return cancelable;
    }

    /**
     * @return -1 fail, 1 success
     */
    public int lockFile(String filename) {
        return DrHelper.get().lockFile(filename);
    }

    /**
     * Same flow as deleteFiles, unlocking each item by its remotePath.
     */
    public Cancelable unlockFiles(final int fileType, final List<MediaItem> items, final MediaDataAccess.FilesActionListener l) {
        final Cancelable cancelable = new Cancelable();
        l.postPreAction(items, cancelable);

        new Thread() {
            @Override
            public void run() {
                final int select = items.size();
                final List<MediaItem> done = new ArrayList<>();
                final List<MediaItem> fail = new ArrayList<>();
                for (int i = 0; i < select; i++) {
                    MediaItem item = items.get(i);
                    if (cancelable.canceled) {
                        break;
                    } else {
                        l.postStep(item, items);
                        int ret = unlockFile(item.remotePath);
                        if (ret == -1) {
                            fail.add(item);
                        } else if (ret == 1) {
                            done.add(item);
                        }
                    }
                }
                if (cancelable.canceled || done.size() != items.size()) {
                    l.postActionFailed(fail, done, null);
                } else {
                    l.postActionSucceed(done);
                }
                l.postActionDone();
            }
        }.start();
        return cancelable;
    }

    /**
     * @return -1 fail, 1 success
     */
    public int unlockFile(String remotePath) {
        return DrHelper.get().unlockFile(remotePath);
    }


    /**
     * Returns the items with a non-empty url whose local target, built by
     * MediaUtils.buildLocalPath as downloadFile builds it, does not exist yet. A null MediaConfig
     * gives an empty list.
     */
    public List<MediaItem> findNewItems(List<MediaItem> items, boolean isVideo) {
        List<MediaItem> downloadItems = new ArrayList<>();
        MediaConfig mediaConfig = MediaConfig.getInstance();
        if (mediaConfig != null) {
            final String basePath = isVideo ? mediaConfig.getVideoPath() : mediaConfig.getPhotoPath();
            for (MediaItem item : items) {
                File localFile = new File(MediaUtils.buildLocalPath(basePath, item));
                if (!localFile.exists() && !TextUtils.isEmpty(item.url)) {
                    downloadItems.add(item);
                }
            }
        }
        return downloadItems;
    }

    /**
     * Downloads items one at a time on a worker thread, each blocking until its Downloader stops,
     * and reports the last error text as the failure status.
     */
    public Cancelable downloadFiles(final List<MediaItem> downloadItems,boolean isVideo, final FilesActionListener l) {
        final Cancelable cancelable = new Cancelable();
        l.postPreAction(downloadItems, cancelable);

        new Thread() {
            @Override
            public void run() {
                final int select = downloadItems.size();
                final List<MediaItem> done = new ArrayList<>();
                final List<MediaItem> fail = new ArrayList<>();
                String status = null;
                for (int i = 0; i < select; i++) {
                    MediaItem item = downloadItems.get(i);
                    if (cancelable.canceled) {
                        break;
                    } else {
                        l.postStep(item, downloadItems);
                        // Each item gets a new Downloader, handed to the Cancelable before the
                        // blocking call.
                        Downloader downloader = new Downloader();
                        cancelable.setDownloader(downloader);
                        Log.d(LOG_TAG, "Before downloadFile:" + item);
                        String result = downloadFile(item, downloader, l,isVideo);
                        Log.d(LOG_TAG, "After downloadFile:" + item + " rs:" + result);
                        // null from downloadFile means success. Any other string is error text,
                        // and the last one becomes the status passed to onActionFailed.
                        if (result == null) {
                            done.add(item);
                        } else {
                            fail.add(item);
                            status = result;
                            // An out-of-space message ends the loop, leaving later items untried
                            // and in neither list.
                            if (result.contains("No space")) {
                                break;
                            }
                        }
                    }
                }
                if (cancelable.canceled || done.size() != downloadItems.size()) {
                    l.postActionFailed(fail, done, status);
                } else {
                    l.postActionSucceed(done);
                }
                l.postActionDone();
            }
        }.start();
        return cancelable;
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The trailing
     * separator keeps a sibling such as /a/v2/x from matching base /a/v. Example: base /a/v with
     * file /a/v/../x resolves to /a/x, so it returns false. An IOException also returns false.
     */
    private static boolean isInsideDir(String basePath, File file) {
        try {
            String base = new File(basePath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return null pass, other fail!
     */
    public String downloadFile(MediaItem downloadItem, final Downloader downloader, final FilesActionListener l,boolean isVideo) {
        // Returns null on success or when the file already exists, and an error string in every
        // other case. It blocks the calling thread until the downloader reports onStop.
        final MediaConfig mediaConfig = MediaConfig.getInstance();
        if (mediaConfig == null) {
            return "错误: MediaConfig is gone!";
        }
        // ret carries the result out of the listener and is also the lock for the wait below.
        // stopped covers a stop that comes before the wait begins, as well as spurious wakeups.
        final String[] ret = new String[1];
        final boolean[] stopped = new boolean[1];
        final String url = downloadItem.url;

        String basePath = isVideo ? mediaConfig.getVideoPath() : mediaConfig.getPhotoPath();

        final File localFile = new File(MediaUtils.buildLocalPath(basePath, downloadItem));
        // Partial data goes to a .tmp file named from basePath and the item name, and is renamed
        // only on success.
        final File cacheFile = new File(basePath + downloadItem.name + ".tmp");
        // Both paths must resolve inside basePath, so an item name with ".." cannot write
        // elsewhere.
        if (!isInsideDir(basePath, localFile) || !isInsideDir(basePath, cacheFile)) {
            return "未知错误";
        }
        if (localFile.exists()) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return "未知错误";
        }
        downloader.setup(url, cacheFile, new Downloader.DownloaderListener() {

            // status becomes the generic error on start, is replaced by any error message, and is
            // cleared only when the rename succeeds. onStop passes its final value to ret.
            private String status = null;

            @Override
            public void onStart() {
                status = "未知错误";
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (!downloader.isStopped()) {
                    l.postSubStep(currentSize, totalSize);
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.d(LOG_TAG, "MediaDataAccess->downloadFile->onError:" + errorMsg);
                status = errorMsg;
            }

            @Override
            public void onSuccess(String md5, File cacheFile) {
                // The rename gives the finished cache its final name, and the media storage is
                // then told about the new file.
                if (cacheFile.renameTo(localFile)) {
                    status = null;
                    MediaUtils.updateMediaStorage(context, localFile);
                } else {
                    status = "缓存文件失败";
                }
            }

            @Override
            public void onStop() {

                synchronized (ret) {
                    ret[0] = status;
                    stopped[0] = true;
                    ret.notifyAll();
                }
            }
        });
        downloader.start();

        // Waits until onStop has set stopped. An interrupt leaves the loop, and the method returns
        // whatever ret holds at that moment.
        synchronized (ret) {
            try {
                while (!stopped[0]) {
                    ret.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret[0];
    }
}
