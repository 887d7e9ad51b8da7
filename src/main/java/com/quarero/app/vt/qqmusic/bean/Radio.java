/*
 * A song-list item that also carries a second item, the song now playing from it.
 */
package com.quarero.app.vt.qqmusic.bean;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;

/**
 * One radio channel; qPlayAutoSongListItem is the song of it being played.
 */
public class Radio extends QPlayAutoSongListItem {
    public QPlayAutoSongListItem qPlayAutoSongListItem;
}
