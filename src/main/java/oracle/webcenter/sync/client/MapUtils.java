/*
 * Map checks that treat a null map as empty: isNotEmpty and containsKey both return false for
 * null.
 */
package oracle.webcenter.sync.client;

import java.util.Map;

/**
 * Null-safe map checks.
 */
public final class MapUtils {
    private MapUtils() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean containsKey(Map<String, String> map, String key) {
        return map != null && map.containsKey(key);
    }
}
