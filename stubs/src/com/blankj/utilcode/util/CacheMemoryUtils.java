/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.CacheMemoryUtils): does the real work
 * (a process-wide in-memory map). */
package com.blankj.utilcode.util;

import java.util.HashMap;
import java.util.Map;

public final class CacheMemoryUtils {

    private static final CacheMemoryUtils INSTANCE = new CacheMemoryUtils();

    /**
     * The map is unbounded and has no expiry here. The library keeps entries in a size-capped
     * LruCache and can expire them.
     */
    private final Map<String, Object> map = new HashMap<>();

    private CacheMemoryUtils() { }

    public static CacheMemoryUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) map.get(key);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, T defaultValue) {
        Object v = map.get(key);
        return v == null ? defaultValue : (T) v;
    }

    public synchronized Object remove(String key) {
        return map.remove(key);
    }
}
