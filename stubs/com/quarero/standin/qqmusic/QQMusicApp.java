package com.quarero.standin.qqmusic;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the QQ Music app on the phone (outside the project), as the QPlay Auto stand-in
 * reaches it: it holds play lists by id ("LOCAL_MUSIC", "RANK", "ONLINE_RADIO" and their
 * sub-lists) and each song's PCM (44.1 kHz, 16-bit stereo), and keeps a log of what it was asked.
 */
public class QQMusicApp {

    public static final int FREQUENCY = 44100;
    public static final int PACKAGE_SIZE = 4096;

    private static final Map<String, List<QPlayAutoSongListItem>> lists = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> songs = new ConcurrentHashMap<>();
    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Adds an entry to a list; with pcm, the entry is a song that can be played. */
    public static QPlayAutoSongListItem add(String listId, String id, String name, String artist, byte[] pcm) {
        QPlayAutoSongListItem item = new QPlayAutoSongListItem();
        item.ID = id;
        item.Name = name;
        item.Artist = artist;
        if (pcm != null) {
            songs.put(id, pcm);
            item.Duration = pcm.length / (FREQUENCY * 4);
        }
        lists.computeIfAbsent(listId, k -> Collections.synchronizedList(new ArrayList<>())).add(item);
        return item;
    }

    public static List<QPlayAutoSongListItem> list(String listId) {
        List<QPlayAutoSongListItem> list = lists.get(listId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static byte[] pcm(String songId) {
        byte[] pcm = songs.get(songId);
        return pcm == null ? new byte[0] : pcm;
    }

    public static void got(String request) {
        received.add(request);
    }

    public static List<String> received() {
        return new ArrayList<>(received);
    }

    public static void clear() {
        lists.clear();
        songs.clear();
        received.clear();
    }
}
