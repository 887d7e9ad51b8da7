/*
 * Mutable holder for a playback state. setState stores any int without checking it against the
 * four constants.
 */
package com.quarero.carnet.p2p.b;

public class PlayState {
    /**初始*/
    public static final int PLAY_STATE_INIT = 0;
    /**准备视频连接*/
    public static final int PLAY_STATE_STARTING = 1;
    /**正在播放*/
    public static final int PLAY_STATE_PLAYING = 2;
    /**播放停止*/
    public static final int PLAY_STATE_STOPPED = 3;

    /** 状态 */
    public int mState = PLAY_STATE_INIT;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }
}
