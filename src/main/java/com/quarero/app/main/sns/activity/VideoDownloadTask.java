/*
 * Runnable that waitToDownload posts with a delay on the player view. When run, it starts a
 * TopicDownloadManager download of url with a listener that keeps this task's fragment, url and
 * player.
 */
package com.quarero.app.main.sns.activity;

import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;

/**
 * 延迟执行的视频下载任务
 */
public class VideoDownloadTask implements Runnable {

    public final OfficialTopicsFragment fragment;
    public final String url;
    public final VideoViewPlayer videoPlayer;

    public VideoDownloadTask(final OfficialTopicsFragment fragment, final String url, final VideoViewPlayer videoPlayer) {

        this.fragment = fragment;
        this.url = url;
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void run() {

        TopicDownloadManager.getInstance().download(url, new VideoDownloadListener(this));
    }
}
