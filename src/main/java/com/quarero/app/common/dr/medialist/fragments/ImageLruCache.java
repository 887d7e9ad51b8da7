/*
 * Keeps decoded bitmaps keyed by uri in a least-recently-used cache whose budget and entry sizes
 * are both counted in kilobytes.
 */
package com.quarero.app.common.dr.medialist.fragments;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The album's thumbnails decoded from the videos themselves, by uri, within an eighth of the
 * memory the app may use.
 */
public class ImageLruCache {
    private final LruCache<String, Bitmap> cache;

    public ImageLruCache() {
        // The budget is in KB: a 256 MB heap limit gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // This must be in KB like the budget. A 1080×1920 ARGB_8888 bitmap is 8294400
                // bytes, which counts as 8100.
                return value.getByteCount() / 1024;
            }
        };
    }

    public void addBitmap(String key, Bitmap bitmap) {
        // LruCache throws on null keys or values, so null input is dropped quietly here.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : cache.get(key);
    }
}
