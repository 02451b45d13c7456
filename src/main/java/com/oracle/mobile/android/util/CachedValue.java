/*
 * Pairs a value with the time it was created on the elapsed-realtime clock, so callers can check
 * how fresh it is.
 */
package com.oracle.mobile.android.util;

import android.os.SystemClock;

public final class CachedValue<V> {

    public final V value;

    public final long timestamp;

    public CachedValue(final V value) {
        super();
        this.value = value;
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public long age() {
        final long now = SystemClock.elapsedRealtime();
        return now - timestamp;
    }

    public boolean isValid(final long ageValidity) {
        final long age = age();
        // The bound is inclusive: an age equal to ageValidity, in milliseconds, still counts as
        // valid.
        return age <= ageValidity;
    }

}
