/*
 * Downloads one remote media file at a time into a shared cache folder and maps each URL to a
 * fixed local path there. Starting a download cancels and drops every pending Downloader, so only
 * the newest request keeps running. stop() does the same without starting a new one. Because the
 * path comes only from buildFileName, callers can check isLocalFileExist first and reuse a file an
 * earlier download left.
 */
package com.quarero.app.main.sns.dao.cache;

import android.text.TextUtils;

import com.quarero.app.main.sns.dao.net.download.DownloadItem;
import com.quarero.app.main.sns.dao.net.download.Downloader;
import com.quarero.carnet.m.main.kit.FileUtil;
import com.quarero.carnet.m.main.lib.common.config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class TopicDownloadManager {
    private static TopicDownloadManager instance;

    /**
     * Public and non-final. Every local path is built from its value at call time, so changing it
     * moves both where downloads land and where isLocalFileExist looks.
     */
    public static String cacheDir = Config.ROOTDIR + "sns/caches/";
    /**
     * An empty .nomedia file stops the Android media scanner from listing the cached videos in the
     * gallery.
     */
    private static String noMediaPath = Config.ROOTDIR + "sns/.nomedia";

    // 当前下载任务
    private final List<Downloader> pendingTasks = new ArrayList<>();

    /**
     * Callbacks to the caller of download. onProgress gets the total first, then the current byte
     * count.
     */
    public interface DownloadListener {
        void onStop();

        void onProgress(long total, long current);

        void onSuccess(String path);

        void onError(String message);
    }

    private TopicDownloadManager() {
    }

    public static TopicDownloadManager getInstance() {
        if (null == instance) {
            instance = new TopicDownloadManager();
        }
        return instance;
    }

    /**
     * Callbacks: onSuccess gives the local path, and onStop ends every call, including when the
     * cache folder cannot be created.
     */
    public void download(final String url, final DownloadListener listener) {
        boolean dirExists = FileUtil.createOrExistsDir(new File(cacheDir));
        // Created on every call. Only the outcome of the directory creation decides whether the
        // download starts.
        FileUtil.createOrExistsFile(new File(noMediaPath));// 屏蔽媒体显示

        if (dirExists) {
            DownloadItem item = new DownloadItem();
            item.remoteUrl = url;
            item.localPath = getLocalFromRemoteUrl(url);
            item.tag = url;

            final Downloader downloader = new Downloader(item);

            // 只有一个下载任务，取消掉其他的下载任务
            for (Downloader task : pendingTasks) {
                task.cancel();
            }
            pendingTasks.clear();

            synchronized (pendingTasks) {
                pendingTasks.add(downloader);
                // Wakes any thread waiting on pendingTasks.
                pendingTasks.notifyAll();
            }

            // The listener is attached before start(), so no progress or completion callback is
            // missed.
            downloader.setListener(new Downloader.DownloadListener() {
                @Override
                public void onStart(Downloader item) {

                }

                @Override
                public void onProgress(Downloader item) {
                    // Forwards the Downloader item's counts unchanged: totalSize 1000 with
                    // currentBytes 250 reaches the caller as (1000, 250).
                    listener.onProgress(item.item.totalSize, item.item.currentBytes);
                }

                @Override
                public void onError(Downloader item) {
                    listener.onError(item.item.message);
                }

                @Override
                public void onComplete(Downloader item) {
                    // Reports the path fixed at item creation by getLocalFromRemoteUrl, the same
                    // path isLocalFileExist checks.
                    listener.onSuccess(item.item.localPath);
                }

                @Override
                public void onFinish(Downloader downloader) {
                    listener.onStop();
                }
            });

            downloader.start();
        } else {
            // Reports onError and then onStop, the same order a real download would use.
            listener.onError("Cache Folder not ready");
            listener.onStop();
        }
    }

    public void stop() {
        // Cancels and forgets every pending download. With nothing pending it does nothing.
        for (Downloader task : pendingTasks) {
            task.cancel();
        }
        pendingTasks.clear();
    }

    /**
     * A pure mapping that checks and creates nothing. For example, ".../v/a.mp4" gives cacheDir +
     * "a.mp4mp4".
     */
    public String getLocalFromRemoteUrl(String url) {
        return cacheDir + buildFileName(url);
    }

    /**
     * Uses the same mapping as download, so true means some earlier download of this URL, or of
     * one with the same last segment, left a file there.
     */
    public boolean isLocalFileExist(String url) {
        return FileUtil.isFileExists(getLocalFromRemoteUrl(url));
    }

    /**
     * The name is the last path segment followed by the extension with no separator. For example,
     * "clip.jpg" gives "clip.jpgjpg" and "clip" gives "clip.mp4". The path depends only on the
     * URL, so isLocalFileExist and download always agree, and URLs with the same last segment share
     * file.
     */
    private String buildFileName(String url) {
        String name = FilenameUtils.getName(url);
        String ext = FilenameUtils.getExtension(url);
        if (TextUtils.isEmpty(ext)) {
            ext = ".mp4";
        }
        return name + ext;
    }
}
