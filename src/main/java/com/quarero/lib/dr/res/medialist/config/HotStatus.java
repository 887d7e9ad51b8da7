/*
 * Holds process-wide state that one screen sets and another reads: per-URL loaded flags, a swap
 * list with a position and a local flag, three point lists, a single swap item, and delete, local,
 * video2Gif and keepCache flags. Every accessor is static synchronized on the class, so each
 * single read or write is atomic. A pair of calls such as getItems followed by getPos is not
 * atomic, and another thread can change the state between them. Lists and the item are stored by
 * reference and are not copied.
 */
package com.quarero.lib.dr.res.medialist.config;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.map.Poi;

import java.util.HashMap;
import java.util.List;

public class HotStatus {
    private static boolean local, keepCache;
    private static boolean video2Gif;
    /**
     * Maps a URL to its loaded flag. This class only ever stores true, and a missing key means the
     * page is not loaded.
     */
    private static HashMap<String, Boolean> loadedPages = new HashMap<>();
    private static List<MediaItem> items;
    private static int pos;
    private static List<Poi> poisLand, poisStart, poisStop;
    private static MediaItem swapItem;
    private static boolean delete;

    /**
     * Returns false for a URL that has never been marked, or that was unmarked, singly or through
     * unmarkLoadedAll.
     */
    public static synchronized boolean isLoaded(String url) {
        Boolean loaded = loadedPages.get(url);
        if (loaded != null) return loaded;
        return false;
    }

    public static synchronized void markLoaded(String url) {
        loadedPages.put(url, true);
    }

    public static synchronized void unmarkLoadedAll() {
        loadedPages.clear();
    }

    public static synchronized void unmarkLoaded(String url) {
        loadedPages.remove(url);
    }

    public static synchronized List<MediaItem> getItems() {
        return items;
    }

    public static synchronized int getPos() {
        return pos;
    }

    /**
     * Sets the list, position and local flag in one locked step. The local flag is the same field
     * that setLocal writes, so this call overwrites any earlier setLocal.
     */
    public static synchronized void setSwapData(List<MediaItem> datas, int pos, boolean local) {
        HotStatus.items = datas;
        HotStatus.pos = pos;
        HotStatus.local = local;
    }


    public static synchronized List<Poi> getPoisLand() {
        return poisLand;
    }

    public static synchronized List<Poi> getPoisStart() {
        return poisStart;
    }

    public static synchronized List<Poi> getPoisStop() {
        return poisStop;
    }

    /**
     * Replaces only the start and stop lists; poisLand is set separately by setPoisLand.
     */
    public static synchronized void setPois(List<Poi> poisStart, List<Poi> poisStop) {
        HotStatus.poisStart = poisStart;
        HotStatus.poisStop = poisStop;
    }

    public static synchronized void setPoisLand(List<Poi> pois) {
        HotStatus.poisLand = pois;
    }

    public static synchronized MediaItem getSwapItem() {
        return swapItem;
    }

    public static synchronized void setSwapItem(MediaItem swapItem) {
        HotStatus.swapItem = swapItem;
    }

    public static synchronized boolean hasDelete() {
        return delete;
    }

    public static synchronized void setDelete(boolean delete) {
        HotStatus.delete = delete;
    }

    public static synchronized boolean isLocal() {
        return local;
    }

    public static synchronized void setLocal(boolean local) {
        HotStatus.local = local;
    }

    public static synchronized boolean isVideo2Gif() {
        return video2Gif;
    }

    public static synchronized void setVideo2Gif(boolean video2Gif) {
        HotStatus.video2Gif = video2Gif;
    }

    public static synchronized boolean isKeepCache() {
        return keepCache;
    }

    public static synchronized void setKeepCache(boolean keepCache) {
        HotStatus.keepCache = keepCache;
    }

}
