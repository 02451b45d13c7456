package oracle.stellent.ridc.common.http.utils.collection;

import java.util.List;
import java.util.Map;

/**
 * A map from a key to a list of values, as HTTP headers are.
 */
public interface MultivaluedMap<K, V> extends Map<K, List<V>> {

    /**
     * Replaces all values of the key with this one value.
     */
    void putSingle(K key, V value);

    /**
     * The first value of the key, or null when the key has none.
     */
    V getFirst(K key);
}
