/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): the memory cache of decoded images, an eighth of the heap at most. */
package com.squareup.picasso;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

public class Cache {

    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return value.getBitmap().getByteCount();
        }
    };

    BitmapDrawable get(String key) {
        return cache.get(key);
    }

    void set(String key, BitmapDrawable drawable) {
        cache.put(key, drawable);
    }

    void clear() {
        cache.evictAll();
    }
}
