/*
 * Gives this node one in-memory cache shared by every caller. The cache is a LocalMemoryCache kept
 * in a ConcurrentHashMap: get returns null for an absent key, and put stores or replaces a value.
 */
package kd.hr.hbss.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.LocalMemoryCache;

public final class LocalCacheUtils {
    private static final LocalCacheUtils INSTANCE = new LocalCacheUtils();

    private final LocalMemoryCache localCache = new MapCache();

    private LocalCacheUtils() {
    }

    public static LocalCacheUtils getInstance() {
        return INSTANCE;
    }

    public LocalMemoryCache getLocalCache() {
        return localCache;
    }

    private static final class MapCache implements LocalMemoryCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, Object value) {
            // ConcurrentHashMap takes no null value, so storing null removes the key instead.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
