// Stand-in for the platform: an in-process cache.
package kd.bos.cache;

public interface LocalMemoryCache {
    Object get(String key);

    void put(String key, Object value);
}
