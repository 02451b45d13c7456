/*
 * Wraps a failure's message and cause as a SyncException, so callers can handle it through that
 * base type.
 */
package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.exception.SyncException;

public final class SyncContentSpiException extends SyncException {
    private static final long serialVersionUID = 1L;

    public SyncContentSpiException(String message, Throwable cause) {
        super(message, cause);
    }

}
