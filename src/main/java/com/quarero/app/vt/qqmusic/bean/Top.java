/*
 * A rank-list item that also carries a second item, the song now playing from it.
 */
package com.quarero.app.vt.qqmusic.bean;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;

/**
 * One rank list; qPlayAutoSongListItem is the song of it being played.
 */
public class Top extends QPlayAutoSongListItem {
    public QPlayAutoSongListItem qPlayAutoSongListItem;
}
