/*
 * Runs on the fragment's handler after a video download fails and plays the remote url directly.
 * It plays only if the player's tag still equals the task's url, then stops the fragment's
 * previous player if it is another view.
 */
package com.quarero.app.main.sns.activity;

import com.quarero.app.main.sns.dao.cache.TopicCacheManager;

/**
 * 下载出错后，直接从网络播放
 */
public  class StartPlayOnError implements Runnable {
    public final VideoDownloadListener listener;

    public StartPlayOnError(final VideoDownloadListener listener) {

        this.listener = listener;
    }

    @Override
    public void run() {

        /**
         * 由于播放器控件可能被列表复用，需要判断播放的视频地址，防止出现错乱
         */
        if (listener.task.videoPlayer.getTag() != null && listener.task.videoPlayer.getTag().equals(listener.task.url)) {
            // The sound setting comes from the shared TopicCacheManager flag.
            listener.task.videoPlayer.setVoiceOpen(TopicCacheManager.isAllowOpenVideoVoice);

            listener.task.videoPlayer.setVideoUrl(listener.task.url);
            listener.task.videoPlayer.play();
            //自动关闭上一个播放器
            if (listener.task.fragment.getPreviousVideoPlayer() != null && listener.task.fragment.getPreviousVideoPlayer() != listener.task.videoPlayer) {
                listener.task.fragment.getPreviousVideoPlayer().stop();
            }
        }
    }
}
