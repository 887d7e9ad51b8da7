/*
 * Holds no data; posting it only signals a click on the video player.
 */
package com.quarero.app.main.sns2.event;

/**
 * 视频播放器点击事件。
 */
public class VideoPlayerClickEvent {
    public VideoPlayerClickEvent() {
    }
}
