/*
 * Mutes or unmutes a set of player view holders together without watching the system volume, and
 * starts out muted. changeMute flips one shared flag and applies it to every registered holder. A
 * holder added later gets the current state at once.
 */
package com.quarero.app.main.sns2.utils;

import android.content.Context;
import android.media.AudioManager;

import com.quarero.app.main.sns2.view.SimpleExoPlayerViewHolder;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.util.HashSet;

/**
 * 单例模式工具类
 * 不检测系统音量变化
 * 默认全部静音
 */
public class MuteTool2 {

    private static MuteTool2 instance;
    public AudioManager audioManager;
    private boolean muted = true;
    /**
     * A HashSet, so adding the same holder twice keeps one entry.
     */
    private HashSet<SimpleExoPlayerViewHolder> viewHolders = new HashSet<>();


    public static MuteTool2 getInstance() {
        if (instance == null) {
            instance = new MuteTool2(ContextForever.get());
        }
        return instance;
    }


    public MuteTool2(Context mContext) {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized void addCurrentSilentView(SimpleExoPlayerViewHolder viewHolder) {
        viewHolders.add(viewHolder);
        setMuteStatus(viewHolder);
    }

    /**
     * 切换静音效果
     */
    public void changeMute() {
        muted = !muted;
        for (SimpleExoPlayerViewHolder viewHolder : viewHolders) {
            setMuteStatus(viewHolder);
        }
    }

    public synchronized void removeCurrentSilentView(SimpleExoPlayerViewHolder viewHolder) {
        viewHolders.remove(viewHolder);
    }

    /**
     * Reads the current music-stream volume on each call and gives the player 0 when muted,
     * otherwise that level; the silent view is selected exactly while muted.
     */
    public void setMuteStatus(SimpleExoPlayerViewHolder viewHolder) {
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        viewHolder.silent.setSelected(muted);
        viewHolder.playerView.setVolume(muted ? 0 : streamVolume);
    }
}
