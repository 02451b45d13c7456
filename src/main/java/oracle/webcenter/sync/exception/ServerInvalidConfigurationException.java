/*
 * A ResourceNotFoundException that can carry a map from string keys to int arrays, one entry for
 * each invalid feature.
 */
package oracle.webcenter.sync.exception;

import java.util.Collections;
import java.util.Map;

public class ServerInvalidConfigurationException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    private final Map<String, int[]> invalidFeatures;

    public ServerInvalidConfigurationException(Map<String, int[]> invalidFeatures) {
        // The map is stored as passed and no message or cause is set, so getResourceId returns an
        // empty string for this form.
        this.invalidFeatures = invalidFeatures;
    }

    public ServerInvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);

        // The immutable empty map keeps getInvalidFeatures non-null on this path.
        invalidFeatures = Collections.<String, int[]>emptyMap();
    }

    public Map<String, int[]> getInvalidFeatures() {
        return this.invalidFeatures;
    }
}
