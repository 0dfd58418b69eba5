/*
 * Stand-in for rtv.pqy.i, the string cache that the project's decoder classes hold; the library that
 * ships it is not served by any registry. A plain thread-safe map with the members the decoders call.
 */
package rtv.pqy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class i<K, V> {

    private final Map<K, V> map;

    public i(int capacity) {
        map = new ConcurrentHashMap<>(capacity);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }
}
