/*
 * Keeps String keys case-insensitive by lowercasing them on put, get, containsKey and remove, so
 * "Name" and "NAME" share one entry and the later put wins.
 */
package oracle.stellent.ridc.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A simple HashMap strategy that forces keys to be Strings, and forces the keys to be case-insensitive
 *
 * Keys are stored in lowercase
 */
public class CaseInsensitiveKeyHashMap<V> extends HashMap<String, V>
{
    private static final long serialVersionUID = 955267350575712643L;

    @Override
    public V put(String key, V value)
    {
        return super.put(convert(key), value);
    }
    
    /**
     * Each entry goes through put, so copied keys are lowercased as well.
     */
    public void putAll(Map<? extends String, ? extends V> iMap) 
    {
        Iterator<? extends String> i = iMap.keySet().iterator();
        while(i.hasNext()) 
        {
            String key = i.next();
            put(key, iMap.get(key));
        }
    }

    @Override
    public V get(Object key)
    {
        // A non-String key throws ClassCastException, and a null key throws NullPointerException
        // in convert.
        return super.get(convert((String) key));
    }

    @Override
    public boolean containsKey(Object key)
    {
        return super.containsKey(convert((String) key));
    }

    @Override
    public V remove(Object key)
    {
        return super.remove(convert((String) key));
    }

    public String convert(String key)
    {
        // Locale.US makes the lowercasing the same whatever the default locale is.
        return key.toLowerCase(Locale.US);
    }
}
