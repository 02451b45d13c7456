/*
 * Null-safe emptiness check: a null collection counts as empty, so callers skip the null test.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
