package com.oracle.content.mobile.api;

import oracle.webcenter.sync.exception.SyncException;

/**
 * Exception that indicates a lack of internet connectivity.
 */
public final class ConnectivityException extends SyncException {

    /**
     * Every instance has this same fixed message and no cause.
     */
    public ConnectivityException() {
        super("There is no available network connection.", null);
    }
}
