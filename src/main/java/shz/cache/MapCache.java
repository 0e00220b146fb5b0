/*
 * A bounded in-memory cache: each call goes through one synchronized map whose entries are kept in
 * access order.
 */
package shz.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A synchronized cache that keeps at most capacity entries, dropping the least recently used.
 */
public final class MapCache<K, V> {

    private final Map<K, V> map;

    public MapCache(int capacity) {
        // The true flag orders entries by access, so a get moves its entry to the end; with
        // capacity 2, put a, put b, get a, put c drops b.
        map = Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each insert; with capacity 0 every entry is dropped at once.
                return size() > capacity;
            }
        });
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

}
