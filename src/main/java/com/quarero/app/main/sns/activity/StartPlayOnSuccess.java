/*
 * Runs on the fragment's handler after a video download succeeds and plays the local file. The
 * player's current tag is mapped to a local path and compared with filePath, so a recycled player
 * now showing another video is left alone.
 */
package com.quarero.app.main.sns.activity;

import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;

/**
 * 下载成功后，播放本地视频
 */
public class StartPlayOnSuccess implements Runnable {
    public final VideoDownloadListener listener;
    public final String filePath;

    public StartPlayOnSuccess(final VideoDownloadListener listener, final String filePath) {

        this.listener = listener;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        /**
         * 由于播放器控件可能被列表复用，需要判断播放的视频地址，防止出现错乱
         */
        if (listener.task.videoPlayer.getTag() != null && TopicDownloadManager.getInstance().getLocalFromRemoteUrl(((String) listener.task.videoPlayer.getTag())).equals(filePath)) {
            // The sound setting comes from the shared TopicCacheManager flag, as in
            // StartPlayOnError.
            listener.task.videoPlayer.setVoiceOpen(TopicCacheManager.isAllowOpenVideoVoice);

            listener.task.videoPlayer.setVideoUrl(filePath);
            listener.task.videoPlayer.play();
            //自动关闭上一个播放器
            if (listener.task.fragment.getPreviousVideoPlayer() != null && listener.task.fragment.getPreviousVideoPlayer() != listener.task.videoPlayer) {
                // Stops the previous player only after the new one starts, and never when it is
                // this same player.
                listener.task.fragment.getPreviousVideoPlayer().stop();
            }
        }
    }
}
