/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): counts memory cache hits and misses. */
package com.squareup.picasso;

public class Stats {

    private int cacheHits, cacheMisses;

    synchronized void dispatchCacheHit() {
        cacheHits++;
    }

    synchronized void dispatchCacheMiss() {
        cacheMisses++;
    }
}
