package shz;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Map构建
 */
public final class ToMap {

    private final Map<?, ?> map;

    private ToMap(Map<?, ?> map) {
        this.map = map;
    }

    /**
     * A mutable map sized for expectedSize plus extraSize entries; linked keeps the insertion order.
     */
    public static ToMap get(int expectedSize, int extraSize, boolean linked) {
        // Keeps the entries under the 0.75 load factor without a resize; 10 + 2 entries give 12 /
        // 0.75 = 16, plus 1 is 17.
        final int capacity = (int) ((expectedSize + extraSize) / 0.75f) + 1;
        return new ToMap(linked ? new LinkedHashMap<>(capacity) : new HashMap<>(capacity));
    }

    public static ToMap get(int expectedSize) {
        return get(expectedSize, 0, false);
    }

    /**
     * Unchecked: the caller picks K and V, and nothing checks them.
     */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> build() {
        return (Map<K, V>) map;
    }

    /**
     * Keeps the stream's order and null values; a repeated key keeps the last value.
     */
    public static <T, K, V> Map<K, V> collect(Stream<T> stream, Function<? super T, ? extends K> key, Function<? super T, ? extends V> value) {
        final Map<K, V> map = new LinkedHashMap<>();
        // LinkedHashMap accepts null keys and values. A repeated key replaces its value but keeps
        // its first position.
        stream.forEach(t -> map.put(key.apply(t), value.apply(t)));
        return map;
    }

}
