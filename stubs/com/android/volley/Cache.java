/* Stand-in for Volley's cache: replies kept in memory by url, fresh until their max-age runs out. */
package com.android.volley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Volley's Cache interface, a memory-only class keeping 100 entries, evicting the least
 * recently used.
 */
public class Cache {

    private static final int MAX_ENTRIES = 100;

    public static class Entry {
        public byte[] data;
        public long ttl;
        public Map<String, String> responseHeaders;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }

    private final Map<String, Entry> mEntries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public synchronized Entry get(String key) {
        return mEntries.get(key);
    }

    public synchronized void put(String key, Entry entry) {
        mEntries.put(key, entry);
    }
}
