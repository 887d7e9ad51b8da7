package com.quarero.lib.dr.res.medialist.config;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.map.Poi;

import java.util.HashMap;
import java.util.List;

public class HotStatus {
    private static boolean video2Gif;    // whether transform video to gif
    private static boolean delete;
    private static boolean local;    // local mode or not
    private static List<MediaItem> items;
    private static int pos;
    private static boolean keepCache = false;
    private static HashMap<String, Boolean> loaded = new HashMap<>();

    private static List<Poi> poisStart;
    private static List<Poi> poisStop;
    private static List<Poi> poisLand;

    private static MediaItem swapItem;

    /**
     * Stores the list, index and local flag together under one lock, so readers do not see a new
     * list paired with an old position.
     */
    public static synchronized void setSwapData(List<MediaItem> items, int pos, boolean local) {
        HotStatus.items = items;
        HotStatus.pos = pos;
        HotStatus.local = local;
    }

    public static synchronized void setLocal(boolean local) {
        HotStatus.local = local;
    }

    public static synchronized void setVideo2Gif(boolean video2Gif) {
        HotStatus.video2Gif = video2Gif;
    }

    public static synchronized void setDelete(boolean delete) {
        HotStatus.delete = delete;
    }

    public static synchronized List<MediaItem> getItems() {
        return items;
    }

    public static synchronized int getPos() {
        return pos;
    }

    public static synchronized boolean isLocal() {
        return local;
    }

    public static synchronized boolean isVideo2Gif() {
        return video2Gif;
    }

    public static synchronized boolean hasDelete() {
        return delete;
    }

    /**
     * A URL that was never marked, or was unmarked, reports false. Marking the same URL twice has
     * no extra effect.
     */
    public static synchronized boolean isLoaded(String url) {
        Boolean data = loaded.get(url);
        return data != null ? data : false;
    }

    public static synchronized void markLoaded(String url) {
        loaded.put(url, true);
    }

    public static synchronized void unmarkLoaded(String url) {
        loaded.remove(url);
    }

    public static synchronized void unmarkLoadedAll() {
        loaded.clear();
    }

    public static synchronized boolean isKeepCache() {
        return keepCache;
    }

    public static synchronized void setKeepCache(boolean keepCache) {
        HotStatus.keepCache = keepCache;
    }

    /**
     * Stores the start and stop lists together. The land list is set on its own through
     * setPoisLand.
     */
    public static synchronized void setPois(List<Poi> start, List<Poi> stop) {
        HotStatus.poisStart = start;
        HotStatus.poisStop = stop;
    }

    public static synchronized List<Poi> getPoisStart() {
        return poisStart;
    }

    public static synchronized void setPoisLand(List<Poi> poisLand) {
        HotStatus.poisLand = poisLand;
    }

    public static synchronized List<Poi> getPoisLand() {
        return poisLand;
    }

    public static synchronized List<Poi> getPoisStop() {
        return poisStop;
    }

    /**
     * Holds a single item handed between callers. Each call replaces the one stored before.
     */
    public static synchronized void setSwapItem(MediaItem item) {
        HotStatus.swapItem = item;
    }

    public static synchronized MediaItem getSwapItem() {
        return swapItem;
    }
}
