package oracle.stellent.ridc.common.http.utils.collection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Map of value lists whose String keys match ignoring case, as HTTP header names do, e.g.
 * "content-encoding" finds "Content-Encoding". Keys keep the case they were first put with. A null
 * key is allowed, because HttpURLConnection reports its status line under one.
 */
public class StringKeyIgnoreCaseMultivaluedMap<V> extends TreeMap<String, List<V>> implements MultivaluedMap<String, V> {

    private static final long serialVersionUID = 1L;

    public StringKeyIgnoreCaseMultivaluedMap() {
        super(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
    }

    @Override
    public void putSingle(String key, V value) {
        List<V> values = new ArrayList<V>(1);
        values.add(value);
        put(key, values);
    }

    @Override
    public V getFirst(String key) {
        List<V> values = get(key);
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }
}
