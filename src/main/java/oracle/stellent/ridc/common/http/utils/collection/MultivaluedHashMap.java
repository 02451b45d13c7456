/*
 * Keeps several values per key in a HashMap of lists: putSingle swaps a key's list for a new
 * one-element list, and getFirst reads that list's head.
 */
package oracle.stellent.ridc.common.http.utils.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hash map of value lists; keys are matched exactly.
 */
public class MultivaluedHashMap<K, V> extends HashMap<K, List<V>> implements MultivaluedMap<K, V> {

    private static final long serialVersionUID = 1L;

    @Override
    public void putSingle(K key, V value) {
        List<V> values = new ArrayList<V>(1);
        values.add(value);
        put(key, values);
    }

    @Override
    public V getFirst(K key) {
        List<V> values = get(key);
        // A missing key, a null list or an empty list gives null; after putSingle(k, v),
        // getFirst(k) returns v.
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }
}
