/*
 * Keeps registered views in step with the music-stream volume, so each view is selected while the
 * stream counts as muted. Volume changes arrive from MuteToolVolumeChangeObserver through
 * onVolumeChanged, and setMute writes the stream volume directly. Both paths update muted and then
 * refresh every view. getInstance builds one shared instance from ContextForever, so the receiver
 * is registered once.
 */
package com.quarero.app.main.sns2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.quarero.carnet.m.main.kit.ContextForever;

import java.util.ArrayList;

/**
 * 单例模式工具类,避免多次registerReceiver
 */
public class MuteTool implements MuteToolVolumeChangeObserver.VolumeChangeListener {

    private static MuteTool instance;
    public AudioManager audioManager;
    private MuteToolVolumeChangeObserver volumeObserver;
    private ArrayList<View> silentViews = new ArrayList<>();
    private int unmuteVolume;

    public static MuteTool getInstance() {
        if (instance == null) {
            instance = new MuteTool(ContextForever.get());
        }
        return instance;
    }

    private int volume;
    private boolean muted;

    public MuteTool(Context mContext) {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        volumeObserver = new MuteToolVolumeChangeObserver(mContext);
        volumeObserver.setVolumeChangeListener(this);
        volumeObserver.registerReceiver();
        // Volume restored on unmute is half the stream maximum, rounded down, so a maximum of 15
        // gives 7.
        unmuteVolume = volumeObserver.getMaxMusicVolume() / 2;
        // Seeds volume and muted from the current level, so isMute is right before any change
        // event arrives.
        onVolumeChanged(volumeObserver.getCurrentMusicVolume());
    }

    private synchronized void refreshSilentViews() {
        boolean isMute = isMute();
        for (View silentView : silentViews) {
            silentView.setSelected(isMute);
        }
    }

    public synchronized void addCurrentSilentView(View silentView) {
        silentViews.add(silentView);
        refreshSilentViews();
    }

    public boolean isMute() {
        return muted;
    }

    @Override
    public void onVolumeChanged(int volume) {
        this.volume = volume;
        // Only zero or below counts as muted; a volume of 1 leaves the views unselected.
        muted = volume <= 0;
        refreshSilentViews();
    }

    public synchronized void removeCurrentSilentView(View silentView) {
        silentViews.remove(silentView);
    }

    public void setMute(boolean mute) {
        muted = mute;
        try {
            if (mute) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, unmuteVolume, 0);
            }
        } catch (SecurityException e) {
            // The exception is printed and swallowed, so muted and the views still take the
            // requested state even if the stream volume was not changed.
            e.printStackTrace();
        }
        refreshSilentViews();
    }
}
