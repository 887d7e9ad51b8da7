/*
 * Receives TopicDownloadManager callbacks for one VideoDownloadTask. Progress and stop only log;
 * success and error post StartPlayOnSuccess or StartPlayOnError to the fragment's handler, so
 * playback starts on that handler's thread.
 */
package com.quarero.app.main.sns.activity;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;

/**
 * 视频下载监听器
 */
public class VideoDownloadListener implements TopicDownloadManager.DownloadListener {

    public final VideoDownloadTask task;

    public VideoDownloadListener(final VideoDownloadTask task) {

        this.task = task;

    }

    @Override
    public void onProgress(long totalSize, long currentSize) {
        LogUtils.d("OfficialTopicsFragment", " download onProgress. totalSize:" + totalSize + " currentSize:" + currentSize);
    }

    @Override
    public void onSuccess(final String filePath) {

        LogUtils.d("OfficialTopicsFragment", " download onSuccess.");
        // The runnable rechecks the player's tag before playing, because the view may have been
        // reused meanwhile.
        task.fragment.getHandler().post(new StartPlayOnSuccess(this, filePath));
    }

    @Override
    public void onError(String msg) {

        LogUtils.d("OfficialTopicsFragment", " download onError. msg:" + msg);
        task.fragment.getHandler().post(new StartPlayOnError(this));
    }

    @Override
    public void onStop() {

        LogUtils.d("OfficialTopicsFragment", " download onStop.");
    }
}
