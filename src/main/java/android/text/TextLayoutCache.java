/*
 * Maps text to a cached layout through a WeakHashMap, so an entry disappears once its text key is
 * no longer strongly referenced; every access locks the cache instance.
 */
package android.text;

import java.util.Map;
import java.util.WeakHashMap;

public class TextLayoutCache<T extends Layout> {

    public static TextLayoutCache<StaticLayout> STATIC_LAYOUT_CACHE = new TextLayoutCache<>();

    private Map<CharSequence, T> cache = new WeakHashMap<>();

    public synchronized T get(CharSequence layout) {
        return cache.get(layout);
    }

    public synchronized void put(CharSequence charSequence, T layout) {
        cache.put(charSequence, layout);
    }

    public synchronized T remove(CharSequence charSequence) {
        return cache.remove(charSequence);
    }
}
