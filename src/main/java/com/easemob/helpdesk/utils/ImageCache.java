/*
 * Keeps one process-wide LRU cache of decoded bitmaps, counted in kilobytes; when a put takes the
 * total over the limit, the least recently used bitmaps are evicted.
 */
package com.easemob.helpdesk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded chat images by local path, within an eighth of the heap.
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // Limit in KB: for example, a 256 MB heap limit gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes must be in the same unit as the limit, so bytes are converted to KB.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Returns the bitmap that was stored under this key before, or null if there was none.
     */
    public Bitmap put(String key, Bitmap bitmap) {
        return cache.put(key, bitmap);
    }
}
